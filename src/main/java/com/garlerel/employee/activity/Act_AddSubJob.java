/*
 * Screen for loading, showing, editing, submitting and cancelling a part-time job subscription.
 * onCreate builds the views and requests the saved subscription (task 6015), and getHandler parses
 * the reply into bean and three SelectBean lists, rebuilds the comma-joined id strings, then calls
 * refreshUI to show everything read-only. The picker rows open selection screens with request
 * codes 101–104, and onActivityResult stores the returned id and label. bt_sure sends the
 * non-empty fields as task 6014, and uiHandler then sets the "isSubJob" preference and reloads.
 * bt_cancle asks for confirmation, then sends task 6016 with subscribeId, and cancleHandler clears
 * the flag and empties the form.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.SelectBean;
import com.garlerel.employee.bean.SubscribeBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅兼职
 */
public class Act_AddSubJob extends BaseActivity implements OnClickListener {
	private ImageView iv_right;
	private RelativeLayout rl_area; // 期望区域
	private RelativeLayout rl_job; // 岗位类别
	private RelativeLayout rl_type; // 岗位类型
	private RelativeLayout rl_gender; // 性别要求
	private Button bt_sure; // 上传
	private Button bt_cancle; // 取消
	private TextView tv_area;
	private TextView tv_job;
	private TextView tv_type;
	private TextView tv_gender;
	private EditText et_day; // 期望日工资标准
	private EditText et_hour; // 期望时薪标准

	/**
	 * Comma-joined id strings that become request parameters. An empty string means "not chosen",
	 * and UploadData leaves that parameter out.
	 */
	private String mAreas = ""; // 区域
	private String mJobCategorys = ""; // 岗位类别
	private String mJobTypes = ""; // 岗位类型
	private String mGender = ""; // 性别
	/**
	 * Filled from the two salary inputs only when bt_sure is pressed, so typing alone does not
	 * change them.
	 */
	private String mDaySalary = ""; // 天工资
	private String mHourSalary = ""; // 小时工资

	/**
	 * Replaced by getHandler after a successful load. refreshUI reads gender, salaries and id from
	 * it.
	 */
	private SubscribeBean bean = new SubscribeBean(); // 获取自己订阅的内容
	/**
	 * Id/name pairs parsed from the load reply. refreshUI joins their names for the labels, and
	 * getHandler joins their ids into mAreas, mJobCategorys and mJobTypes.
	 */
	private ArrayList<SelectBean> areaList = new ArrayList<SelectBean>(); // 期望区域
	private ArrayList<SelectBean> jobList = new ArrayList<SelectBean>(); // 岗位类别
	private ArrayList<SelectBean> typeList = new ArrayList<SelectBean>(); // 岗位类型
	/**
	 * Copied from bean.id in refreshUI and sent by cancleSub. It keeps the long default 0 until a
	 * subscription has been loaded.
	 */
	private long subscribeId; // 订阅id
	/**
	 * Shown and dismissed by uiHandler during submission, while loadDataDialog serves getHandler
	 * during loading.
	 */
	private LoadDataDialog uploadDataDialog;// 加载等待
	private LoadDataDialog loadDataDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_addsubjob);
		// The views and dialogs must exist before getSubscribe runs, because its reply calls
		// refreshUI and toggles loadDataDialog.
		initView();
		// 获取自己订阅的内容
		getSubscribe();
	}

	private void initView() {
		initTitle("订阅兼职");
		// 数据显示加载框
		uploadDataDialog = new LoadDataDialog(this, "数据上传中...");
		loadDataDialog = new LoadDataDialog(this);

		// The help icon slot is reused as an edit button: clicking it calls editUI to unlock a
		// loaded subscription.
		iv_right = (ImageView) findViewById(R.id.img_help);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.sub);

		// 初始化控件
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_job = (RelativeLayout) findViewById(R.id.rl_job);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		et_day = (EditText) findViewById(R.id.et_day);
		et_hour = (EditText) findViewById(R.id.et_hour);
		iv_right.setOnClickListener(this);
		// 添加监听事件
		rl_area.setOnClickListener(this);
		rl_job.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		bt_sure.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
	}

	/**
	 * 获取自己订阅的内容
	 */
	public void getSubscribe() {
		/** 设置请求参数 **/
		HttpTask getDataTask;
		try {
			// Task 6015 carries no parameters, and its progress and result messages go to
			// getHandler. If creating or queueing the task throws, the stack trace is only printed
			// and nothing is shown.
			getDataTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(6015,getHandler);
			getDataTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(getDataTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新界面
	 */
	public void refreshUI() {
		// Locks every input so a loaded subscription is view-only until editUI or resetUI unlocks
		// it.
		rl_area.setEnabled(false);
		rl_job.setEnabled(false);
		rl_type.setEnabled(false);
		rl_gender.setEnabled(false);
		et_day.setEnabled(false);
		et_hour.setEnabled(false);

		if (null != areaList && areaList.size() > 0) {
			// Each name is followed by a comma and the last character is then dropped. For
			// example, names "A" and "B" give "A,B," and then "A,B". The size check matters
			// because an empty buffer would pass length -1 to subSequence.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < areaList.size(); i++) {
				sb.append(areaList.get(i).name + ",");
			}
			tv_area.setText(sb.subSequence(0, sb.length() - 1));
		}

		if (null != jobList && jobList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < jobList.size(); i++) {
				sb.append(jobList.get(i).name + ",");
			}
			tv_job.setText(sb.subSequence(0, sb.length() - 1));
		}

		if (null != typeList && typeList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < typeList.size(); i++) {
				sb.append(typeList.get(i).name + ",");
			}
			tv_type.setText(sb.subSequence(0, sb.length() - 1));
		}

		// "male" shows 男, "female" shows 女, and any other non-null value shows 不限. A null gender
		// leaves the label unchanged.
		if (null != bean.gender) {
			if ("male".equals(bean.gender)) {
				tv_gender.setText("男");
			} else if ("female".equals(bean.gender)) {
				tv_gender.setText("女");
			} else {
				tv_gender.setText("不限");
			}
		}

		// Salaries are written into the inputs only when present, so empty values keep whatever
		// the field already holds.
		if (null != bean.daySalary && !"".equals(bean.daySalary)) {
			et_day.setText(bean.daySalary);
		}

		if (null != bean.hourSalary && !"".equals(bean.hourSalary)) {
			et_hour.setText(bean.hourSalary);
		}

		// In read-only mode only the cancel button is offered. editUI and resetUI swap the two
		// buttons back.
		bt_sure.setVisibility(View.GONE);
		bt_cancle.setVisibility(View.VISIBLE);
		subscribeId = bean.id;

	}

	/**
	 * 重置UI重新填写
	 */
	public void resetUI() {
		// Runs after a successful cancellation. It unlocks the inputs and drops all chosen ids and
		// lists, so the next submission starts from nothing.
		rl_area.setEnabled(true);
		rl_job.setEnabled(true);
		rl_type.setEnabled(true);
		rl_gender.setEnabled(true);
		et_day.setEnabled(true);
		et_hour.setEnabled(true);

		// The salary strings are not cleared here, but bt_sure re-reads them from the now-empty
		// inputs before any upload.
		mAreas = "";
		mJobCategorys = "";
		mJobTypes = "";
		mGender = "";
		areaList = new ArrayList<SelectBean>();
		jobList = new ArrayList<SelectBean>();
		typeList = new ArrayList<SelectBean>();
		tv_area.setText("可多选");
		tv_job.setText("可多选");
		tv_type.setText("可多选");
		tv_gender.setText("可多选");
		et_day.setText("");
		et_hour.setText("");

		bt_sure.setVisibility(View.VISIBLE);
		bt_cancle.setVisibility(View.GONE);
	}

	/**
	 * 编辑UI，重新开放填写
	 */
	public void editUI() {
		// Unlocks the inputs but keeps mAreas, mJobCategorys, mJobTypes and mGender, so fields the
		// user does not touch are sent again unchanged.
		rl_area.setEnabled(true);
		rl_job.setEnabled(true);
		rl_type.setEnabled(true);
		rl_gender.setEnabled(true);
		et_day.setEnabled(true);
		et_hour.setEnabled(true);

		bt_sure.setVisibility(View.VISIBLE);
		bt_cancle.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_area:
			// 点击跳转期望区域
			Intent intent = new Intent(Act_AddSubJob.this, Act_Select.class);
			// The type value 1, 2 or 3 selects which list Act_Select offers, and "select" passes
			// the current comma-joined ids. Request code 101 routes the answer back in
			// onActivityResult.
			intent.putExtra("type", 1); // 类型
			intent.putExtra("select", mAreas);
			startActivityForResult(intent, 101);
			break;

		case R.id.rl_job:
			// 点击跳转岗位类别
			Intent intent1 = new Intent(Act_AddSubJob.this, Act_Select.class);
			intent1.putExtra("type", 2);
			intent1.putExtra("select", mJobCategorys);
			startActivityForResult(intent1, 102);
			break;

		case R.id.rl_type:
			// 点击跳转岗位类型
			Intent intent2 = new Intent(Act_AddSubJob.this, Act_Select.class);
			intent2.putExtra("type", 3);
			intent2.putExtra("select", mJobTypes);
			startActivityForResult(intent2, 103);
			break;

		case R.id.rl_gender:
			// 进入性别选择
			Intent intent3 = new Intent(Act_AddSubJob.this, Act_SelcetGender.class);
			// The gender picker gets no current selection. Its result comes back under request
			// code 104.
			startActivityForResult(intent3, 104);
			break;

		case R.id.bt_sure:
			// 上传订阅的数据
			mDaySalary = "".equals(et_day.getText().toString()) ? "" : et_day.getText().toString();
			mHourSalary = "".equals(et_hour.getText().toString()) ? "" : et_hour.getText().toString();
			// Submission is refused only when all six values are empty; any single chosen field or
			// salary is enough to upload.
			if ("".equals(mAreas) && "".equals(mJobCategorys) && "".equals(mDaySalary) && "".equals(mHourSalary)
					&& "".equals(mJobTypes) && "".equals(mGender)) {
				ProjectUtil.showTextToast(this, "请选择订阅的内容");
				return;
			}
			UploadData();
			break;

		case R.id.bt_cancle:
			// 提醒是否取消订阅
			alert();
			break;

		case R.id.img_help:
			// 进入编辑，重新填写订阅
			editUI();
			break;
		}
	}

	// 提醒是否取消订阅
	private void alert() {
		// The outside touch is disabled, so the dialog closes only through its two buttons. Cancel
		// just dismisses it, and sure runs cancleSub before dismissing.
		final Dialog dialog = new Dialog(Act_AddSubJob.this, R.style.dialog4style);
		LayoutInflater inflater = LayoutInflater.from(Act_AddSubJob.this);
		View view = inflater.inflate(R.layout.dialog_hit, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_content);
		tv.setText("是否取消订阅，取消将接收不到优秀岗位");
		Button btnCancel = (Button) view.findViewById(R.id.cancel);
		btnCancel.setVisibility(View.VISIBLE);
		View line = (View) view.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setText("确定");
		view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleSub();//取消订阅
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog width is 90% of the screen. For example, a 1080 px wide screen gives
		// (int)(1080 * 0.9) = 972 px.
		lp.width = (int) (SystemUtil.getScreenWidth(Act_AddSubJob.this) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 上传订阅的数据
	 */
	private void UploadData() {
		HttpTask httpTask = null;
		try {
			// Replies go to uiHandler. Only non-empty fields become parameters, and each salary is
			// paired with a fixed unit parameter. No subscribeId is sent, and the same task is
			// used for both first submission and edits.
			httpTask = (HttpTask) TaskFactory.getInstance(Act_AddSubJob.this).produceNetTask(6014, uiHandler);
			if (!"".equals(mAreas)) {
				httpTask.addParam("areas", mAreas);
			}
			if (!"".equals(mJobCategorys)) {
				httpTask.addParam("jobCategorys", mJobCategorys);
			}

			if (!"".equals(mDaySalary)) {
				httpTask.addParam("daySalary", mDaySalary);
				httpTask.addParam("daySalaryUnit", "天");
			}
			if (!"".equals(mHourSalary)) {
				httpTask.addParam("hourSalary", mHourSalary);
				httpTask.addParam("hourSalaryUnit", "小时");
			}
			if (!"".equals(mJobTypes)) {
				httpTask.addParam("jobTypes", mJobTypes);
			}
			if (!"".equals(mGender)) {
				httpTask.addParam("gender", mGender);
			}
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消订阅
	 */
	public void cancleSub() {
		/** 设置请求参数 **/
		HttpTask cancleTask;
		try {
			// Replies go to cancleHandler. The long is turned into text by string concatenation,
			// so it sends "0" when nothing was loaded.
			cancleTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(6016, cancleHandler);
			cancleTask.addParam("subscribeId", subscribeId + "");
			SortNetWork.addNetTask(cancleTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of a picker keeps the previous label and id.
		// Every picker returns a display text under "value" and the ids under "id".
		if (resultCode == Act_AddSubJob.RESULT_OK) {
			String id = data.getStringExtra("id");
			String value = data.getStringExtra("value");

			switch (requestCode) {
			case 101: // 选择意向区域
				tv_area.setText(value); // 将返回的数据设置到状态中
				mAreas = id;
				break;
			case 102: // 选择岗位类别
				tv_job.setText(value); // 将返回的数据设置到状态中
				mJobCategorys = id;
				break;

			case 103: // 选择岗位类型
				tv_type.setText(value); // 将返回的数据设置到状态中
				mJobTypes = id;
				break;

			case 104: // 选择性别
				tv_gender.setText(value); // 将返回的数据设置到状态中
				mGender = id;
				break;
			}
		}
	}

	// 数据处理中心
	UiHandler getHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// arg1 gives the task phase: 100 means started, 500 means finished, and 700 means the
			// task failed. Any other value just hides the dialog. Within 500, arg2 is 1 on
			// success, while -1 and 4 carry a message text in msg.obj.
			switch (msg.arg1) {
			case 100:
				if (null != loadDataDialog && !loadDataDialog.isShowing()) {
					loadDataDialog.show();
				}
				break;
			case 500:
				if (null != loadDataDialog && loadDataDialog.isShowing()) {
					loadDataDialog.dismiss();
				}
				if (msg.arg2 == 1) {// 数据获取成功
					String result = msg.obj.toString();
					Log.e("result", result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The text "null" means no subscription exists. The return leaves the form
						// empty and editable, with bt_sure still visible.
						String subscribe = jsonObject.getString("subscribe");
						if ("null".equals(subscribe)) { // 表示没有订阅过
							return;
						}
						bean = JSONHelper.parseObject(subscribe, SubscribeBean.class);
						Gson gs = new Gson();
						// The related top-level array is read only when the bean field is
						// non-empty. getString throws JSONException if the key is absent, which
						// skips refreshUI entirely.
						if (null != bean.areas && bean.areas.length() > 0) {
							String aString = jsonObject.getString("areas");
							if (!"".equals(aString)) {
								areaList = gs.fromJson(aString, new TypeToken<ArrayList<SelectBean>>() {
								}.getType());
							}
							// The ids are rejoined with commas so that resubmitting after editUI
							// sends the same selection. For example, ids 3 and 7 give "3,7".
							if (null != areaList && areaList.size() > 0) {
								StringBuilder sb = new StringBuilder();
								for (SelectBean s : areaList) {
									if (sb.length() == 0) {
										sb.append(s.id);
									} else {
										sb.append(",").append(s.id);
									}
								}
								mAreas = sb.toString();
							}
						}

						if (null != bean.jobCategorys && bean.jobCategorys.length() > 0) {
							String jobCategoryString = jsonObject.getString("jobCategorys");
							if (!"".equals(jobCategoryString)) {
								jobList = gs.fromJson(jobCategoryString, new TypeToken<ArrayList<SelectBean>>() {
								}.getType());
							}

							if (null != jobList && jobList.size() > 0) {
								StringBuilder sb = new StringBuilder();
								for (SelectBean s : jobList) {
									if (sb.length() == 0) {
										sb.append(s.id);
									} else {
										sb.append(",").append(s.id);
									}
								}
								mJobCategorys = sb.toString();
							}
						}

						if (null != bean.jobTypes && bean.jobTypes.length() > 0) {
							String typeString = jsonObject.getString("jobTypes");
							if (!"".equals(typeString)) {
								typeList = gs.fromJson(typeString, new TypeToken<ArrayList<SelectBean>>() {
								}.getType());
							}

							if (null != typeList && typeList.size() > 0) {
								StringBuilder sb = new StringBuilder();
								for (SelectBean s : typeList) {
									if (sb.length() == 0) {
										sb.append(s.id);
									} else {
										sb.append(",").append(s.id);
									}
								}
								mJobTypes = sb.toString();
							}
						}

						// The gender is kept as the raw reply value, which becomes the parameter
						// if the user edits and resubmits without picking a gender again.
						if (null != bean.gender) {
							mGender = bean.gender;
						}
						// Runs only after every field has parsed, so a JSON error leaves the
						// screen editable and unchanged.
						refreshUI();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.arg2 == -1) { // 数据获取错误去misg中去取
					ProjectUtil.showTextToast(Act_AddSubJob.this, msg.obj.toString());
				}else if (msg.arg2 == 4) {
					ProjectUtil.showTextToast(Act_AddSubJob.this, msg.obj.toString());
				}
				break;
			case 700:// 任务出错
				ProjectUtil.showTextToast(Act_AddSubJob.this, R.string.taskerror);
				break;
			default:
				if (null != loadDataDialog && loadDataDialog.isShowing()) {
					loadDataDialog.dismiss();
				}
				break;
			}

		};
	};

	// 数据处理中心
	UiHandler uiHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			switch (msg.arg1) {
			case 100:
				if (null != uploadDataDialog && !uploadDataDialog.isShowing()) {
					uploadDataDialog.show();
				}
				break;
			case 500:
				if (null != uploadDataDialog && uploadDataDialog.isShowing()) {
					uploadDataDialog.dismiss();
				}
				if (msg.arg2 == 1) {// 数据获取成功提示返回出去
					ProjectUtil.showTextToast(Act_AddSubJob.this, msg.obj.toString());
					// A successful submit records that a subscription exists in the "spfconfig"
					// preferences. It then reloads from the server so refreshUI shows the saved
					// state read-only.
					getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("isSubJob", true).apply();
					getSubscribe(); //更改完成重新获取订阅数据
				} else if (msg.arg2 == -1) { // 数据获取错误去misg中去取
					ProjectUtil.showTextToast(Act_AddSubJob.this, msg.obj.toString());
				}else if (msg.arg2 == 4) {
					ProjectUtil.showTextToast(Act_AddSubJob.this, msg.obj.toString());
				}
				break;
			case 700:// 任务出错
				ProjectUtil.showTextToast(Act_AddSubJob.this, R.string.taskerror);
				break;
			default:
				if (null != uploadDataDialog && uploadDataDialog.isShowing()) {
					uploadDataDialog.dismiss();
				}
				break;
			}
		}
	};

	// 数据处理中心
	UiHandler cancleHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Only the finished phase (500) is handled, with no progress dialog. Any arg2 other
			// than 1 shows msg.obj as the message.
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {// 数据获取成功提示返回出去
					ProjectUtil.showTextToast(Act_AddSubJob.this, msg.obj.toString());
					// The flag is set to false before the form is reset, so preferences and screen
					// both reflect the cancellation.
					getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("isSubJob", false).apply();
					resetUI();
				} else {
					ProjectUtil.showTextToast(Act_AddSubJob.this, msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
}
