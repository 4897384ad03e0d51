/*
 * Lets a logged-in user change the password. onClick passes the OK press to updatePassword, which
 * checks the three fields in a fixed order and queues one network request once all pass; results
 * arrive in updatePasswordHandler. A success there calls loginNet, which logs in again with the
 * phone number saved in "spfconfig" and the new password. loginHandler then either closes the
 * screen or calls goLogin, which clears the login flag and opens Act_Login. loginNet reads the
 * newPassword field, so it relies on updatePassword having stored the value first.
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
 * 修改密码
 */
public class Act_ChangeSetpassword extends BaseActivity implements OnClickListener {
	private Button btnOk;
	private EditText etOldPassword, etNewPassword, etNewRePassword;
	/**
	 * Filled from the fields by each updatePassword call; newPassword stays set afterwards for the
	 * re-login request in loginNet.
	 */
	private String oldPassword, newPassword, newRePassword;
	/**
	 * Shown and hidden by updatePasswordHandler according to the message status, and dismissed in
	 * onDestroy if it is still showing.
	 */
	private LoadDataDialog submitDialog;
	private InputMethodManager imm;
	private Intent intent;

	HttpTask loginTask;
	/**
	 * Sent as the "type" parameter of the re-login request in loginNet.
	 */
	private final String loginPersonType = "servant";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_setpassword);
		submitDialog = new LoadDataDialog(this, "数据提交中......");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initTitle("修改密码");

		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etNewRePassword = (EditText) findViewById(R.id.et_new_repassword);

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		findViewById(R.id.img_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids close the screen after hiding the keyboard; no data is sent.
		case R.id.img_again:
		case R.id.img_back:
			ProjectUtil.hideSoftInput(this);
			finish();
			break;
		case R.id.btn_ok:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			updatePassword();
			break;
		}
	}

	/**
	 * The first failing check shows a toast and stops, so only one error appears per press.
	 * Example: old "abc123" and new "abc123" pass the length check (6), then fail the equality
	 * check, which clears both new-password fields.
	 */
	private void updatePassword() {
		oldPassword = etOldPassword.getText().toString().trim();
		newPassword = etNewPassword.getText().toString().trim();
		newRePassword = etNewRePassword.getText().toString().trim();

		// Values are trimmed first, so a field holding only spaces counts as empty here.
		if (oldPassword == null || oldPassword.length() <= 0) {
			ProjectUtil.showTextToast(this, getString(R.string.old_password_null_error));
		} else if (newPassword == null || newPassword.length() <= 0) {
			ProjectUtil.showTextToast(this, getString(R.string.new_password_null_error));
		} else if (newRePassword == null || newRePassword.length() <= 0) {
			ProjectUtil.showTextToast(this, getString(R.string.re_password_null_error));
		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			ProjectUtil.showTextToast(this, R.string.password_len_error);
			// Clears the repeat field and moves the cursor to the end of the new password so it
			// can be edited.
			etNewRePassword.setText("");
			etNewPassword.setSelection(etNewPassword.getText().length());
		} else if (oldPassword.equals(newPassword)) {
			ProjectUtil.showTextToast(this, getString(R.string.new_old_password_error));
			etNewPassword.setText("");
			etNewRePassword.setText("");
			etNewPassword.requestFocus();
		} else if (!newPassword.equals(newRePassword)) {
			ProjectUtil.showTextToast(this, getString(R.string.password_reput_error));
			etNewRePassword.requestFocus();
		} else {
			try {
				// Task type 15 reports to updatePasswordHandler. The old password is sent as its
				// MD5 code and the new one as entered. Any exception is only printed, so the user
				// gets no toast and the button stays enabled.
				HttpTask updatePasswordTask = (HttpTask) TaskFactory.getInstance(getApplicationContext())
						.produceNetTask(15, updatePasswordHandler);
				updatePasswordTask.addParam("oldpassword", MD5Helper.getMd5Code(oldPassword));
				updatePasswordTask.addParam("newpassword", newPassword);
				updatePasswordTask.setSingleTaskFlag(true);
				SortNetWork.addNetTask(updatePasswordTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重新登陆,传登录类型（房东，租客）
	 */
	public void loginNet() {
		// With no saved phone number nothing is sent, and the screen stays open with the success
		// toast already shown.
		SharedPreferences preferences = this.getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
		String phoneNum = preferences.getString("phonenum", null);
		if (phoneNum != null) {
			try {
				loginTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(
						1, loginHandler);
				loginTask.addParam("username", phoneNum);
				// The new password is hashed here, unlike in the change request, where it went out
				// as entered.
				loginTask.addParam("password", MD5Helper.getMd5Code(newPassword));
				loginTask.addParam("type", loginPersonType);
				loginTask.setSingleTaskFlag(true);
				SortNetWork.addNetTask(loginTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 跳到登录页面
	 */
	private void goLogin() {
		// Sets "islogin" to false before calling exit() on the application instance, then opens
		// Act_Login and closes this screen.
		SharedPreferences preferences = this.getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("islogin", false).apply();
		ProjectApplaction.getInstance().exit();
		intent = new Intent(this, Act_Login.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Switches on msg.arg1. Only the 500 branch looks at msg.arg2 to decide between success, error
	 * toasts and the re-login dialog.
	 */
	UiHandler updatePasswordHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Messages that arrive after the activity has started finishing are ignored, so no
			// toast or dialog is shown on a closing screen.
			if (Act_ChangeSetpassword.this != null && !Act_ChangeSetpassword.this.isFinishing()) {
				Logger.e("lzrtest", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
				switch (msg.arg1) {
				// Shows the progress dialog and disables the button, so a second press cannot
				// queue another request while this one is handled.
				case 100:
					if (submitDialog != null && !submitDialog.isShowing()) {
						submitDialog.show();
					}
					btnOk.setClickable(false);
					break;
				// Every 500 result first hides the dialog and re-enables the button. For arg2 3 or
				// 4, the server text is shown only if it contains Chinese; otherwise a generic
				// message is shown.
				case 500:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					btnOk.setClickable(true);
					if (msg.arg2 == 1) {
						ProjectUtil.showTextToast(Act_ChangeSetpassword.this, R.string.update_password_success);
						// The progress dialog is already dismissed at this point, and loginHandler
						// has no 100 branch, so the re-login runs without the dialog being shown
						// again.
						loginNet();
					} else if (msg.arg2 == 3) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, "数据请求失败");
						}
					} else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, "数据请求失败");
						}
					} else if (msg.arg2 == 5) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							reLoginDialog(msg.obj.toString());
						} else {
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						ProjectUtil.showTextToast(Act_ChangeSetpassword.this, "数据请求失败");
						Logger.i("lzrtest", "修改密码：" + msg.obj.toString());
					}
					break;
				// 600 only restores the UI; 700 also shows the task error string.
				case 600:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					btnOk.setClickable(true);
					break;
				case 700:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					btnOk.setClickable(true);
					ProjectUtil.showTextToast(Act_ChangeSetpassword.this, getString(R.string.taskerror));
					break;
				}
			}
		}
	};

	/**
	 * Only arg1 500 with arg2 1 keeps the session and closes the screen. Every other 500 result,
	 * and 600 and 700, ends in goLogin, so a failed re-login always sends the user to the login
	 * page.
	 */
	UiHandler loginHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (Act_ChangeSetpassword.this != null && !Act_ChangeSetpassword.this.isFinishing()) {
				Logger.e("lzrtest", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
				switch (msg.arg1) {
				case 500:
					if (msg.arg2 == 1) {

						if (submitDialog != null) {
							submitDialog.diss();
						}
						finish();
					} else if (msg.arg2 == 3) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, "登录失败");
						}
						goLogin();
					} else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, "登录失败");
						}
						goLogin();
					} else if (msg.arg2 == 5) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetpassword.this, "登录失败");
						}
						goLogin();
					} else {
						Logger.e("lzrtest", "登录：" + msg.obj.toString());
						ProjectUtil.showTextToast(Act_ChangeSetpassword.this, "数据请求失败");
						goLogin();
					}
					break;
				case 600:
					goLogin();
					break;
				case 700:
					ProjectUtil.showTextToast(Act_ChangeSetpassword.this, "登录失败");
					goLogin();
					break;
				}
			}
		}
	};

	/*
	 * 重新登录 对话框
	 */
	private void reLoginDialog(String alert) {
		// The cancel button only dismisses the dialog. The sure button clears "islogin", calls
		// exit(), closes this screen and opens Act_Login. setCanceledOnTouchOutside(false) keeps a
		// tap outside from closing it.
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
				Intent intent = new Intent(Act_ChangeSetpassword.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Width is 90% of the screen, truncated to int: a 1080-pixel screen gives 972.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog left showing when the activity's window is destroyed would leak that window, so
		// it is dismissed here.
		if (submitDialog != null) {
			if (submitDialog.isShowing()) {
				submitDialog.dismiss();
			}
		}
	}
}
