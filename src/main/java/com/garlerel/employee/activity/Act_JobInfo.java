/*
 * Shows one part-time job's details and lets the user apply, call the employer, share the job,
 * send flowers to the recommender and read helper-group replies. onCreate reads the JobBean from
 * the intent and requests the detail (task 121). onResume refreshes the profile-complete flag
 * (task 104) and the first page of replies (task 6010). Responses arrive through UiHandler
 * callbacks, switched on msg.arg1 for the request phase and on msg.what for the task id: uiHandler
 * fills jobDetailBean and signUp, then refreshUI redraws the page and sets the apply button state.
 * Applying checks profile flags in the "spfconfig" preferences, then either posts task 122 at once
 * or first opens a calendar dialog whose confirm button routes back through onClick.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wt.calendarcard.CalendarCard;
import com.garlerel.employee.R;
import com.garlerel.employee.adapter.ReplyAdapter;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragmentActivity;
import com.garlerel.employee.bean.HelpReplyBean;
import com.garlerel.employee.bean.JobBean;
import com.garlerel.employee.bean.JobDetailBean;
import com.garlerel.employee.bean.MemberBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.ShareDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers dateFormat, which is built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Act_JobInfo extends BaseFragmentActivity implements OnClickListener{
	
	/**
	 * The constant names are compared as strings against jobDetailBean.contact in refreshUI:
	 * employeeActively shows the "contact the company yourself" line, employerActively the
	 * "company will contact the student" line.
	 */
	public static enum Contact{
		employeeActively,  employerActively
	}
	/**
	 * Comes from the launching intent; its id is the jobId parameter for tasks 121, 6010 and 5005
	 * and for the help screen, and refreshUI shows its salary and distance.
	 */
	private JobBean jobBean = null;
	/**
	 * Stays null until a 121 response is parsed; refreshUI, apply, applyJob and the map button all
	 * do nothing while it is null.
	 */
	private JobDetailBean jobDetailBean = null;
	/**
	 * Comma-joined dates built by getEmployDates; a continuous job skips the date pick, so
	 * applyJob then sends whatever value is held here.
	 */
	private String employDates = null;
	/**
	 * Set to 121 or 122 just before those requests; uiHandler shows loadDialog at phase 100 only
	 * while it holds one of them, so it is 0 until the first detail or apply request.
	 */
	private int functionId;				   //121 获取详情  122 报名
	/**
	 * Shared by getEnableList, formatDate and selDate, which switch it with applyPattern; each
	 * resets to "yyyy-MM-dd" first because formatDate leaves the dotted pattern behind.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private TextView tvMsg;
	private TextView tvDetail;
	/**
	 * Phone icon placed to the right of the number; its bounds are set in onCreate because
	 * setCompoundDrawables draws only drawables with bounds already set.
	 */
	Drawable img_right;
	/**
	 * Read from the 121 response; apply() uses it to refuse a second sign-up, and refreshUI uses
	 * it for the apply, phone and help-button states.
	 */
	private int signUp;//是否已经报名 0 表示没有  1 表示已经报名
	/**
	 * Seeded from preferences in onCreate and overwritten by the task 104 response; onResume
	 * re-requests the profile only while this is false.
	 */
	private boolean signFullInfo = false;
	private TextView dialogText ;
	/**
	 * Employer number, taken from a 122 response or from jobDetailBean.phone; call() shows and
	 * dials it.
	 */
	private String telephone;
	private Intent intent;
	/**
	 * Built on the first call() and reused afterwards.
	 */
	private Dialog callDialog;
	private RelativeLayout tjLayout;
	/**
	 * Found only in refreshUI when a recommender is present; the 5005 success branch adds one to
	 * the number it shows.
	 */
	private TextView tvFlower;
	private  LoadDataDialog submitDialog;
	private  LoadDataDialog loadDialog;
	private RelativeLayout btn_apply;
	private RelativeLayout btn_help;
	private LinearLayout ll_reply;	//帮帮团评论
	private TextView tv_replyCount;	//帮帮团评论总数
	private ListView lv_reply;
	/**
	 * Replies from the 6010 response; cleared on every successful response before refilling, so
	 * repeated onResume calls do not stack duplicates.
	 */
	private  ArrayList<HelpReplyBean> dataList = new ArrayList<HelpReplyBean>();
	ReplyAdapter replyAdapter;
	private TextView jobTitle;//岗位名称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_jobinfo);
		// Read before the first onResume, so that onResume knows whether the profile still has to
		// be fetched.
		signFullInfo = getSharedPreferences("spfconfig", MODE_PRIVATE).getBoolean("accountFullInfo", false);
		submitDialog = new LoadDataDialog(Act_JobInfo.this,"报名中......");
		loadDialog = new LoadDataDialog(Act_JobInfo.this);
		img_right = getResources().getDrawable(R.drawable.btn_phone); 
		// Bounds set to the drawable's own minimum size, as setCompoundDrawables in refreshUI
		// needs.
		img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
		// ShareSDK is initialised here, before any share from the toolbar or the apply-success
		// sheet.
		ShareSDK.initSDK(this);
		// initData only starts the detail request; initView then binds the views and listeners
		// that the handlers write into.
		initData();
		initView();
		initBaiduMap();
	}
	
	@Override
	protected void onResume() {
		// onResume also runs after returning from Act_PersonInfo or Act_HelpClassmate, so the
		// profile flag and reply list are refreshed each time the screen comes back.
		super.onResume();
		// 从个人信息界面 返回来检查个人信息是否完善
		if(!signFullInfo){
			getPersonInfo();
		}
		// Replies are reloaded on every resume, so a reply posted on the help screen shows up on
		// return.
		getComments();
	}

	private void initData() {
		 // When the extra is absent, jobBean stays null and no detail request is made.
		 jobBean = (JobBean)getIntent().getSerializableExtra("jobBean");
		 if(jobBean != null){
			 getJobDetail();
		 }
	}

	/**
	 * Serves only the reply request: phase 100 shows the loading dialog, 500 carries the result,
	 * and 700 shows the task-error toast.
	 */
	UiHandler comHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			switch (msg.arg1) {
			case 100:
				if (loadDialog!=null&&!loadDialog.isShowing())
					loadDialog.show();
				break;
			case 500:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// arg2 1 is the success branch: "reply" holds the total count and "replys" the
				// page of replies; for example reply 3 shows the section with "3" and binds the
				// parsed list.
				if (msg.arg2 == 1) {
					dataList.clear();
					String result = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(result);
						int replyCount=jsonObject.getInt("reply");
						// A count of zero hides the section; a negative count leaves its
						// visibility as it was.
						if(replyCount==0){
							ll_reply.setVisibility(View.GONE);
						}else	if(replyCount>0){
							ll_reply.setVisibility(View.VISIBLE);
							tv_replyCount.setText(replyCount+"");
							// "replys" is read as a raw JSON string and parsed by Gson with a
							// TypeToken, so the list elements come back as HelpReplyBean.
							String object=jsonObject.getString("replys");
							Gson gson=new Gson();
							ArrayList<HelpReplyBean> list=gson
							.fromJson(
									object,new TypeToken<ArrayList<HelpReplyBean>>() {}.getType());
							 dataList.addAll(list);
							 refreshReply();
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// Any other arg2 shows the server's message text as a toast.
					ProjectUtil.showTextToast(Act_JobInfo.this, msg.obj.toString());
				}
				break;
			case 700:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_JobInfo.this, R.string.taskerror);
				break;
			}
		}

	};
	
	/**
	 * 加载评论
	 */
	private void getComments() {
        try{
            // Task 6010 is bound to comHandler, not uiHandler; the parameters ask for page 1 with
            // at most 5 replies for this job.
            HttpTask getCommentsTask = (HttpTask)TaskFactory.getInstance(getApplicationContext()).produceNetTask(6010, comHandler);
            getCommentsTask.addParam("pageNumber", "1");
            getCommentsTask.addParam("pageSize", "5");
            getCommentsTask.addParam("jobId", jobBean.id+"");
			getCommentsTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(getCommentsTask);
		}catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * A new ReplyAdapter is built over dataList on each refresh instead of notifying the old one.
	 */
	private void refreshReply() {
		 replyAdapter=new ReplyAdapter(this,dataList);
		 lv_reply.setAdapter(replyAdapter);
	}
	/**
	 *控件
	 */
	private void initView() {
		// initTitle also makes the back button visible and wires it to finish().
		initTitle("职位信息");
		jobTitle = (TextView)findViewById(R.id.job_info_title);//岗位名称
		ImageView top_right = (ImageView) findViewById(R.id.img_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setImageResource(R.drawable.btn_share);
		// The evaluation-count text acts as a button that opens the company evaluations.
		findViewById(R.id.pingjianum).setOnClickListener(this);
		btn_apply = (RelativeLayout) findViewById(R.id.btn_apply);
		btn_help = (RelativeLayout) findViewById(R.id.btn_help);
		btn_apply.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		top_right.setOnClickListener(this);
		tvMsg = (TextView) findViewById(R.id.btn_text);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		ll_reply= (LinearLayout) findViewById(R.id.ll_reply);
		tv_replyCount= (TextView) findViewById(R.id.tv_replyCount);
		lv_reply = (ListView) findViewById(R.id.lv_reply);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the main-layout buttons, the phone row revealed after sign-up, and
		// the calendar dialog's btn_sure.
		switch (v.getId()) {
		
		case R.id.pingjianum://评价
			Intent intent=new Intent(Act_JobInfo.this,Act_CompanyEstimate.class);
			// Passes jobDetailBean as it is, which is still null if the detail has not loaded.
			intent.putExtra("jobDetailBean",jobDetailBean);
			startActivity(intent);
			break;
			
		case R.id.ll_phone:
			call(telephone);
			break;
		
		case R.id.btn_apply:
			// Missing keys count as incomplete: the idcard, gender, height, university and
			// specialty flags default to true (empty), and fullname defaults to false.
			boolean isIdCardNull = getSharedPreferences("spfconfig", MODE_PRIVATE).getBoolean("idcard", true);
			boolean isGenderNull = getSharedPreferences("spfconfig", MODE_PRIVATE).getBoolean("gender", true);
			boolean isFullName = getSharedPreferences("spfconfig", MODE_PRIVATE).getBoolean("fullname", false);
			boolean isHeightNull = getSharedPreferences("spfconfig", MODE_PRIVATE).getBoolean("height", true);
			boolean isUniversityNull = getSharedPreferences("spfconfig", MODE_PRIVATE).getBoolean("university", true);
			boolean isSpecialtyNull = getSharedPreferences("spfconfig", MODE_PRIVATE).getBoolean("specialty", true);
			// Jobs with insurance > 0 also require the ID card; for example, insurance 1 with
			// every field filled except the ID card leads to alert() instead of apply().
			if (jobBean.insurance > 0) {
			    if(!isIdCardNull&&!isGenderNull&&isFullName&&!isHeightNull&&!isUniversityNull&&!isSpecialtyNull){
				apply();
			    }else{
				alert();
			}
			}else{
			    if (!isGenderNull&&isFullName&&!isHeightNull&&!isUniversityNull&&!isSpecialtyNull) {
				apply();
			    }else{
				alert();
			}
		}
			break;
		case R.id.btn_help://帮帮团
			Intent helpIntent=new Intent(Act_JobInfo.this,Act_HelpClassmate.class);
			helpIntent.putExtra("jobId",jobBean.id);
			startActivity(helpIntent);
			break;
		// Confirm button of the date dialog: it closes the dialog and applies only when
		// getEmployDates found at least one date; otherwise the toast shows and the dialog stays
		// open.
		case R.id.btn_sure:
			if (getEmployDates()) {
				dialog.dismiss();
				applyJob();
			}
			break;
		// Share sheet for the job page; the id and title are left empty when jobBean is null.
		case R.id.img_right:		// 分享
			ShareDialog shareDialog = new ShareDialog(this);
			String jobId="";
			String title="";
			if (jobBean!=null) {
				jobId = jobBean.id+"";
				title = jobBean.title;
			}	
			shareDialog.setUrl("http://www.parttime.example/share/job.jhtml?jobId="+jobId+"&title="+title);
			shareDialog.setTitle("  ");
			shareDialog.setShareTitle(" ");
			shareDialog.setHit(true);
			shareDialog.setShareText("Duang，Duang还有这样好的兼职岗位，我也是醉了。。");
			shareDialog.setImgResId(0);
			shareDialog.show();
			break;
		}
	}
	/**
	 * 获取选定的工作时间
	 * @return 是否选定工作时间
	 */
	private boolean getEmployDates(){
		// Joins the calendar selection with commas and drops the trailing one, so selections A, B,
		// C become "A,B,C". It returns false without a toast if the calendar was never built.
		boolean flag = false;
		if(calendarCard != null){
			ArrayList<String> dateList = calendarCard.getSelectList();
			if(dateList != null && dateList.size() > 0){
				StringBuilder stringBuilder = new StringBuilder();
				for(String str:dateList){
					stringBuilder.append(str).append(",");
				}
				stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
				employDates = stringBuilder.toString();
				flag = true;
			}else{
				ProjectUtil.showTextToast(this, "请选择能兼职的时间");
			}
		}
		return flag;
	}
	
	/**
	 * Checks run in order: already signed up, then no places left (insufficiency 0), then the job
	 * type. Non-continuous jobs first pick dates in selDate; continuous ones apply at once.
	 * Nothing happens while the detail is unloaded.
	 */
	private void apply(){
		if(signUp == 1){
			Toast.makeText(getApplicationContext(), "已报名，无需重复报名", Toast.LENGTH_SHORT).show();
		}else if(jobBean.insufficiency == 0){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.insufficiency), Toast.LENGTH_SHORT).show();
		}else{
			if(jobDetailBean != null){
				if(!jobDetailBean.continous){
					selDate();
				}else{
					applyJob();
				}
			}
		}
	}
	/**
	 * Lists every day from beginDate through endDate inclusive: with an end three days after the
	 * begin, GetDateMargin gives 3 and the list holds 4 dates. A parse failure returns null.
	 */
	private ArrayList<String> getEnableList(){
		ArrayList<String> setDateList = new ArrayList<String>();
		Date beginDate = null;
		Date endDate = null;
		int day = 0;
		try {
			dateFormat.applyPattern("yyyy-MM-dd");
			beginDate = dateFormat.parse(jobDetailBean.beginDate);
			endDate = dateFormat.parse(jobDetailBean.endDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		day =  GetDateMargin(beginDate, endDate);
		setDateList.add(jobDetailBean.beginDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);
		for(int i = 0; i < day; i++){
			cal.add( Calendar.DAY_OF_MONTH, 1);
			setDateList.add(dateFormat.format(cal.getTime()));
		}
		return setDateList;
	}
	/**
	 * 初始化标题和返回按钮
	 *
	 * @param titleText 标题名称
	 */
	public void initTitle(String titleText) {
		// A null title shows an empty title bar.
		TextView title = (TextView) findViewById(R.id.title_name);
		// 设置标题
		if (titleText == null) {
			title.setText("");
		} else {
			title.setText(titleText);
		}
		// 初始化标题中的返回按钮
		initBackButton();
	}
	protected void initBackButton() {
		// 设置返回按钮可见
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Opens Act_MapView with the job's x and y only after the detail and its location have loaded;
	 * before that, the click does nothing.
	 */
	public void initBaiduMap(){
		findViewById(R.id.requestLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               if(jobDetailBean!= null && jobDetailBean.location != null) {
				Intent intent=new Intent(getApplicationContext(), Act_MapView.class);
				if(jobDetailBean!= null){
					intent.putExtra("locationX", jobDetailBean.location.x);
					intent.putExtra("locationY", jobDetailBean.location.y);
					startActivity(intent);
				}
			   }
			}
		});
	}
	
	/**
	 * 回调方法
	 */
	UiHandler uiHandler = new UiHandler(){
		// Handles tasks 121 (detail), 122 (apply) and 5005 (flowers), told apart by msg.what
		// inside each arg2 branch.
		public void receiverMessage(Message msg) {
			if(Act_JobInfo.this == null || 
				Act_JobInfo.this.isFinishing()){
				return;
			}
			switch (msg.arg1) {
			case 100:
				if((functionId == 121||functionId == 122) && loadDialog != null && loadDialog.isShowing() == false)
				loadDialog.show();
				break;
			case 500:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				if(msg.arg2 == 1){ 
					String result = msg.obj.toString();
					// The detail response holds a "job" JSON string and a "signUp" int. If "job"
					// is missing, getString throws before signUp is read, so signUp keeps its old
					// value and only a log line is written.
					if(msg.what == 121){
						String jobResult = "";
						try {
							JSONObject jsonObject = new JSONObject(result);
							jobResult = jsonObject.getString("job");
							signUp = jsonObject.getInt("signUp");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(!("").equals(jobResult)){
							Gson gson = new Gson();
							jobDetailBean = gson.fromJson(jobResult,JobDetailBean.class);
							refreshUI();
						}else{
							//岗位数据为 null 
							Logger.e("----------test--------\n", "dateList is null");
						}
					} else if(msg.what == 122){
						//成功
						try {
							JSONObject jsonObject = new JSONObject(result);
							telephone =jsonObject.getString("telephone");
							((TextView)findViewById(R.id.comphone)).setText(telephone);
							View view = ((View)findViewById(R.id.ll_phone));
							view.setVisibility(View.VISIBLE);
							view.setOnClickListener(Act_JobInfo.this);
							getJobDetail();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						  // Runs after the try, so the success sheet appears even if the telephone
						  // field could not be parsed.
						  showApplyOk("");
					}else if(msg.what == 5005){//送花
						ProjectUtil.showTextToast(Act_JobInfo.this, "送花成功");
						int flowers = Integer.parseInt(tvFlower.getText().toString().trim());
						tvFlower.setText(""+ (flowers + 1));
					}
				}else if(msg.arg2 == 3){
					//失败
					if(msg.what == 122){
						String[] results = (String[])msg.obj;
						showApplyOk(results[0]);
						try {
							JSONObject jsonObject = new JSONObject(results[1]);
							telephone =jsonObject.getString("telephone");
							((TextView)findViewById(R.id.comphone)).setText(telephone);
							View view = ((View)findViewById(R.id.ll_phone));
							view.setVisibility(View.VISIBLE);
							view.setOnClickListener(Act_JobInfo.this);
							refreshUI();
							ProjectUtil.showTextToast(Act_JobInfo.this, results[0]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(msg.what == 121){
						// Server text is shown only when it contains Chinese characters; otherwise
						// a generic "request failed" toast is used.
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(Act_JobInfo.this, msg.obj.toString());
						}else{
							ProjectUtil.showTextToast(Act_JobInfo.this, "数据请求失败");
						}
					}else if(msg.what==5005){
						ProjectUtil.showTextToast(Act_JobInfo.this,msg.obj.toString());
					}
				}else if(msg.arg2 == 4){
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						ProjectUtil.showTextToast(Act_JobInfo.this, msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(Act_JobInfo.this, "数据请求失败");
					}
				}else if(msg.arg2 == 5){
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						reLoginDialog(msg.obj.toString());
					}else{
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				}else{
					ProjectUtil.showTextToast(Act_JobInfo.this, "数据请求失败");
					Logger.i("debugtest", "职位信息："+msg.obj.toString());
				}
				break;
			case 700:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_JobInfo.this, R.string.taskerror);
				break;
			// Phase 600 only closes the loading dialog.
			case 600:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				break;
			}
		}
		
	};
	
	/**
	 * Only a successful phase 500 result is acted on. "member" is parsed into MemberBean, and
	 * signFullInfo takes servant.accountFullInfo, or false when the bean or servant is missing.
	 */
	UiHandler getPersonInfoHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (Act_JobInfo.this == null || Act_JobInfo.this.isFinishing()) {
				return;
			}
			// msg.obj is logged for every message this handler receives, whatever its phase.
			Logger.e("debugtest", "获取个人信息： "+msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n"+msg.obj.toString());
			switch (msg.arg1) {
			case 500:
				// 网络请求成功
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String member="";
					try {
						member = new JSONObject(result).getString("member");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Gson gson=new Gson();
					MemberBean bean=gson.fromJson(member, MemberBean.class);
					if (bean!=null && bean.servant!=null) {
						signFullInfo=bean.servant.accountFullInfo;
					}else{
						signFullInfo=false;
					}
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * Prompts the user to complete their profile. "Go" opens Act_PersonInfo, and returning from it
	 * runs onResume, which re-fetches the profile flag. The dialog is 90% of screen width and
	 * ignores touches outside it.
	 */
	private void alert() {
		final Dialog dialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText("个人信息尚未完善，请先完善个人信息！");
		Button btnCancel = (Button) rootView.findViewById(R.id.cancel);
		btnCancel.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView sure = (TextView) rootView.findViewById(R.id.sure);
		sure.setText("前往");
		rootView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				intent = new Intent(Act_JobInfo.this, Act_PersonInfo.class);
				startActivity(intent);
			}
		});
		dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
			dialog.setContentView(rootView);
			// 获得window窗口
			Window dialogWindow = dialog.getWindow();
			android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9); // 设置宽度
			dialogWindow.setAttributes(lp);
			dialog.show();
	}
	
	/**
	 * 获取岗位详情
	 */
	public void getJobDetail(){
		try{
			// Set before the task is produced, so uiHandler's phase 100 already sees 121. This
			// method runs from initData and again after a successful apply.
			functionId = 121;
			HttpTask httpTask = (HttpTask)TaskFactory.getInstance(this).produceNetTask(121, uiHandler);
			httpTask.addParam("jobId", jobBean.id+"");
			SortNetWork.addNetTask(httpTask);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 申请该兼职
	 */
	public void applyJob(){
		try{
			if(jobDetailBean != null){
				// Posts the job id together with employDates; nothing is sent while the detail is
				// unloaded.
				functionId = 122;
				HttpTask httpTask = (HttpTask)TaskFactory.getInstance(this).produceNetTask(122, uiHandler);
				httpTask.addParam("jobId", jobDetailBean.id + "");
				httpTask.addParam("employDates", employDates);
				SortNetWork.addNetTask(httpTask);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getPersonInfo() {
		try{
			// Task 104 takes no parameters; its result goes to getPersonInfoHandler.
			HttpTask getPersonInfoTask = (HttpTask)TaskFactory.getInstance(getApplicationContext()).produceNetTask(104, getPersonInfoHandler);
			getPersonInfoTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(getPersonInfoTask);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Full-width bottom sheet shown after applying; the warning line appears only for a non-empty
	 * warnStr. Each share icon closes the sheet and calls showShare with that platform's NAME.
	 */
	public void showApplyOk(String warnStr) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View root = (LayoutInflater.from(this)).inflate(R.layout.apply_ok, null);
		if(warnStr != null && warnStr.length() > 0){
			TextView tvWarn = (TextView)root.findViewById(R.id.tv_warn);
			tvWarn.setVisibility(View.VISIBLE);
			tvWarn.setText(warnStr);
		}
		
		root.findViewById(R.id.img_WechatMoments).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						showShare(WechatMoments.NAME);
					}
				});
		root.findViewById(R.id.img_Wechat).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						showShare(Wechat.NAME);
					}
				});
		root.findViewById(R.id.img_QQ).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						showShare(QQ.NAME);
					}
				});
		root.findViewById(R.id.img_QZone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						showShare(QZone.NAME);
					}
				});
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = SystemUtil.getScreenWidth(this);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.popwin_anim_style);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Only WechatMoments gets a title naming the job; the other platforms get an empty title and
	 * the same text. jobTitle is filled by refreshUI, so the name is empty before the detail
	 * loads.
	 */
	private void showShare(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.new_logo, getString(R.string.app_name));
		// 分享时Notification的图标和文字
		if (platform.equals(WechatMoments.NAME)) {
			oks.setTitle(" 我已报名“" + jobTitle.getText().toString().trim() + "”，要不，一起？");
		} else {
			oks.setTitle("");
		}
		oks.setImageUrl("http://www.parttime.example/image/logo.png");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(" 我已报名“" + jobTitle.getText().toString().trim() + "”，要不，一起？");
		// url仅在微信（包括好友和朋友圈）中使用
		String jobId = "";
		String title = "";
		if (jobBean != null) {
			jobId = jobBean.id + "";
			title = jobBean.title;
		}
		oks.setTitleUrl("http://www.parttime.example/share/job.jhtml?jobId=" + jobId + "&title=" + title);
		oks.setUrl("http://www.parttime.example/share/job.jhtml?jobId=" + jobId + "&title=" + title);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.parttime.example/resources/android/employee/YuePin4Employee.apk");
		oks.setSilent(false);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize(); 
		if (platform != null){
			oks.setPlatform(platform);		// 指定平台后直接打开该平台的客户端进行分享
		};
		
		oks.show(this);
	}
	
	/**
	 * The NewApi suppression covers setBackground on btn_help. This method reads tenant,
	 * jobCategory, jobType, insuranceType and contact from the detail as non-null.
	 */
	@SuppressLint("NewApi")
	private void refreshUI() {
		if(jobDetailBean != null){
			TextView createDate = (TextView)findViewById(R.id.job_time);
			TextView job_company= (TextView) findViewById(R.id.job_company);
			ImageView bao = (ImageView) findViewById(R.id.bao);
			ImageView zheng = (ImageView) findViewById(R.id.zheng);
			ImageView jian = (ImageView) findViewById(R.id.jian);
			RatingBar pingfenbar= (RatingBar) findViewById(R.id.pingfenbar);
			TextView pingfenzhi=(TextView) findViewById(R.id.pingfenzhi);
			TextView pingjianum= (TextView) findViewById(R.id.pingjianum);
			TextView zhiwei= (TextView) findViewById(R.id.zhiwei);
			TextView beginDate = (TextView) findViewById(R.id.jobdatefrom);
			TextView endDate = (TextView) findViewById(R.id.jobdateto);
			TextView timeArea = (TextView) findViewById(R.id.jobtime);
			TextView serial_work=(TextView) findViewById(R.id.serial_work);
			TextView numbers = (TextView) findViewById(R.id.neednum);
			TextView sex= (TextView) findViewById(R.id.act_emjobsex);
			TextView jobpaycount = (TextView) findViewById(R.id.jobpaycount);
			TextView payoffway  = (TextView) findViewById(R.id.payoffway);
			TextView address = (TextView) findViewById(R.id.jobaddress);
			TextView memo = (TextView) findViewById(R.id.jobContent);
			TextView distance = (TextView) findViewById(R.id.distance);
			jobTitle.setText(jobDetailBean.title);
			createDate.setText(formatDate(jobDetailBean.createDate));
			beginDate.setText(jobDetailBean.beginDate);
			endDate.setText(jobDetailBean.endDate);
			numbers.setText(jobDetailBean.numbers+"");
			if("male".equals(jobDetailBean.gender)){
				sex.setText("男");
			}else if ("female".equals(jobDetailBean.gender)) {
				sex.setText("女");
			}else{
				sex.setText("不限");
			}
			memo.setText(jobDetailBean.memo);
			address.setText(jobDetailBean.address);
			timeArea.setText(jobDetailBean.timeArea);
			job_company.setText(jobDetailBean.tenant.name);
			if (jobDetailBean.insurance==1) {
				bao.setBackgroundResource(R.drawable.bao);
			}else{
				bao.setBackgroundResource(R.drawable.graybao);
			}
			if (jobDetailBean.tenant.certification==1) {
				zheng.setBackgroundResource(R.drawable.zheng);
			}else{
				zheng.setBackgroundResource(R.drawable.grayzheng);
			}
			if (jobDetailBean.bidding==1) {
				jian.setBackgroundResource(R.drawable.jian);
			}else{
				jian.setBackgroundResource(R.drawable.grayjian);
			}
			pingjianum.setText(jobDetailBean.tenant.evaluations+"人评价过>");
			zhiwei.setText(jobDetailBean.jobCategory.name);
			// The tenant's score string sets both the stars and the label, e.g. "4.5" gives 4.5
			// stars.
			pingfenbar.setRating(Float.parseFloat(jobDetailBean.tenant.score));
			pingfenzhi.setText(jobDetailBean.tenant.score);
			// Salary and distance come from the list-item jobBean, not from the detail.
			jobpaycount.setText(jobBean.salary+"/"+jobBean.salaryUnit);
			distance.setText(jobBean.distanceName);
			payoffway.setText(jobDetailBean.paymentMethod);//付款方式
			serial_work.setText(jobDetailBean.require);
			// Any contact value other than the two enum names leaves the contact row untouched.
			if (jobDetailBean.contact.equals(Contact.employeeActively+"")) {//请务必主动联系企业
				((TextView)findViewById(R.id.contactway)).setText("请务必主动联系企业");
				View contactview = findViewById(R.id.ll_contact);
				contactview.setVisibility(View.VISIBLE);
			}else if (jobDetailBean.contact.equals(Contact.employerActively+"")) {//企业会主动联系学生
				((TextView)findViewById(R.id.contactway)).setText("企业会主动联系学生");
				View contactview = findViewById(R.id.ll_contact);
				contactview.setVisibility(View.VISIBLE);
			}
			tjLayout = (RelativeLayout) findViewById(R.id.tjLayout);
			if (jobDetailBean.recommendMemberInfo!=null) {
				tjLayout.setVisibility(View.VISIBLE);
				TextView tvRecommendName = (TextView) findViewById(R.id.tvRecommendName);
				tvRecommendName.setText("推荐人："+jobDetailBean.recommendMemberInfo.getRecommendMemberName());
				
				tvFlower = (TextView) findViewById(R.id.tvFlower);
				tvFlower.setText(""+jobDetailBean.recommendMemberInfo.getFlowerNum());
				
				TextView tvSchool = (TextView) findViewById(R.id.tvSchool);
				tvSchool.setText("学校："+jobDetailBean.recommendMemberInfo.getRecommendMemberUniversity());
				
				TextView tvmobile = (TextView) findViewById(R.id.tvPhone);
				tvmobile.setText("手机号："+jobDetailBean.recommendMemberInfo.getRecommendMemberMobile());
				
			}
			
			TextView tvJobType = (TextView) findViewById(R.id.jobType);
			tvJobType.setText(jobDetailBean.jobType.getName());
			// Four cases: full and signed up disables the button and shows the phone; full only
			// disables it. Signed up only shows the phone but keeps the button enabled, so apply()
			// answers a tap with the duplicate toast. Open and not signed up changes nothing.
			if(jobDetailBean.insufficiency == 0 && signUp == 1){
				//已报名，已报满
				btn_apply.setEnabled(false);
				telephone =jobDetailBean.phone;
				((TextView)findViewById(R.id.comphone)).setText(telephone);
				((TextView)findViewById(R.id.comphone)).setCompoundDrawables(null, null, img_right, null);
				View view = ((View)findViewById(R.id.ll_phone));
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(this);
				tvMsg.setText("已报满(已报名)");
				btn_apply.setBackgroundColor(getResources().getColor(R.color.enroll));
			}else if(jobDetailBean.insufficiency == 0 && signUp !=1){
				//已报满
				btn_apply.setEnabled(false);
				tvMsg.setText("已报满");
				btn_apply.setBackgroundColor(getResources().getColor(R.color.enroll));
			}else if(jobDetailBean.insufficiency != 0 && signUp == 1){
				//已报名
				telephone =jobDetailBean.phone;
				((TextView)findViewById(R.id.comphone)).setText(telephone);
				((TextView)findViewById(R.id.comphone)).setCompoundDrawables(null, null, img_right, null);
				View view = ((View)findViewById(R.id.ll_phone));
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(this);
				tvMsg.setText("已报名");
				btn_apply.setBackgroundColor(getResources().getColor(R.color.enroll));
			}
			// The help-group button works only after this user has signed up.
			if(signUp==1){
				btn_help.setEnabled(true);
				btn_help.setBackground(getResources().getDrawable(R.drawable.btn_red_new));
			}else{
				btn_help.setEnabled(false);
				btn_help.setBackgroundColor(getResources().getColor(R.color.enroll));
			}
			tvDetail.setText(jobDetailBean.mediationRemind);

			TextView tvInsType = (TextView) findViewById(R.id.InsType);
			// The ensure amount is put into the label; for example, 10 gives "保障额度为10万".
			String amount = jobDetailBean.insuranceType.getEnsureAmount() + "";
			String insTypeTtl = String.format("保障额度为%s万", amount);
			tvInsType.setText(insTypeTtl);
		}
	}

	/**
	 * 送花
	 * @param view
	 */
	public void flowers(View view) {
		// Posts task 5005 for this job through uiHandler; nothing is sent when jobBean is null.
		if(jobBean != null){
			try {
				HttpTask httpTask =(HttpTask) TaskFactory.getInstance(this).produceNetTask(5005,
						uiHandler);
				httpTask.addParam("jobId", ""+jobBean.id);
				httpTask.setSingleTaskFlag(false);
				SortNetWork.addNetTask(httpTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/*
	 * 取得2个日期之间 的天数
	 */
	public static int GetDateMargin(Date beginDate, Date endDate) {
		// Milliseconds between the dates are integer-divided down to whole days, so 3 days 5 hours
		// gives 3, and an end before the begin gives a negative count.
		long lngRet = endDate.getTime() - beginDate.getTime();
		lngRet = lngRet / 1000 / 60 / 60 / 24;
		return (Integer.parseInt(String.valueOf(lngRet)));
	}
	
	/**
	 * Rewrites "yyyy-MM-dd" as "yyyy.MM.dd" and leaves dateFormat on the dotted pattern.
	 */
	private CharSequence formatDate(String createDate){
		Date date = null;
		try {
			dateFormat.applyPattern("yyyy-MM-dd");
			date = dateFormat.parse(createDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dateFormat.applyPattern("yyyy.MM.dd");
		return dateFormat.format(date);
	}
	

	private void call(final String telephone){
		// The first call builds and shows the dialog; the second block then sees it showing and
		// does nothing. Later calls reuse the dialog and only update the number text.
		if(callDialog == null){
			callDialog = new Dialog(Act_JobInfo.this, R.style.MyDialog);
			View root = (LayoutInflater.from(Act_JobInfo.this)).inflate(R.layout.pop_call, null);
			
			dialogText = (TextView)root.findViewById(R.id.tv_phone_num);
			root.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callDialog.dismiss();
				}
			});
			
			root.findViewById(R.id.btn_call).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callDialog.dismiss();
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					intent =new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telephone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
					 startActivity(intent);
				}
			});
			root.findViewById(R.id.top_view).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callDialog.dismiss();
				}
			});
			callDialog.setContentView(root);
			Window dialogWindow = callDialog.getWindow();
			LayoutParams lp = dialogWindow.getAttributes();
			lp.width = SystemUtil.getScreenWidth(Act_JobInfo.this);
			dialogWindow.setAttributes(lp);
			callDialog.setCanceledOnTouchOutside(true);
			dialogWindow.setWindowAnimations(R.style.popwin_anim_style);
			dialogText.setText(telephone);
			callDialog.show();
		}
		if(callDialog != null && !callDialog.isShowing()){
			dialogText.setText(telephone);
			callDialog.show();
		}
	}
	/**
	 * 
	 * 重新登录提示框
	 */
	private void reLoginDialog(String alert){
		// The re-login button clears the "islogin" flag, then calls the application's exit(),
		// finishes this screen and opens Act_Login.
		final Dialog alertDialog = new Dialog(Act_JobInfo.this, R.style.dialog4style);
		View rootView = LayoutInflater.from(Act_JobInfo.this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);	
		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				getSharedPreferences("spfconfig", MODE_PRIVATE).edit()
				.putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_JobInfo.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog 
		alertDialog.setContentView(rootView);
		//获得window窗口
		Window dialogWindow = alertDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(Act_JobInfo.this) * 0.9); // 设置宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	/**
	 * 
	 * 选择工作时间弹出框
	 */
	private CalendarCard calendarCard;
	/**
	 * The date dialog is built on the first selDate and reused, so the calendar range comes from
	 * the detail held at that first build.
	 */
	private Dialog dialog;
	/**
	 * The calendar ends one day after the job's end date and starts at the later of the job's
	 * begin and now; for example, a job that began yesterday starts today. btn_sure is routed to
	 * onClick.
	 */
	public void selDate() {
		if (dialog != null) {
			dialog.show();
		} else {
			dialog = new Dialog(Act_JobInfo.this, R.style.MyDialog);
			dialog.setCanceledOnTouchOutside(true);
			View customCalendar = View.inflate(Act_JobInfo.this, R.layout.dialog_calendar, null);
			calendarCard = (CalendarCard) customCalendar.findViewById(R.id.calendarCard);
			calendarCard.setMode(2);
			dateFormat.applyPattern("yyyy-MM-dd");
			Date endDate = null;
			Date beginDate = null;
			try {
				endDate = dateFormat.parse(jobDetailBean.endDate);
				beginDate = dateFormat.parse(jobDetailBean.beginDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar c = Calendar.getInstance();
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(endDate);
			c1.add(Calendar.DAY_OF_MONTH, 1);
			c2.setTime(beginDate);
			calendarCard.setEndDate(c1);
			if(c2.after(c)){
				calendarCard.setStartDate(c2);//开始结束时间
			}else{
				calendarCard.setStartDate(c);
			}
			View close_calendar = (View) customCalendar.findViewById(R.id.close_calendar);
			close_calendar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			customCalendar.findViewById(R.id.btn_sure).setOnClickListener(this);
			dialog.setContentView(customCalendar);
			Window window = dialog.getWindow();
			LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			window.setGravity(Gravity.BOTTOM);
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.popwin_anim_style);
			dialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dialogs still showing when the activity is destroyed would leak their windows, so both
		// loading dialogs are dismissed here.
		super.onDestroy();
		if(submitDialog!=null && submitDialog.isShowing()){
			submitDialog.dismiss();
		}
		if(loadDialog!=null && loadDialog.isShowing()){
			loadDialog.dismiss();
		}
	}
}
