/*
 * Shows one work-station booking whose fields arrive in the launching Intent's extras. onCreate
 * rebuilds a StationBean from those extras, computes the distance, and fills the job views, then
 * wires the title bar, the calendar fragment and the buttons. Each onResume asks task 6010 for the
 * job's comments, and comHandler turns the reply into the reply list. getJobDetail queues task 131
 * to reload the station by id; uiHandler re-renders the job through refreshUI or opens a relogin
 * dialog. Two call dialogs dial either the number ProtocolNet puts into a text view or the job's
 * own telephone.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.adapter.ReplyAdapter;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragmentActivity;
import com.garlerel.employee.bean.HelpReplyBean;
import com.garlerel.employee.bean.JobDetailBean;
import com.garlerel.employee.bean.ServantBean;
import com.garlerel.employee.bean.StationBean;
import com.garlerel.employee.fragment.Frag_JobDate;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.ProtocolNet;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.CustomScrollView;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.JSONHelper;
import com.garlerel.sortnetwork.util.Logger;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the top-right button, the evaluation-count text and the phone row
 * all route to onClick.
 */
public class Act_JobInfoDetail extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * The job being shown. initData sets it from the station extras, and a successful task 131
	 * replaces it; refreshUI, getComments, onClick and the map button read it.
	 */
	private JobDetailBean jobDetailBean = null;
	/**
	 * Built by call(String) on first use and then reused; the no-argument call() builds its own
	 * local dialog instead.
	 */
	private Dialog callDialog;
	private TextView callTextView;
	private TextView dialogText;
	/**
	 * Holds the last dial Intent created by either call dialog.
	 */
	private Intent intent=null;
	/**
	 * Read from the extras: 0 hides the top-right button, 1 and 2 show it.
	 */
	private int index;
	/**
	 * The "spfconfig" preferences, where the stored MyLocationX and MyLocationY strings are read.
	 */
	private SharedPreferences spf;

	private ListView lv_reply;
	private TextView tv_replyCount;
	ReplyAdapter replyAdapter;
	/**
	 * Cleared and refilled on each successful comment reply, then handed to a new ReplyAdapter.
	 */
	private ArrayList<HelpReplyBean> dataList =new ArrayList<HelpReplyBean>();
	private LinearLayout ll_reply;

	/**
	 * Shown while a request runs and dismissed when its completion or error code arrives.
	 */
	private LoadDataDialog loadDialog;
    private TextView title;
    /**
     * Built from the extras in initData; its fixStationDays feed the calendar fragment and its id
     * keys task 131.
     */
    private StationBean station;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spf = getSharedPreferences("spfconfig", 0);
		loadDialog = new LoadDataDialog(this);
		// The layout must be set before initData, because initData's refreshUI looks up views by
		// id.
		setContentView(R.layout.act_jobinfo);
		// initData must run before initView: showCalendar reads station.fixStationDays and the
		// index switch reads index, and initData sets both.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

        //获得站点
        station = new StationBean();
        station.fixStationDays = bundle.getParcelableArrayList("fixStationDays");
        station.id = bundle.getLong("id");
        station.createDate = bundle.getString("createDate");
        // The settleAmount extra must be a decimal string such as "120.00"; a missing or
        // non-numeric value makes the BigDecimal constructor throw during onCreate.
        station.settleAmount = new BigDecimal(bundle.getString("settleAmount"));
        station.status = bundle.getString("status");
        station.job = (JobDetailBean) bundle.getSerializable("job");
        station.servant = (ServantBean) bundle.getSerializable("servant");

        // getInt returns 0 when no index extra is present, which hides the top-right button.
        index = bundle.getInt("index");
        if (station !=null){
            jobDetailBean = station.job;
            // getDistance runs before refreshUI so that distanceName is already on the bean when
            // the distance text is set.
            getDistance();
            refreshUI();
        }

	}

	/**
	 * 初始化视图控件
	 */
	private CustomScrollView scrollview;
	/**
	 * Sets the title and caches the reply and scroll views. It hides the apply and help buttons,
	 * adds the calendar, and then picks the top-right button's visibility from index.
	 */
	private void initView(){
		initTitle("职位信息");
		lv_reply=(ListView)findViewById(R.id.lv_reply);
		tv_replyCount=(TextView)findViewById(R.id.tv_replyCount);
		ll_reply=(LinearLayout)findViewById(R.id.ll_reply);
		// Assigned before showCalendar so that the calendar's touch listener finds the scroll view
		// to lock.
		scrollview =(CustomScrollView)findViewById(R.id.scrollview);

		Button top_right=(Button)findViewById(R.id.btn_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(this);
		findViewById(R.id.pingjianum).setOnClickListener(this);
		findViewById(R.id.btn_apply).setVisibility(View.GONE);
		findViewById(R.id.btn_help).setVisibility(View.GONE);
		top_right.setOnClickListener(this);


		//显示日期
		showCalendar();

		// Any index other than 0, 1 or 2 leaves the button visible, as set above.
		switch (index) {
		case 0:

			top_right.setVisibility(View.GONE);

			break;
		case 1:

			top_right.setVisibility(View.VISIBLE);
			break;
		case 2:

			top_right.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Comments are fetched on every resume, so returning from another screen reloads them.
		getComments();
	}
	/**
	 * 获取评论信息
	 */
	private void getComments(){
		try {

			// Asks for page 1 with a page size of 5 for this job; the progress and result messages
			// go to comHandler.
			HttpTask getCommentsTask=(HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(6010, comHandler);
			getCommentsTask.addParam("pageNumber","1");
			getCommentsTask.addParam("pageSize","5");
			getCommentsTask.addParam("jobId",jobDetailBean.id+"");
			getCommentsTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(getCommentsTask);
		} catch (Exception e) {
			// A failure while building or queuing the task is only printed, and the reply section
			// keeps whatever it showed.
			e.printStackTrace();
		}
	}
	/**
	 * Dispatches on msg.arg1. 100 shows the loading dialog; 700 hides it and shows the task-error
	 * toast; 500 hides it and treats arg2 == 1 as success, while any other arg2 shows msg.obj as a
	 * toast.
	 */
	UiHandler comHandler=new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			switch (msg.arg1) {
				case 100:
					if (loadDialog!=null&&!loadDialog.isShowing()) {
						loadDialog.show();
					}
					break;
				case 700:
					if (loadDialog!=null&&loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					ProjectUtil.showTextToast(Act_JobInfoDetail.this, R.string.taskerror);
					break;
				case 500:
					if (loadDialog!=null&&loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					if (msg.arg2==1) {
						// Cleared first so a new reply never stacks onto the rows of the previous
						// one.
						dataList.clear();
						String result=msg.obj.toString();
						Log.e("result",result);

							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
								// The reply count decides the section: 0 hides it, and a positive
								// count shows it with the count and the parsed replies. A missing
								// "reply" key throws JSONException, which the catch below only
								// prints.
								int replyCount=jsonObject.getInt("reply");
								if(replyCount==0){
									ll_reply.setVisibility(View.GONE);
								}else if(replyCount>0){
									ll_reply.setVisibility(View.VISIBLE);
									tv_replyCount.setText(replyCount+"");
									String replysJson = jsonObject.getString("replys");
									Gson gson = new Gson();
									// Gson needs the TypeToken subclass to keep the
									// ArrayList<HelpReplyBean> element type at runtime.
									ArrayList<HelpReplyBean> list =gson.fromJson(replysJson, new TypeToken<ArrayList<HelpReplyBean>>() {}.getType());
									dataList.addAll(list);
									// A new adapter is set each time rather than notifying the old
									// one.
									refreshReply();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

					}else {
						ProjectUtil.showTextToast(Act_JobInfoDetail.this, msg.obj.toString());
					}
					break;

				default:
					break;
			}
		};
	};


	private void refreshReply() {
		replyAdapter = new ReplyAdapter(this, dataList);
		lv_reply.setAdapter(replyAdapter);
	}


	/**
	 * Adds a Frag_JobDate built from the station's fixed days, tagged with its class's simple
	 * name, into the calendar container.
	 */
	private void showCalendar() {
		FrameLayout calendar = (FrameLayout)findViewById(R.id.calendar_contain);
		calendar.setVisibility(View.VISIBLE);
		Frag_JobDate frag_JobDate = new Frag_JobDate(false, false,station.fixStationDays);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.calendar_contain, frag_JobDate, Frag_JobDate.class.getSimpleName());
		fragmentTransaction.commit();


		// Touching the calendar locks the outer CustomScrollView on ACTION_DOWN and releases it on
		// ACTION_UP, so a drag inside the calendar doesn't scroll the page.
		calendar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//禁止Scrollview滑动
					if (scrollview != null) {
						scrollview.setScroll(false);
					}
					break;
				case MotionEvent.ACTION_UP:
					//释放Scrollview滑动
					if (scrollview != null) {
						scrollview.setScroll(true);
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the container's own touch
				// handling still runs.
				return false;
			}
		});
	}
	/**
	 * btn_right opens the complaint-number dialog, ll_phone dials the job's telephone, and
	 * pingjianum opens Act_CompanyEstimate with the station's job.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			call();
			break;
		case R.id.ll_phone:
			// ll_phone only gets this listener inside refreshUI.
			call(jobDetailBean.telephone);
			break;
		case R.id.pingjianum:
			Intent intent=new Intent(this, Act_CompanyEstimate.class);
			intent.putExtra("jobDetailBean", station.job);
			startActivity(intent);
			break;
		default:
			break;
		}
	}



	/** 
	 * 初始化头部 标题 含返回 ，没有右侧按钮
	 * @param titleText
	 */
	public void initTitle(String titleText) {
		// A null title is shown as empty text.
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(titleText==null?"":titleText);
		// 初始化返回 键
		initBackButton();
	}

	/**
	 * 初始化返回键 
	 */
	public void initBackButton() {
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化百度地图功能
	 */
	public void initBaiduMap(){
		// Registered by refreshUI only when the job has a non-empty address; it passes the job
		// location's x and y to Act_MapView.
		findViewById(R.id.requestLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(), Act_MapView.class);
				intent.putExtra("locationX", jobDetailBean.location.x);
				intent.putExtra("locationY", jobDetailBean.location.y);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 访问网络端获得工作详细信息
	 */
	
	public void getJobDetail() {
		try {
			// The dialog is shown before queuing. The catch hides it again if building the task
			// throws, since no handler message would then arrive to do so.
			loadDialog.show();
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(131, uiHandler);
			httpTask.addParam("stationId", station.id+"");
			// Uses the same stored strings as getDistance, and sends an empty string when none is
			// stored.
			httpTask.addParam("latitude", spf.getString("MyLocationX", ""));
			httpTask.addParam("longitude", spf.getString("MyLocationY", ""));
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on msg.arg1: 600 and 700 hide the loading dialog, and 700 also toasts. On 500,
	 * arg2 picks the path: 1 is success; 3 and 4 show the server text only if it contains Chinese,
	 * otherwise a generic failure text; 5 opens the relogin dialog; any other value toasts the
	 * generic failure.
	 */
	UiHandler uiHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped, so no dialog or
			// toast is touched on a closing screen.
			if (Act_JobInfoDetail.this == null
					|| Act_JobInfoDetail.this.isFinishing())
				return;
			switch (msg.arg1) {
			case 600:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				break;
			case 700:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_JobInfoDetail.this, R.string.taskerror);
				break;
			case 500:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
                    // msg.what carries the task code; only 131 is handled.
                    switch (msg.what){
                        case 131:
							String jobResult = "";
							try {
								jobResult = new JSONObject(result).getString("station");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// An empty jobResult means the "station" key was missing or the JSON
							// failed to parse, and the screen keeps its current data.
							if(!"".equals(jobResult)){
								// This local station shadows the field, so only jobDetailBean is
								// replaced and the field's id and days stay as they were passed
								// in.
								StationBean station = JSONHelper.parseObject(jobResult, StationBean.class);
								jobDetailBean = station.job;
								// getDistance isn't rerun here, so the distance shown is whatever
								// distanceName the parsed job carries.
								refreshUI();
							}else{
								Logger.e("----------test--------\n", "dateList is null");
							}
                            break;
                    }
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_JobInfoDetail.this,
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_JobInfoDetail.this, "数据请求失败");
					}
				}  else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_JobInfoDetail.this,
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_JobInfoDetail.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_JobInfoDetail.this, "数据请求失败");
					Logger.i("lzrtest", "职位信息：" + msg.obj.toString());
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 刷新界面数据
	 */
	private void refreshUI() {	
		// Every view is looked up and rewritten on each call, so it can run again after task 131
		// replaces the bean.
		if (jobDetailBean != null) {
			title=(TextView)findViewById(R.id.job_info_title);
			TextView job_time = (TextView)findViewById(R.id.job_time);
			TextView job_company=(TextView)findViewById(R.id.job_company);
			ImageView bao=(ImageView)findViewById(R.id.bao);
			ImageView zheng=(ImageView)findViewById(R.id.zheng);
			ImageView jian=(ImageView)findViewById(R.id.jian);
			RatingBar pingfenbar=(RatingBar)findViewById(R.id.pingfenbar);
			TextView pingfenzhi=(TextView)findViewById(R.id.pingfenzhi);
			TextView pingjianum=(TextView)findViewById(R.id.pingjianum);
			TextView zhiwei=(TextView)findViewById(R.id.zhiwei);
			TextView jobdatefrom = (TextView)findViewById(R.id.jobdatefrom);
			TextView jobdateto = (TextView)findViewById(R.id.jobdateto);
			TextView jobtime = (TextView)findViewById(R.id.jobtime);
			View demand_linear =findViewById(R.id.demand_linear);
			// The demand row is shown only for continuous jobs.
			demand_linear.setVisibility(jobDetailBean.continous ? View.VISIBLE : View.GONE);
			TextView serial_work = (TextView)findViewById(R.id.serial_work);
			TextView neednum = (TextView)findViewById(R.id.neednum);
			TextView gender = (TextView)findViewById(R.id.act_emjobsex);
			TextView jobpaycount = (TextView)findViewById(R.id.jobpaycount);
			TextView payoffway = (TextView)findViewById(R.id.payoffway);
			TextView jobContent= (TextView) findViewById(R.id.jobContent);
			TextView distance = (TextView) findViewById(R.id.distance);
			TextView contactway = (TextView) findViewById(R.id.contactway);
			title.setText(jobDetailBean.title);
			job_time.setText(formatDate(jobDetailBean.createDate));
			jobdatefrom.setText(jobDetailBean.beginDate);
			jobdateto.setText(jobDetailBean.endDate);
			
			//任务时间、性别、人数及任务内容
			neednum.setText(jobDetailBean.numbers+"人");
			// Gender is matched exactly against "male" and "female"; null or any other value shows
			// the no-preference text.
			if("male".equals(jobDetailBean.gender)){
				gender.setText("男");
			}else if("female".equals(jobDetailBean.gender)){
				gender.setText("女");
			}else{
				gender.setText("不限");
			}
			jobContent.setText(jobDetailBean.memo);

			// The address text and the map button are set only when an address is present;
			// otherwise the layout's defaults remain.
			if(jobDetailBean.address != null && jobDetailBean.address.length() >0){
				TextView jobaddress = (TextView)findViewById(R.id.jobaddress);
				jobaddress.setText(jobDetailBean.address);
				initBaiduMap();
			}
			jobtime.setText(jobDetailBean.timeArea);
			// tenant, jobCategory, contact, jobType and insuranceType are dereferenced without
			// checks, so the bean must carry all of them.
			job_company.setText(jobDetailBean.tenant.name);
			
			// Each badge shows only for the value 1; 0 or any other value hides it.
			if(jobDetailBean.insurance == 1){
				bao.setVisibility(View.VISIBLE);
			}else{
				bao.setVisibility(View.GONE);
			}
			
			if(jobDetailBean.tenant.certification == 1){
				zheng.setVisibility(View.VISIBLE);
			}else{
				zheng.setVisibility(View.GONE);
			}
			
			if(jobDetailBean.bidding == 1){
				jian.setVisibility(View.VISIBLE);
			}else{
				jian.setVisibility(View.GONE);
			}
			// The evaluation count gets a suffix, e.g. 12 gives "12人评价过>". Below, tenant.score
			// must be a float string: "4.5" fills 4.5 stars and is also shown unchanged as text.
			pingjianum.setText(jobDetailBean.tenant.evaluations+"人评价过>");
			zhiwei.setText(jobDetailBean.jobCategory.name);
			//设置评分星级
			pingfenbar.setRating(Float.parseFloat(jobDetailBean.tenant.score));
			//设置评分分值
			pingfenzhi.setText(jobDetailBean.tenant.score);
			
			jobpaycount.setText(jobDetailBean.salaryMemo);
			payoffway.setText(jobDetailBean.paymentMethod);
			serial_work.setText(jobDetailBean.require);
			distance.setText(jobDetailBean.distanceName);

            // contact is compared with the enum constant names, e.g. "employeeActively"; any other
            // value leaves the contact text untouched.
            if(jobDetailBean.contact.equals(Contact.employeeActively+"")) {
                contactway.setText("学生主动联系企业");
            } else if(jobDetailBean.contact.equals(Contact.employerActively+"")) {
                contactway.setText("企业会主动联系学生");
            }

			View ll_phone = findViewById(R.id.ll_phone);
			TextView comphone = (TextView)findViewById(R.id.comphone);
			comphone.setText(jobDetailBean.telephone);
			// The phone row is made visible and clickable here whatever telephone holds.
			ll_phone.setVisibility(View.VISIBLE);
			ll_phone.setOnClickListener(this);
			
			TextView tvDetail = (TextView)findViewById(R.id.tvDetail);
			tvDetail.setText(jobDetailBean.mediationRemind);
			
			TextView tvJobType = (TextView)findViewById(R.id.jobType);
			tvJobType.setText(jobDetailBean.jobType.getName());
			
			TextView tvInsType = (TextView)findViewById(R.id.InsType);
			// The ensure amount is placed before the 万 unit, e.g. 50 becomes 保障额度为50万.
			tvInsType.setText(String.format("保障额度为%s万", jobDetailBean.insuranceType.getEnsureAmount()+""));
		}
	}

	/**
	 * Reads createDate with the yyyy-MM-dd pattern and writes it back as yyyy.MM.dd, so the
	 * hyphens become dots. Any text after the date, such as a time, is ignored, because parse
	 * reads only a matching prefix.
	 */
	private CharSequence formatDate(String createDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(createDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The same formatter is switched to the output pattern instead of creating a second one.
		sdf.applyPattern("yyyy.MM.dd");
		return sdf.format(date);
	}

	/**
	 * 拨打电话
	 */
	private void call() {

		// A new dialog is built on every call, unlike call(String), which reuses the field.
		final Dialog callDialog = new Dialog(this, R.style.MyDialog);
		View root = LayoutInflater.from(this).inflate(R.layout.pop_call, null);
		callTextView = (TextView) root.findViewById(R.id.tv_phone_num);
		// ProtocolNet is handed the number view under the key "complaintCall", and the call button
		// reads the number back from that view.
		new ProtocolNet(this, callTextView, "complaintCall");	//获取投诉电话
		root.findViewById(R.id.img_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callDialog.dismiss();
					}
				});
		root.findViewById(R.id.btn_call).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phoneNumber = callTextView.getText().toString()
								.trim();
						// Dialing is skipped while the text is empty or reads 暂无, so a tap then
						// does nothing.
						if (phoneNumber != null && phoneNumber.length() > 0
								&& !phoneNumber.equals("暂无")) {
							callDialog.dismiss();
							// ACTION_DIAL opens the dialer with the number filled in; it does not
							// place the call itself.
							intent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse("tel:"+phoneNumber));
							//系统默认的action，用来打开默认的电话界面
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							//开启一个新的activity，并压入堆栈
							startActivity(intent);
						}
					}
				});

		root.findViewById(R.id.top_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callDialog.dismiss();
					}
				});
		callDialog.setContentView(root);
		Window dialogWindow = callDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog spans the full screen width.
		lp.width =SystemUtil.getScreenWidth(this); // 设置宽度
		dialogWindow.setAttributes(lp);
		callDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.popwin_anim_style); // 添加动画
		callDialog.show();
	}



	/**
	 * 拨打电话
	 */
	private void call(final String telephone) {

		
		// The dialog is built once. Its dial listener keeps the telephone from this first call, so
		// later calls only change the displayed text.
		if (callDialog == null) {
			callDialog = new Dialog(this, R.style.MyDialog);
			View root = LayoutInflater.from(this)
					.inflate(R.layout.pop_call, null);
			dialogText = (TextView) root.findViewById(R.id.tv_phone_num);
			root.findViewById(R.id.img_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callDialog.dismiss();
						}
					});
			root.findViewById(R.id.btn_call).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callDialog.dismiss();
							intent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse("tel:"+telephone));
							//系统默认的action，用来打开默认的电话界面
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							//开启一个新的activity，并压入堆栈
							startActivity(intent);
						}
					});

			root.findViewById(R.id.top_view).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callDialog.dismiss();
						}
					});
			callDialog.setContentView(root);
			Window dialogWindow = callDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width =SystemUtil.getScreenWidth(this); // 设置宽度
			dialogWindow.setAttributes(lp);
			callDialog.setCanceledOnTouchOutside(true);
			dialogWindow.setWindowAnimations(R.style.popwin_anim_style); // 添加动画
			//设置显示的电话
			dialogText.setText(telephone);
			callDialog.show();
		}
		// Reshows the existing dialog with the given number when it is hidden. Right after the
		// first build the dialog is already showing, so this step is skipped.
		if (callDialog!=null&&!callDialog.isShowing()) {
			//设置显示的电话
			dialogText.setText(telephone);
			callDialog.show();
		}
	}
	
	/**
	 * Asks the user to sign in again. Cancel only closes the dialog; confirm clears the islogin
	 * flag, calls the application's exit, finishes this screen and opens Act_Login.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit,
				null);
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
				getSharedPreferences("spfconfig", 0).edit()
						.putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_JobInfoDetail.this,
						Act_Login.class);
				startActivity(intent);
			}
		});
		// Touches outside the dialog don't dismiss it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);

		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 90% of the screen width, e.g. 1080 pixels gives 972.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}


	private void getDistance() {
		// Nothing is computed until both location strings have been stored. The stored X and Y go
		// first, then the job's location.y before its location.x.
		String myX = spf.getString("MyLocationX", "");
		String myY = spf.getString("MyLocationY", "");
		if (myX.length() == 0 || myY.length() == 0) {
			// With either value missing, distanceName keeps whatever the bean already carried.
			return;
		}
		// The string from gps2m is stored on the bean for refreshUI to show; Double.parseDouble
		// throws if a stored value isn't numeric.
		String distance = ProjectUtil.gps2m(Double.parseDouble(myX),Double.parseDouble(myY),jobDetailBean.location.y,jobDetailBean.location.x);
		jobDetailBean.distanceName = distance;
	}

	/**
	 * Only the constant names are used, as the strings that refreshUI compares with
	 * jobDetailBean.contact.
	 */
	public enum Contact{
		employeeActively,		//学生主动联系企业
		employerActively	//企业主动联系学生
	}


}
