/*
 * Process-wide Application that prepares shared services when the app starts. onCreate turns debug
 * logging off, refreshes online analytics settings and configures ImageLoader. It then copies the
 * bundled database and creates the tables, doing each step only on the first run because of
 * preference flags. It also keeps a list of open activities so exit() can finish them together.
 * onLowMemory and onTerminate release or shut down SortNetWork.
 */
package com.garlerel.employee.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.garlerel.employee.table.AnnouncementTable;
import com.garlerel.employee.table.AreaTable;
import com.garlerel.employee.table.MessageTable;
import com.garlerel.employee.table.ProtocolTable;
import com.garlerel.employee.table.ServantReviewTable;
import com.garlerel.employee.table.TenantReviewTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.util.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ProjectApplaction extends Application{
	private static final String Tag = "ProjectAppLaction";
	private static ProjectApplaction mInstance = null;
	/**
	 * onCreate stores the system-created instance in mInstance, so calls made after startup return
	 * that object.
	 */
	public static ProjectApplaction getInstance() {
		synchronized (Tag) {
			if (mInstance == null) {
				mInstance = new ProjectApplaction();
			}
		}
		return mInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		Logger.isDebug = false;
        MobclickAgent.updateOnlineConfig(getApplicationContext());
		initImageLoader(getApplicationContext());
    	// The copy runs only while IsCopyDB is false. The flag is saved with apply(), which writes
    	// to disk asynchronously.
    	if (!getSharedPreferences(BaseConfig.spfName, Context.MODE_PRIVATE).getBoolean(BaseConfig.IsCopyDB, false)){
    		ProjectUtil.copyDataBase(getApplicationContext(), BaseConfig.DB_NAME);
    		getSharedPreferences(BaseConfig.spfName, Context.MODE_PRIVATE).edit().putBoolean(BaseConfig.IsCopyDB, true).apply();
    	}
		// Runs after the copy because both steps use DB_NAME. The helper should open the copied
		// file, not create an empty one.
		createAllTable();
	}

	@Override
	public void onLowMemory() {
		SortNetWork.release();
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		try {
			// If shutdown is interrupted, the exception is printed and termination continues.
			SortNetWork.shutdown();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onTerminate();
	}
	
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,"Emplopyee/Cache");
		// Worked limits: a disk cache of 50*1024*1024 = 52,428,800 bytes and a memory cache of
		// 2*1024*1024 = 2,097,152 bytes. It uses 3 threads at priority NORM_PRIORITY-2 = 3 and
		// 5000 ms connect and read timeouts. LIFO loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 当同一个Uri获取不同大小的图片时,缓存持久时同一个Uri则缓存一个,若想要缓存多个可以重写HashCodeFileNameGenerator
				.denyCacheImageMultipleSizesInMemory().diskCacheSize(50 * 1024 * 1024)
				.memoryCacheSize(2 * 1024 * 1024).threadPoolSize(3)
				// 内存缓存图片的最大宽高
				.memoryCacheExtraOptions(480, 800)
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 5 * 1000))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				// 缓存文件个数上限
				.discCacheFileCount(100)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	private SQLiteHelper dbHelper;
	/**
     * 创建所有表
     */
    private void createAllTable() {
        dbHelper = SQLiteHelper.getInstance(this, BaseConfig.DB_NAME, BaseConfig.DB_VERSION);
        // IsCreateDB is saved only after all six createTable calls succeed. If any call throws,
        // the flag stays false and every table creation is tried again on the next start.
        if (!getSharedPreferences(BaseConfig.spfName, Context.MODE_PRIVATE).getBoolean(BaseConfig.IsCreateDB, false)){
            try {
                BaseTable.createTable(this, AreaTable.class, dbHelper);
                BaseTable.createTable(this, AnnouncementTable.class, dbHelper);
                BaseTable.createTable(this, MessageTable.class, dbHelper);
                BaseTable.createTable(this, TenantReviewTable.class, dbHelper);
                BaseTable.createTable(this, ServantReviewTable.class, dbHelper);
                BaseTable.createTable(this, ProtocolTable.class, dbHelper);
                getSharedPreferences(BaseConfig.spfName, Context.MODE_PRIVATE).edit().putBoolean(BaseConfig.IsCreateDB, true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Activities stay here until removeActivity is called. exit() finishes them but does not clear
     * the list.
     */
    private List<Activity> activityList = new LinkedList<Activity>();  
    //增加activity
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	//需要退出的时候调用
	public void exit(){
		for(Activity activity : activityList){
			if(activity != null){
				activity.finish();
			}
		}
	}
	//当一个activity finish的时候调用
	public void removeActivity(Activity activity){
		// remove drops only the first matching entry, so an activity added twice stays listed
		// once.
		if(activityList.contains(activity)){
			activityList.remove(activity);
		}
	}
}
