/*
 * Runs the home screen: an auto-cycling advert banner, a grid of articles, menu shortcuts, a
 * complaint-call dialog and the choice of the user's city. Advert data comes from the MainBean
 * intent extra, or from network task 134 whose handler rebuilds the banner. Articles come from
 * task 6013 and are appended to the list the grid adapter shows. The city is chosen from a
 * location fix, the stored preference or the city picker, checked against the local AreaTable and
 * sent with task 20; only a successful reply writes it to the "spfconfig" preferences and the
 * label. A background thread and the pager listener share the current banner index through an
 * atomic counter and a volatile pause flag.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.adapter.HomeBottomAdapter;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.AdvertBean;
import com.garlerel.employee.bean.MainBean;
import com.garlerel.employee.bean.ShareArticleBean;
import com.garlerel.employee.table.AreaTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.ProtocolNet;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.CustomGridView;
import com.garlerel.employee.view.CustomScrollView;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.SpfCookieStroe;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Home extends BaseActivity implements OnClickListener {

    private LoadDataDialog loadDataDialog;
    /**
     * Besides its other keys, holds cityId and cityName; these two are written only by setCity,
     * after the server has accepted a city upload.
     */
    private SharedPreferences spf;// 文件名为 spfconfig
    private CustomScrollView scrollview; // 外层滚动控件
    private ViewPager advPager;
    private TextView tvCity, callTextView;
    /**
     * One indicator dot per banner page. Its length is also the wrap limit the banner thread uses
     * in whatOption.
     */
    private ImageView[] imageViews;
    /**
     * Written on the UI thread by the pager's touch listener and read by the banner thread, hence
     * volatile. False while a finger is down or moving, so auto-advance pauses during a manual
     * swipe.
     */
    private volatile boolean isContinue = true;
    /**
     * Set in onDestroy so the banner thread ends.
     */
    private volatile boolean isDestroyed;
    /**
     * True once the banner thread has been started.
     */
    private boolean bannerStarted;
    /**
     * Index of the next banner page to show. The banner thread advances it and the page listener
     * overwrites it after a swipe, so an atomic is used across the two threads.
     */
    private AtomicInteger what = new AtomicInteger(0);
    private ImageView imageView;
    private LinearLayout viewGroup;
    private LinearLayout llLocation, ll_jobInfo, ll_resJob, ll_schedule, ll_advice, ll_getScore, ll_betLuck, ll_opeBook, ll_show;
    private CustomGridView bottomGridView;//最底部的
    private DisplayImageOptions options;//图片加载器的设置
    private List<ShareArticleBean> adData;
    private HomeBottomAdapter homeBottomAdapter;
    private ImageView imgCall, bottom_image, bottom_image2, bottom_image3;
    /**
     * The city the server last accepted. It is kept out of cityList and put back into it when
     * another city is accepted.
     */
    private HashMap<String, Object> cityChose;
    /**
     * Makes the first updateDot call read the count from mainBean; later calls read the stored
     * preference instead.
     */
    private boolean isFirst;
    /**
     * Open cities from the local AreaTable, as maps with "id" and "name". Its first entry is the
     * fallback city when no other choice is available.
     */
    private ArrayList<HashMap<String, Object>> cityList = new ArrayList<HashMap<String, Object>>();
    /**
     * Candidate city id and name held while an upload is in flight. The success branch of
     * uiHandler reads them and commits them through setCity.
     */
    private Long cityId;
    private String cityName;
    private SQLiteHelper helper;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * isPause stops the change-city prompt from being shown while the activity is not in the
     * foreground. infoIsNull is refreshed from "servantIsNull" on every resume.
     */
    private boolean isPause, infoIsNull = true;
    /**
     * Home data with adverts and counters. It comes from the launching intent and is replaced by
     * each successful task 134 response.
     */
    private MainBean mainBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        spf = getSharedPreferences("spfconfig", android.content.Context.MODE_PRIVATE);
        isFirst = true;
        loadDataDialog = new LoadDataDialog(this);
        ProjectApplaction.getInstance().addActivity(this);
        // The database helper must exist before getCityName, which queries it straight away.
        helper = SQLiteHelper.getInstance(getApplicationContext(),"yuepin.db", 1);
        // May be null when the launching intent carries no "MainBean" extra; onResume then
        // requests the data.
        mainBean = (MainBean) getIntent().getSerializableExtra("MainBean");
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.new_gg)//
                .showImageOnFail(R.drawable.new_gg)//
                .displayer(new RoundedBitmapDisplayer(0))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
                .build();
        // getCityName fills cityList before initView starts location; the location callback and
        // changeCityDialog take cityList.get(0) as their fallback, so at least one open city row
        // is needed by then.
        getCityName();
        getArticle();
        initView();
        initViewPager();
    }

    /**
     * 获取文章列表
     */
    private void getArticle(){
        // Queues task 6013 with articlehandler as receiver. It is called only from onCreate, so
        // the appending done in articlehandler runs once per screen creation.
        try {
            HttpTask task = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(6013, articlehandler);
            task.setSingleTaskFlag(false);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches home data again on every resume until a MainBean with at least one advert is held,
     * so coming back to the screen retries a failed or empty load. Once adverts are present, no
     * more requests are sent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mainBean == null || mainBean.adverts.length <= 0){
            loadData(); // 加载数据用的
        }
        infoIsNull = spf.getBoolean("servantIsNull", true);
        updateDot();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * 切换界面刷新小圆点
     */
    private void updateDot(){
        // Gets the pending-review count from mainBean on the first call and from the
        // "waitReviewNum" preference on later calls, plus the station count from mainBean. Both
        // values are only logged here; nothing on screen is changed.
        int waitReviewNum;
        int stations;
        if(isFirst){
            if(mainBean != null){
                waitReviewNum = mainBean.waitReviews;
                Logger.i("Act_Home","waitReviewNum====" +waitReviewNum );
            }
            isFirst = false;
        }else {
            waitReviewNum = spf.getInt("waitReviewNum",0);
        }
        if (mainBean != null){
            stations = mainBean.stations;
            Logger.i("Act_Home","stations====" +stations );
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Request code 100 is matched in onActivityResult, which reads the picked city from
            // the result.
            case R.id.ll_location:
                //定位选择城市
                Intent cityintent = new Intent(this, Act_ChangeCity.class);
                startActivityForResult(cityintent, 100);
                break;
            case R.id.img_call:
                //一键投诉
                call();
                break;
            case R.id.ll_jobInfo:
                //招聘信息
                intent = new Intent(this, Act_Job.class);
                break;
            case R.id.ll_resJob:
                //进入我的预约
                intent = new Intent(this, Act_SubJob.class);
                break;
            case R.id.ll_schedule:
                //进入我的排班
                intent = new Intent(this, Act_MyPartTimeJob.class);
                break;
            case R.id.ll_advice:
                //投诉建议
                intent = new Intent(this, Act_WatchMsg.class);
                intent.putExtra("title", "产品建议");
                intent.putExtra("feedbackTypeId", 1L);
                break;
            case R.id.ll_getScore:
                //我要赚积分
                intent = new Intent(this, Act_GetScore.class);
                break;
            case R.id.ll_betLuck:
                //砸金蛋
                intent = new Intent(this, Act_LuckyPrize.class);
                break;
            case R.id.ll_show:
                //曝光台
                intent = new Intent(this, Act_Show.class);
                break;

            case R.id.ll_opeBook:
                //操作手册
                intent = new Intent(this, Act_HelpNote.class);
                break;
            case R.id.tv_tweet:
                //吐槽
                intent = new Intent(this, Act_Tweet.class);
                break;
            case R.id.tv_daren:
                //达人榜
                intent = new Intent(this, Act_Daren.class);
                break;
        }

        // Only the branches that build an intent reach this start. The location and call branches
        // handle their own work and leave intent null, and an unmatched id does nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void initView() {
        scrollview = (CustomScrollView)findViewById(R.id.scrollview);
        tvCity = (TextView)findViewById(R.id.tv_cityname);
        imgCall = (ImageView)findViewById(R.id.img_call);
        // Shows the stored city name with the trailing "市" cut off. When nothing is stored, the
        // "城市" placeholder is shown unchanged.
        tvCity.setText(cityNameCut(spf.getString("cityName", "城市")));
        llLocation = (LinearLayout)findViewById(R.id.ll_location);
        llLocation.setOnClickListener(this);
        imgCall.setOnClickListener(this);
        adData = new ArrayList<>();
        bottomGridView = (CustomGridView)findViewById(R.id.bottomGridView);
        homeBottomAdapter = new HomeBottomAdapter(this,adData);
        bottomGridView.setAdapter(homeBottomAdapter);
        // Opens the article tapped in the grid. The id is passed as a string, built by
        // concatenation with an empty string.
        bottomGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareArticleBean article = (ShareArticleBean)parent.getItemAtPosition(position);
                Intent intent = new Intent(Act_Home.this,Act_Detail.class);
                intent.putExtra("articleId", "" + article.id);
                intent.putExtra("title", article.title);
                startActivity(intent);
            }
        });
        ll_jobInfo = (LinearLayout)findViewById(R.id.ll_jobInfo);
        ll_resJob = (LinearLayout)findViewById(R.id.ll_resJob);
        ll_schedule = (LinearLayout)findViewById(R.id.ll_schedule);
        ll_advice = (LinearLayout)findViewById(R.id.ll_advice);
        ll_getScore = (LinearLayout)findViewById(R.id.ll_getScore);
        ll_betLuck = (LinearLayout)findViewById(R.id.ll_betLuck);
        ll_show = (LinearLayout)findViewById(R.id.ll_show);
        ll_opeBook = (LinearLayout)findViewById(R.id.ll_opeBook);
        ll_jobInfo.setOnClickListener(this);
        ll_resJob.setOnClickListener(this);
        ll_schedule.setOnClickListener(this);
        ll_advice.setOnClickListener(this);
        ll_getScore.setOnClickListener(this);
        ll_betLuck.setOnClickListener(this);
        ll_show.setOnClickListener(this);
        ll_opeBook.setOnClickListener(this);
        findViewById(R.id.tv_tweet).setOnClickListener(this);
        findViewById(R.id.tv_daren).setOnClickListener(this);
        // Location starts last, after tvCity is bound, because a fix can lead to upLoadCity and
        // then to setCity, which writes to tvCity.
        getLocation();
    }

    /**
     * 弹出拨打电话框
     */
    private void call(){
        // Builds a bottom dialog that spans the full screen width. The text view that shows the
        // complaint number is handed to ProtocolNet under the key "complaintCall", and the call
        // button reads whatever text it holds at the moment of the tap.
        final Dialog callDialog = new Dialog(this,R.style.MyDialog);
        View root = LayoutInflater.from(this).inflate(R.layout.pop_call, null);
        callTextView = (TextView) root.findViewById(R.id.tv_phone_num);
        ProtocolNet pn = new ProtocolNet(this, callTextView, "complaintCall");
        root.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
            }
        });
        root.findViewById(R.id.btn_call).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = callTextView.getText().toString().trim();
                // Dials only when the text is non-empty and is not the "暂无" placeholder. Otherwise
                // the tap does nothing and the dialog stays open.
                if (phoneNumber != null && phoneNumber.length()>0 && !phoneNumber.equals("暂无")) {
                    callDialog.dismiss();
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        //弹出图标下面部分点击消失
        root.findViewById(R.id.top_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
            }
        });

        callDialog.setContentView(root);
        Window dialogWindow = callDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = SystemUtil.getScreenWidth(this); // 宽度
        dialogWindow.setAttributes(lp);
        callDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.popwin_anim_style);
        callDialog.show();
    }

    /*
     * 初始化广告ViewPager
     */
    private void initViewPager() {
        // Builds one page per advert, plus the indicator dots, the adapter, the page and touch
        // listeners, and the cycling thread. It runs from onCreate and again after each successful
        // task 134 load. With no adverts, it shows the default banner image and returns before any
        // pages or the thread are set up.
        advPager = (ViewPager)findViewById(R.id.adv_pager);
        viewGroup = (LinearLayout)findViewById(R.id.viewGroup);
        if(mainBean == null || mainBean.adverts.length <= 0){
            findViewById(R.id.adv).setBackgroundResource(R.drawable.new_gg);
            return ;
        }else {
            findViewById(R.id.adv).setBackgroundDrawable(null);
        }
        int i=0;
        AdvertBean[] advers = mainBean.adverts;
        // Keeping every page off-screen alive means the prebuilt ImageViews are never destroyed
        // while the pager cycles.
        advPager.setOffscreenPageLimit(advers.length);
        List<View> advPics = new ArrayList<View>();
        for (; i < advers.length; i++) {
            ImageView img = new ImageView(this);
            img.setScaleType(ScaleType.CENTER_CROP);
            // The advert's path is added as a query value to the image service address. The loader
            // fills the ImageView asynchronously.
            imageLoader.displayImage("http://www.app-server.example/image_show?url="+advers[i].path, img);
            String title = advers[i].title;
            String url = advers[i].url;
            String content = advers[i].content;
            // An advert with a URL opens Act_AdvDetail with that URL, after the stored cookies for
            // that URL's host have been copied into the WebView cookie store. Failing that, an
            // advert with content opens the same screen with the content. An advert with neither
            // is shown but has no tap action.
            if(url!=null && url.length()>0){
                setCookie(url);
                if(title == null){
                    title = "";
                }
                // The per-advert data travels in the view's tag, so each listener reads it back
                // from the tapped view.
                Tag tag = new Tag(title,url);
                img.setTag(tag);
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tag tag = (Tag)view.getTag();
                        Intent intent = new Intent(Act_Home.this, Act_AdvDetail.class);
                        intent.putExtra("url", tag.url);
                        intent.putExtra("title", tag.title);
                        startActivity(intent);
                    }
                });
            }else if(content != null && content.length() > 0){
                if(title == null){
                    title = "";
                }
                ContentTag tag = new ContentTag(title,content);
                img.setTag(tag);
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentTag tag = (ContentTag)view.getTag();
                        Intent intent = new Intent(Act_Home.this, Act_AdvDetail.class);
                        intent.putExtra("content", tag.content);
                        intent.putExtra("title", tag.title);
                        startActivity(intent);
                    }
                });
            }
            // Pages are added in advert order, so page i and dot i both match advert i.
            advPics.add(img);
        }

        // Old dots are cleared first because this method runs again after each reload; without
        // this, each load would add another set of dots.
        viewGroup.removeAllViews();
        imageViews = new ImageView[advPics.size()];
        for (i = 0; i < advPics.size(); i++) {
            imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SystemUtil.px2dip(this, 50), SystemUtil.px2dip(this, 50));
            lp.setMargins(5, 5, 5, 5);
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;
            // The first dot starts out highlighted to match page 0. After that, onPageSelected
            // moves the highlight.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.banner_round); // 圆点
            } else {
                imageViews[i].setBackgroundResource(R.drawable.banner_round_1); // 圆点
            }
            viewGroup.addView(imageViews[i]);
        }
        advPager.setAdapter(new AdvAdapter(advPics));
        advPager.setOnPageChangeListener(new GuidePageChangeListener());
        // On touch-down the outer scroll view stops scrolling, so horizontal swipes reach the
        // pager. Auto-advance also pauses until the finger lifts. Cancel and other actions fall to
        // the default branch and resume cycling.
        advPager.setOnTouchListener(new OnTouchListener() { // 滑动拦截监听,用来滑动viewPager
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (scrollview != null) {
                            // 点击后禁止滑动
                            scrollview.setScroll(false);
                        }
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (scrollview != null) {
                            // 恢复滑动
                            scrollview.setScroll(true);
                        }
                        isContinue = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still handles the
                // swipe itself.
                return false;
            }
        });

        // Later calls after a reload reuse the thread that is already running; only the pages and
        // dots are replaced. This guard stops a second cycling thread from starting.
        if (bannerStarted) {
            return;
        }
        bannerStarted = true;
        // Loops until onDestroy sets isDestroyed. Each unpaused pass posts the current index to
        // viewHandler and then advances and sleeps in whatOption, so pages change about every two
        // seconds.
        new Thread(new Runnable() {// 控制广告图的顺序循环
            @Override
            public void run() {
                while (!isDestroyed) {
                    if (isContinue) {
                        viewHandler.sendEmptyMessage(what.get());
                        whatOption();
                    }
                }
            }
        }).start();
    }

    /**
     * Works out the next page index, wrapping to 0 past the last dot. For example, with 3 dots and
     * what at 2, the increment gives 3, which is greater than 2, so what is reset to 0. This runs
     * on the banner thread; the sleep keeps that thread from posting messages continuously.
     */
    private void whatOption() {
        // 前进一页，超出末页时回到首页，然后等待2秒
        what.incrementAndGet();
        if (what.get() > imageViews.length - 1) {
            what.set(0);
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the pager. The message's what field carries the page index.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            advPager.setCurrentItem(msg.what); // 切换当前显示的图片
            super.handleMessage(msg);
        }
    };

    /*
     * 广告ViewPager适配器
     */
    private final class AdvAdapter extends PagerAdapter {
        /**
         * Serves the prebuilt page views in advert order. Each view is its own key object, which
         * is why isViewFromObject compares identity.
         */
        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1), 0);
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /*
     * 广告ViewPager滑页监听器
     */
    private final class GuidePageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Syncs the shared index with the shown page, so after a manual swipe the auto-advance
         * continues from there. It then highlights only the selected dot: with 3 dots and page 1
         * selected, dot 1 gets banner_round and dots 0 and 2 get banner_round_1.
         */
        @Override
        public void onPageSelected(int arg0) {
            what.getAndSet(arg0);
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.banner_round); // 圆点
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.banner_round_1); // 圆点
                }
            }
        }

    }

    /**
     * 获取本地地址
     */
    private void getCityName(){
        // Reads every AreaTable row with status 1 into cityList. The query has no ORDER BY, so
        // which city counts as "first" depends on the database's row order. No rows leaves
        // cityList empty.
        String sqlStr = "select id,name" + " from "
                + "AreaTable" + " where status = 1";
        ArrayList<AreaTable> areaTableList = BaseTable
                .queryLocalDataBase(getApplicationContext(), helper, AreaTable.class,
                        sqlStr);
        if (areaTableList != null && areaTableList.size() > 0) {
            for (int i = 0; i < areaTableList.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", areaTableList.get(i).id);
                map.put("name", areaTableList.get(i).name);
                cityList.add(map);
            }
        }
    }

    /**
     * 获取定位信息
     */
    public void getLocation() {
        // 声明LocationClient类
        final LocationClient lc = new LocationClient(getApplicationContext());
        // 配置定位发起参数（包括经纬度等）
        initLocation(lc);
        // Handles a location fix. It stores latitude as "MyLocationX" and longitude as
        // "MyLocationY", then compares the located city with the stored name. A missing city or a
        // match re-uploads the stored city, defaulting to the first open city. A different city
        // goes to changeCityDialog. The client is stopped afterwards, so the 5-second scan span
        // set in initLocation yields a single handled fix.
        BDLocationListener cityListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation arg0) {
                String localCity0 = spf.getString("cityName", "城市");
                String localCity = arg0.getCity();
                //存储用户定位的信息
                spf.edit().putString("MyLocationX", new StringBuilder(String.valueOf(arg0.getLatitude())).toString()).commit();
                spf.edit().putString("MyLocationY", new StringBuilder(String.valueOf(arg0.getLongitude())).toString()).commit();
                if (localCity == null || localCity0.equals(localCity)) {
                    cityId = spf.getLong("cityId", (Long) cityList.get(0).get("id"));
                    cityName = spf.getString("cityName", cityList.get(0).get("name").toString());
                    upLoadCity(cityId);
                } else {
                    /* 提示是否更改为所在的城市 */
                    changeCityDialog(localCity0, localCity);
                }
                lc.stop();
            }
        };
        lc.registerLocationListener(cityListener);
        lc.start();
        lc.requestLocation();
    }

    /*
     * 更改城市弹出框
     */
    private void changeCityDialog(String localCity0,final String localCity) {
        // With the placeholder "城市" stored, no city has been chosen yet, so the located city is
        // used without asking if AreaTable has it as an open city. Names must match exactly,
        // including any "市". Single quotes are doubled so the name stays one SQL string literal;
        // for example, a'b becomes a''b.
        if (localCity0.equals("城市")) {
            String sqlStr = "select id" + " from "
                    + "AreaTable" + " where status = 1 and name='" + localCity.replace("'", "''") + "'";
            ArrayList<AreaTable> areaIds = BaseTable
                    .queryLocalDataBase(getApplicationContext(), helper, AreaTable.class,
                            sqlStr);
            // An empty result means the located city is not in the open city list. The user is told,
            // and the first open city is used instead.
            if (areaIds != null && !areaIds.isEmpty()) {
                cityId = areaIds.get(0).id;
                cityName = localCity;
                upLoadCity(cityId);
            } else {
                /* 弹出城市暂未开通服务的弹出框 */
                alertCityIsNull();

                cityId = (Long) cityList.get(0).get("id");
                cityName = cityList.get(0).get("name").toString();
                upLoadCity(cityId);
            }
        } else {
            // A city was already chosen, so the user confirms the switch. Cancel re-uploads the
            // stored city, read with defaults of 0 and "". Confirm uploads the located city if it
            // is open; otherwise it re-uploads the stored city and shows the not-open notice.
            final Dialog alertDialog = new Dialog(Act_Home.this, R.style.dialog4style);
            View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);

            TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
            tvContext.setText("您当前选择的城市为" + cityNameCut(localCity0) + "，是否要切换至" + cityNameCut(localCity) + "？");

            Button btnCancel = (Button) rootView.findViewById(R.id.cancel);
            btnCancel.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    cityId = spf.getLong("cityId", 0);
                    cityName = spf.getString("cityName", "");
                    upLoadCity(cityId);
                }
            });
            Button btnSure = (Button) rootView.findViewById(R.id.sure);
            btnSure.setText("确定");
            btnSure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    String sqlStr = "select id" + " from "
                            + "AreaTable" + " where status = 1 and name='" + localCity.replace("'", "''") + "'";
                    ArrayList<AreaTable> areaIds = BaseTable
                            .queryLocalDataBase(getApplicationContext(), helper, AreaTable.class,
                                    sqlStr);
                    if (areaIds != null && !areaIds.isEmpty()) {
                        cityId = areaIds.get(0).id;
                        cityName = localCity;
                        upLoadCity(cityId);
                    } else {
                        cityId = spf.getLong("cityId", 0);
                        cityName = spf.getString("cityName", "");
                        upLoadCity(cityId);
                        /* 弹出城市暂未开通服务的弹出框 */
                        alertCityIsNull();
                    }
                }
            });

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setContentView(rootView);
            Window dialogWindow = alertDialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9); // 宽度
            dialogWindow.setAttributes(lp);
            // While paused, the dialog is built but never shown, so neither button's upload
            // happens for this fix.
            if (!isPause) {
                alertDialog.show();
            }
        }

    }

    /**
     * 设置城市名
     *
     * @param id
     * @param name
     */
    public void setCity(Long id, String name) {
        // Only the label uses the shortened name; the full name is stored, so later comparisons
        // with a located city name still see the "市" suffix.
        String cityName = cityNameCut(name);
        tvCity.setText(cityName);
        spf.edit().putLong("cityId", id).apply();
        spf.edit().putString("cityName", name).apply();
    }

    /**
     * 截取城市名中“市”字之前的部分
     */
    public String cityNameCut(String cityName) {
        // The placeholder is returned as is because it contains "市" itself: cutting "城市" at index
        // 1 would leave "城". A name like "北京市" becomes "北京", and a name without "市" is returned
        // whole.
        if (cityName == null || "城市".equals(cityName)) {
            return "城市";
        }
        String str = cityName.substring(0, cityName.indexOf("市") ==  -1 ? cityName.length() : cityName.indexOf("市"));
        return str;
    }

    /**
     * 弹出城市为开通服务的弹出框
     */
    public void alertCityIsNull() {
        // Only dismisses itself. Callers pick and upload the fallback city on their own.
        final Dialog hitDialog = new Dialog(Act_Home.this, R.style.dialog4style);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);

        TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
        tvContext.setText("您所在城市尚未开通服务！");

        Button btnSure = (Button) rootView.findViewById(R.id.sure);
        btnSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hitDialog.dismiss();
            }
        });

        hitDialog.setCanceledOnTouchOutside(false);
        hitDialog.setContentView(rootView);
        Window dialogWindow = hitDialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9); // 宽度
        dialogWindow.setAttributes(lp);
        hitDialog.show();
    }

    /**
     * Requests address details so that BDLocation.getCity returns a name, and bd09ll coordinates
     * for the stored latitude and longitude. The 5000 ms scan span would repeat the fix, but the
     * listener stops the client after the first one.
     */
    private void initLocation(LocationClient locationClient) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        int span = 5000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    /**
     * 上传所在地
     *
     * @param areaId areaID
     */
    public void upLoadCity(Long areaId) {
        // Sends the area id with task 20. The reply goes to uiHandler, and only a success there
        // commits cityId and cityName to the label and preferences, so a failed upload leaves the
        // stored city unchanged.
        try {
            HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(20, uiHandler);
            httpTask.addParam("areaId", "" + areaId);
            httpTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(httpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the city picker started with request code 100. The chosen map's "id" and "name"
     * become the pending city and are uploaded; the label changes only once the server accepts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            HashMap<String, Object> cityChosed = (HashMap<String, Object>)data.getSerializableExtra("cityChosed");
            cityId = (Long) cityChosed.get("id");
            cityName = cityChosed.get("name").toString();
            upLoadCity(cityId);
        }
    }

    /**
     * Receives the city upload result. arg1 500 with arg2 1 is success. The previously accepted
     * city goes back into cityList and the new one is removed by map equality on id and name. For
     * example, with [A, B] and B accepted, the list becomes [A]; accepting A next gives [B]. Any
     * other 500 status is only logged, and 700 shows the task error toast.
     */
    UiHandler uiHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (null != Act_Home.this) {
                if (!Act_Home.this.isFinishing()) {
                    switch (msg.arg1) {
                        case 500:
                            if (msg.arg2 == 1) {
                                if (cityChose != null) {
                                    cityList.add(cityChose);
                                }
                                HashMap<String, Object> cityCurrent = new HashMap<String, Object>();
                                cityCurrent.put("id", cityId);
                                cityCurrent.put("name", cityName);
                                cityList.remove(cityCurrent);
                                cityChose = cityCurrent;
                                setCity(cityId, cityName);
                            } else {
                                Logger.i("hometest", "上传城市id：" + msg.obj.toString());
                            }
                            break;
                        case 700:
                            ProjectUtil.showTextToast(getApplicationContext(), R.string.taskerror);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Task 134 reports to handler. Because onResume calls this until adverts arrive, each resume
     * without them sends one more request.
     */
    private void loadData() {
        try {
            HttpTask task = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(134, handler);
            task.setSingleTaskFlag(false);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives home data. arg1 100 shows the loading dialog. 500 hides it and checks arg2. 600
     * only hides it, and 700 hides it and shows the task error toast. The isFinishing check drops
     * replies that arrive while the screen is closing.
     */
    UiHandler handler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (null != Act_Home.this) {
                if (!Act_Home.this.isFinishing()) {
                    switch (msg.arg1) {
                        case 100:// 加载数据
                            if (loadDataDialog != null && !loadDataDialog.isShowing()) {
                                loadDataDialog.show();
                            }
                            break;
                        case 500:
                            if (loadDataDialog != null && loadDataDialog.isShowing()) {
                                loadDataDialog.dismiss();
                            }
                            if (msg.arg2 == 1) {
                                String result = msg.obj.toString();
                                Gson gson = new Gson();
                                // Replaces mainBean wholesale. initViewPager then rebuilds pages
                                // and dots, while the banner thread started earlier keeps running.
                                mainBean = gson.fromJson(result, MainBean.class);

                                initViewPager();
                                // Unread messages are announced with a "msg" broadcast carrying
                                // isRead=false, and the dot update runs.
                                if (mainBean != null && mainBean.unreads > 0) {
                                    Intent mIntent = new Intent("msg");
                                    mIntent.putExtra("isRead", false);
                                    sendBroadcast(mIntent);
                                    // 更新小红点
                                    updateDot();
                                }

                            } else {
                                // Statuses 3 and 4 show the server's own text only if it contains
                                // Chinese, otherwise a generic failure toast. Status 5 means the
                                // login has expired and opens the re-login dialog, with the same
                                // Chinese-text rule. Any other status gives a generic toast and a
                                // log line.
                                if (msg.arg2 == 3) {
                                    if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                        ProjectUtil.showTextToast(Act_Home.this, msg.obj.toString());
                                    } else {
                                        ProjectUtil.showTextToast(Act_Home.this, "数据请求失败");
                                    }
                                } else {
                                    if (msg.arg2 == 4) {
                                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                            ProjectUtil.showTextToast(Act_Home.this, msg.obj.toString());
                                        } else {
                                            ProjectUtil.showTextToast(Act_Home.this, "数据请求失败");
                                        }
                                    } else {
                                        if (msg.arg2 == 5) {
                                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                                reLoginDialog(msg.obj.toString());
                                            } else {
                                                reLoginDialog("当前用户登录已失效，请重新登录！");
                                            }
                                        } else {
                                            ProjectUtil.showTextToast(Act_Home.this, "数据请求失败");
                                            Logger.i("hometest", "个人版首页：" + msg.obj.toString());
                                        }
                                    }
                                }
                            }
                            break;
                        case 600:
                            if (loadDataDialog != null && loadDataDialog.isShowing()) {
                                loadDataDialog.dismiss();
                            }
                            break;
                        case 700:
                            if (loadDataDialog != null && loadDataDialog.isShowing()) {
                                loadDataDialog.dismiss();
                            }
                            ProjectUtil.showTextToast(Act_Home.this, getString(
                                            R.string.taskerror));
                            break;
                    }
                }
            }
        }
    };

    /**
     * Prompts the user to complete their personal information. Confirming opens Act_PersonInfo,
     * and cancelling only closes the dialog.
     */
    @SuppressWarnings("unused")
    private void alert() {
        final Dialog dialog = new Dialog(Act_Home.this, R.style.dialog4style);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);

        TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
        tvContext.setText("个人信息尚未完善，请先完善个人信息！");

        Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
        btnCacel.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvTitle = (TextView) rootView.findViewById(R.id.sure);
        tvTitle.setText("前往");
        rootView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Act_Home.this, Act_PersonInfo.class);
                startActivity(intent);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9); // 宽度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 用户已失效的弹出框
     */
    private void reLoginDialog(String alert) {
        // Confirming clears the "islogin" flag, calls the application's exit, finishes this screen
        // and opens Act_Login. Cancel only closes the dialog and leaves the user on this screen.
        final Dialog alertDialog = new Dialog(Act_Home.this, R.style.dialog4style);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
        TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
        tvContext.setText(alert);
        Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
        btnCacel.setVisibility(View.VISIBLE);
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        Button btnSure = (Button) rootView.findViewById(R.id.sure);
        btnSure.setText("重新登陆");
        btnSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // 清除登录状态
                SharedPreferences spf = getSharedPreferences("spfconfig", android.content.Context.MODE_PRIVATE);
                spf.edit().putBoolean("islogin", false).apply();
                // 退出
                ProjectApplaction.getInstance().exit();
                finish();
                Intent intent = new Intent(Act_Home.this, Act_Login.class);
                startActivity(intent);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(rootView);
        Window dialogWindow = alertDialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9); // 宽度
        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }

    /**
     * Parses the "articles" array of a successful task 6013 reply into ShareArticleBean items.
     * These are appended to adData, the same list the grid adapter was built with, and the grid is
     * refreshed. A reply without that key throws JSONException, which is logged, so the grid stays
     * as it was. Unlike the other handlers, this one does not check isFinishing.
     */
    UiHandler articlehandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            switch (msg.arg1) {
                case 500:
                    if (msg.arg2 == 1) {
                        String result = msg.obj.toString();
                        try {
                            JSONObject object = new JSONObject(result);
                            String str = object.getString("articles");
                            Gson gson = new Gson();
                            List<ShareArticleBean> data = gson.fromJson(str, new TypeToken<ArrayList<ShareArticleBean>>(){}.getType());
                            adData.addAll(data);
                            homeBottomAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies each stored cookie whose domain covers the target URL's host into the WebView
     * CookieManager for that URL, as "name=value; domain=d". Cookies for other hosts are skipped,
     * and an empty store copies nothing.
     */
    private void setCookie(String toUrl) {
        SpfCookieStroe spfc = new SpfCookieStroe(getApplication());
        List<Cookie> cookies = spfc.getCookies();
        // 如果 cookies 不为空 则同步到 WebView
        if (!cookies.isEmpty()) {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (Cookie cookie : cookies) {
                if (!hostMatchesDomain(toUrl, cookie.getDomain())) {
                    continue;
                }
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                cookieManager.setCookie(toUrl, cookieString);
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Matches a host against a cookie domain after lower-casing both and dropping one leading dot.
     * A match needs an exact host or a subdomain at a dot boundary. Domain ".example.com" matches
     * "m.example.com" but not "badexample.com". A null or empty domain, a lone ".", or a URL
     * without a host gives false.
     */
    private boolean hostMatchesDomain(String url, String domain) {
        if (domain == null || domain.length() == 0) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        String d = domain.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        return d.length() > 0 && (host.equals(d) || host.endsWith("." + d));
    }

    /**
     * Tag for adverts that open a URL. The title is never null, because initViewPager replaces a
     * null title with "".
     */
    private class Tag {
        public Tag(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String title;
        public String url;
    }

    /**
     * Tag for adverts that open inline content. The title is never null for the same reason as in
     * Tag.
     */
    private class ContentTag {
        public String title;//标题
        public String content;//广告详情

        public ContentTag(String title,String content){
            this.title = title;
            this.content = content;
        }
    }

    /**
     * Setting isDestroyed ends the banner loop at its next check, which may be up to one
     * two-second sleep later. Clearing viewHandler drops page switches that were already posted,
     * and dismissing the loading dialog keeps its window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        viewHandler.removeCallbacksAndMessages(null);
        if (loadDataDialog != null && loadDataDialog.isShowing()){
            loadDataDialog.dismiss();
        }
    }
}
