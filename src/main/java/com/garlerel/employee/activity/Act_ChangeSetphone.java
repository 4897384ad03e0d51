/*
 * First step of changing the login phone number. The user enters the current password and a new
 * number; smssend checks them and queues one network request, and smssendHandler reacts to its
 * results. On success Act_Ch angeSetphone2 is started with the returned text as "yzm" and the
 * entered number as "phoneNum", and this screen stays open. Other results show a toast or, for one
 * status, a dialog that clears the saved login flag and returns to Act_Login.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.MD5Helper;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

/*
 * 更换登录手机
 */
public class Act_ChangeSetphone extends BaseActivity implements OnClickListener {
	private Button btnNext;
	private EditText etPassword, etPhoneNum;
	/**
	 * phoneNum is kept after smssend so the success branch forwards the same number that passed
	 * validation.
	 */
	private String password, phoneNum;
	private LoadDataDialog submitDialog;
	private InputMethodManager imm;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_setphone);
		submitDialog = new LoadDataDialog(this, "数据提交中......");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registers this activity with the ProjectApplaction instance, whose exit() is later
		// called by the re-login dialog.
		ProjectApplaction.getInstance().addActivity(this);

		initTitle("更换手机号");

		etPassword = (EditText) findViewById(R.id.et_password);
		etPhoneNum = (EditText) findViewById(R.id.et_new_phone);

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);

		findViewById(R.id.img_back).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_again:
		case R.id.img_back:
			ProjectUtil.hideSoftInput(this);
			finish();
			break;
		case R.id.btn_next:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			smssend();
			break;
		}
	}

	/**
	 * Checks run in order: password not empty, number not empty, then ProjectUtil.isPhoneNum. The
	 * first failure shows a toast and stops, and no field is cleared.
	 */
	private void smssend() {
		password = etPassword.getText().toString().trim();
		phoneNum = etPhoneNum.getText().toString().trim();

		if (password == null || password.length() <= 0) {
			ProjectUtil.showTextToast(this, R.string.password_null_error);
		} else if (phoneNum == null || phoneNum.length() <= 0) {
			ProjectUtil.showTextToast(this, R.string.phone_null_error);
		} else if (!ProjectUtil.isPhoneNum(phoneNum)) {
			ProjectUtil.showTextToast(this, R.string.phone_error);
		} else {
			try {
				// Task type 12 reports to smssendHandler. The password is sent as its MD5 code and
				// the number as entered. Exceptions are only printed, so nothing is shown to the
				// user.
				HttpTask smssendTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(
						12, smssendHandler);
				smssendTask.addParam("password", MD5Helper.getMd5Code(password));
				smssendTask.addParam("mobile", phoneNum);
				smssendTask.setSingleTaskFlag(true);
				SortNetWork.addNetTask(smssendTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	UiHandler smssendHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (Act_ChangeSetphone.this != null && !Act_ChangeSetphone.this.isFinishing()) {
				Logger.e("lzrtest", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
				switch (msg.arg1) {
				// Shows the progress dialog and disables the next button until a 500, 600 or 700
				// message re-enables it.
				case 100:
					if (submitDialog != null && !submitDialog.isShowing()) {
						submitDialog.show();
					}
					btnNext.setClickable(false);
					break;
				case 500:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					btnNext.setClickable(true);
					// The message text is forwarded unchanged as "yzm". This activity is not
					// finished here, so going back from the next screen returns to it.
					if (msg.arg2 == 1) {
						intent = new Intent(Act_ChangeSetphone.this, Act_ChangeSetphone2.class);
						intent.putExtra("yzm", msg.obj.toString());
						intent.putExtra("phoneNum", phoneNum);
						startActivity(intent);
					} else if (msg.arg2 == 3) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetphone.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetphone.this, "数据请求失败");
						}
					} else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetphone.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetphone.this, "数据请求失败");
						}
					} else if (msg.arg2 == 5) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							reLoginDialog(msg.obj.toString());
						} else {
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						ProjectUtil.showTextToast(Act_ChangeSetphone.this, "数据请求失败");
						Logger.i("lzrtest", "找回手机号，发送验证码：" + msg.obj.toString());
					}
					break;
				// 600 only hides the dialog and re-enables the button; 700 also shows the task
				// error string.
				case 600:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					btnNext.setClickable(true);
					break;
				case 700:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					btnNext.setClickable(true);
					ProjectUtil.showTextToast(Act_ChangeSetphone.this, getString(R.string.taskerror));
					break;
				}
			}
		}
	};
	/*
	 * 重新登录 对话框
	 */
	private void reLoginDialog(String alert) {
		// Same dialog as on the password screen: cancel only dismisses it, and the sure button
		// clears "islogin", calls exit(), finishes this screen and opens Act_Login.
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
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
				SharedPreferences preferences = getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
				preferences.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_ChangeSetphone.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// 90% of the screen width, truncated: a 720-pixel screen gives 648.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the activity's window.
		if (submitDialog != null) {
			if (submitDialog.isShowing()) {
				submitDialog.dismiss();
			}
		}
	}
}
