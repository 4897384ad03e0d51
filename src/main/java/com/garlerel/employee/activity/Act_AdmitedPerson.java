/*
 * Shows the people hired for one post as rows of round avatars under a hire count. onCreate reads
 * the stationId extra and, only when it is present, calls getdataList, which queues a network task
 * whose messages arrive in uiHandler. A successful reply is parsed into dataList and drawn by
 * refreshUI. Error outcomes become toasts or the re-login dialog from reLoginDialog. loadDialog is
 * shown by one message code, dismissed by the others the handler acts on, and dismissed again in
 * onDestroy.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.StationBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.JSONHelper;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示岗位已录用人员的头像列表
 */
public class Act_AdmitedPerson extends BaseActivity{
	private LinearLayout admited_photos;//显示人员头像
	private TextView hasAdmit;//显示录用人数
	private ArrayList<Bitmap>  bitmaps = new ArrayList<Bitmap>(); 
	private Bitmap bitmap;//默认头像
	/**
	 * Stays null until a successful reply is parsed, and refreshUI reads it, so refreshUI may only
	 * run after that parse.
	 */
	private ArrayList<StationBean>dataList = null;
	private String stationId;//岗位id
	private LoadDataDialog loadDialog;
	//===============加载头像===============
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate before any request can return. Empty or failed images fall back to the
	 * ic_tx drawable, results are cached in memory and on disk, and corners are rounded with
	 * radius 90.
	 */
	private DisplayImageOptions options;
	//===============加载头像===============
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admited_person);
		loadDialog = new LoadDataDialog(this);
		//===============加载头像===============
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_tx) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_tx) //设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(90))//设置成圆角图片
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();// 创建配置过的DisplayImageOption对象
		//===============加载头像===============
		initView();
		initTitle("人员列表");
		// Without this extra no request is queued, so the screen keeps only its title and the
		// empty layout.
		stationId = getIntent().getStringExtra("stationId");
		if(stationId != null){
			initView();
			getdataList();
		}


	}

	private void initView() {
		admited_photos=(LinearLayout) findViewById(R.id.admited_photos);
		hasAdmit= (TextView) findViewById(R.id.hasAdmit);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tx);
	}
	
	/**
	 * 显示录用人数和头像，头像超出屏幕宽度时换行
	 */
	public void refreshUI(){
		// The count shown is the number of parsed entries, so an empty list reads as zero.
		hasAdmit.setText("雇主已录用"+dataList.size()+"人");
		LinearLayout layout = new LinearLayout(this);
		// Width used so far in the current row, compared against the screen width to decide when
		// to start a new row.
		int witdthTotal = 0;//头像总宽
		int imgWidth = SystemUtil.dip2px(this,40);//头像宽
		int marginRight = SystemUtil.dip2px(this,18);//头像间隔
		int marginTop = SystemUtil.dip2px(this,15);//头像与上面的间隔
		int screenWidth = SystemUtil.getScreenWidth(this);//屏幕宽
		// One LayoutParams object is shared by every avatar, so all avatars get the same size and
		// margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		for(int i=0;i<dataList.size();i++){
			params.setMargins(0, marginTop, marginRight, 0);
			ImageView img = new ImageView(this);
			img.setLayoutParams(params);
			//===============加载头像===============
			imageLoader.displayImage("http://www.app-server.example/image_show?url="+dataList.get(i).servant.headPhoto, img, options);
			//===============加载头像===============	
			witdthTotal+=imgWidth+marginRight;
			// Wrap example: with imgWidth 80 px, marginRight 36 px and screenWidth 720, six
			// avatars reach 696. The seventh makes 812, so the filled row is attached, a new row
			// starts with the seventh avatar, and the total resets to 80.
			if(witdthTotal>=screenWidth){
				admited_photos.addView(layout);
				layout = new LinearLayout(this);
				witdthTotal=imgWidth;
			}
			layout.addView(img);
		}
		// Attaches the last, partly filled row. With an empty dataList this adds one empty row.
		admited_photos.addView(layout);
	}

	/**
	 * Queues a task with the post id as its only parameter, and the task reports to uiHandler. If
	 * creating the task throws, the exception is only printed and the screen stays empty with no
	 * message.
	 */
	public void getdataList(){
		try {
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(Act_AdmitedPerson.this).produceNetTask(132,uiHandler);
			httpTask.addParam("stationId", stationId);//岗位id
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * arg1 carries the task stage and, for replies, arg2 the outcome. Once the activity is
	 * finishing, messages are ignored so that no view or dialog is touched afterwards.
	 */
	UiHandler uiHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if(Act_AdmitedPerson.this==null||Act_AdmitedPerson.this.isFinishing())
				return;

			switch (msg.arg1) {
			case 100:
				if(loadDialog != null && !loadDialog.isShowing()){
					loadDialog.show();
				}
				break;
			case 600:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				break;
			case 500:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}				
				// The reply must be a JSON object with a stations field. If parsing fails or the
				// field is missing, stations stays empty and only a log line is written.
				if(msg.arg2 == 1) {
					String result = msg.obj.toString();
					
					String stations="";
					try {
						JSONObject jsonObject = new JSONObject(result);
						stations =jsonObject.getString("stations");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!"".equals(stations)){
					dataList = JSONHelper.parseArrayList(stations,StationBean.class);
					refreshUI();
					}else{
						Logger.e("----------test--------\n", "dateList is null");
					}

				}else if(msg.arg2 == 3){
					// For outcomes 3 and 4, the server text is shown only when it contains Chinese
					// characters. Otherwise a generic failure toast is shown.
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						ProjectUtil.showTextToast(Act_AdmitedPerson.this,msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(Act_AdmitedPerson.this, "数据请求失败");
					}
				}else if(msg.arg2 == 4){
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						ProjectUtil.showTextToast(Act_AdmitedPerson.this,msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(Act_AdmitedPerson.this, "数据请求失败");
					}
				}else if(msg.arg2 == 5){
					// Outcome 5 opens the re-login dialog, using the server text when it contains
					// Chinese characters.
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						reLoginDialog(msg.obj.toString());
					}else{
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				}else {
					ProjectUtil.showTextToast(Act_AdmitedPerson.this, "数据请求失败");
					Logger.i("debugtest", "获取个人信息："+msg.obj.toString());
				}
				break;
			case 700:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				// A failed task shows the shared task error string after the loading dialog is
				// closed.
				ProjectUtil.showTextToast(Act_AdmitedPerson.this, R.string.taskerror);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Modal dialog at 90% of screen width. Cancel only closes it. Confirm clears the islogin flag,
	 * calls exit on the application, finishes this screen and opens Act_Login.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		Button  btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();

			}
		});
		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				getSharedPreferences("spfconfig", MODE_PRIVATE)
				.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_AdmitedPerson.this, Act_Login.class);
				startActivity(intent);

			}
		});
		alertDialog.setContentView(rootView);
		// Touching outside does not close it, so the user must choose one of the two buttons.
		alertDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed here.
		if(loadDialog!= null && loadDialog.isShowing()){
			loadDialog.dismiss();
		}
	}
}
