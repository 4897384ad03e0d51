/*
 * Second step of changing a phone number: the screen takes the new number from the "phoneNum"
 * extra, shows it masked, and lets the user submit a verification code or ask for a new one.
 * onCreate sets phoneNum and submitDialog before initView, which builds the 60-second countdown
 * that keeps the resend button locked. Submitting and resending each queue an HttpTask whose
 * result comes back through its own UiHandler, branching first on msg.arg1 and, for 500, on
 * msg.arg2. A successful submit saves the number, clears login state and cookies, and opens
 * Act_Login. An arg2 of 5 from either request opens reLoginDialog instead.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

public class Act_ChangeSetphone2 extends BaseActivity implements
		OnClickListener, TextWatcher {
	/**
	 * phoneNum comes from the launching intent and is both masked for display and saved on
	 * success; confirmCode holds the last trimmed code submitted.
	 */
	private String phoneNum, confirmCode;
	private TextView tvPhoneNum, tvYzm;
	private Button btnReGet, btnOk;
	private EditText etConfirmCode;
	private ImageView imgClear;
	/**
	 * Created by refreshTime, started by initView and by the re-get click, and canceled in
	 * onDestroy.
	 */
	private CountDownTimer timer;
	private InputMethodManager imm;
	private Intent intent;
	/**
	 * Shown when the submit handler gets arg1 100, and dismissed on 500, 600, 700 and in
	 * onDestroy.
	 */
	private LoadDataDialog submitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_confirmcode);
		// Created before initView so the handlers and onDestroy find it non-null.
		submitDialog = new LoadDataDialog(this, "数据提交中......");
		// initView masks this value with substring(7), so a missing or shorter extra throws there.
		phoneNum = getIntent().getStringExtra("phoneNum");
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}

	private void initView() {
		initTitle("填写验证码");
		// refreshTime creates the timer, so it must run before timer.start or the call hits null.
		refreshTime();
		timer.start();
		etConfirmCode = (EditText) findViewById(R.id.et_confirmcode);
		imgClear = (ImageView) findViewById(R.id.clearInput);
		btnReGet = (Button) findViewById(R.id.btn_re_get);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		imgClear.setOnClickListener(this);
		btnReGet.setOnClickListener(this);
		// Stays disabled until the timer's onFinish enables it again after 60 seconds.
		btnReGet.setEnabled(false);
		etConfirmCode.addTextChangedListener(this);
		// The prefix length is length minus (length - 3), which is always 3, so this keeps the
		// first three and last characters from index 7; "12345678901" becomes "123****8901".
		String phoneNumShow = phoneNum.substring(0,
				phoneNum.length() - phoneNum.substring(3).length())
				+ "****" + phoneNum.substring(7);
		tvPhoneNum.setText(phoneNumShow);
		tvYzm = (TextView) findViewById(R.id.tv_yzm);
		// Initial text from the "yzm" extra; the resend handler replaces it on success.
		tvYzm.setText(getIntent().getStringExtra("yzm"));
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setText("确定");
		btnOk.setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			updatePhoneValicode();
			break;
		case R.id.img_back:
		case R.id.img_again:
			ProjectUtil.hideSoftInput(this);
			finish();
			break;
		case R.id.clearInput:
			etConfirmCode.setText("");
			break;
		// Clears the old code, disables the button and restarts the count; the button is enabled
		// only after onFinish, so the timer is not running when this restarts it.
		case R.id.btn_re_get:
			getUpdatePhoneReSmssend();
			etConfirmCode.setText("");
			btnReGet.setEnabled(false);
			timer.start();
			break;
		default:
			break;
		}
	}
	private void refreshTime() {
		// 60000 ms in total with a tick every 1000 ms; each tick shows whole seconds left, so
		// 45300 ms shows "45(S)".
		timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnReGet.setText(millisUntilFinished / 1000 + "(S)");
			}
			@Override
			public void onFinish() {
				// The only place the resend button is enabled, so a resend can be requested at
				// most once per countdown.
				btnReGet.setEnabled(true);
				btnReGet.setText("重新获取");
			}
		};
	}
	/**
	 * 修改手机号，验证码
	 */
	private void updatePhoneValicode() {
		confirmCode = etConfirmCode.getText().toString().trim();
		// Trimming makes input of only spaces count as empty, which shows the yzm_null_error toast
		// instead of sending.
		if (null != confirmCode && confirmCode.length() > 0) {
			try {
				// Task type 14 reports to updatePhoneValicodeHandler; the code is its only
				// parameter.
				HttpTask updatePhoneValicodeTask = (HttpTask) TaskFactory
						.getInstance(getApplicationContext()).produceNetTask(
								14,
								updatePhoneValicodeHandler);
				updatePhoneValicodeTask.addParam("valicode", confirmCode);
				updatePhoneValicodeTask.setSingleTaskFlag(true);
				SortNetWork.addNetTask(updatePhoneValicodeTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ProjectUtil
					.showTextToast(this, getString(R.string.yzm_null_error));// 验证码
																				// 为空
																				// 请输入验证码
		}

	}
	/**
	 * 重新发送验证码到新的手机
	 */
	private void getUpdatePhoneReSmssend() {
		try {
			// Task type 13 carries no parameters and reports to updatePhoneReSmssendHandler.
			HttpTask updatePhoneReSmssendTask = (HttpTask) TaskFactory
					.getInstance(getApplicationContext()).produceNetTask(
							13,
							updatePhoneReSmssendHandler);
			updatePhoneReSmssendTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(updatePhoneReSmssendTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	UiHandler updatePhoneValicodeHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Results that arrive while the activity is finishing are dropped, so no toast or
			// dialog appears over a closing screen.
			if (null != Act_ChangeSetphone2.this
					&& !Act_ChangeSetphone2.this.isFinishing()) {
				Logger.e("lzrtest", msg.what + "---" + msg.arg1 + "---"
						+ msg.arg2 + "---" + "\n" + msg.obj.toString());
				// 100 shows the loading dialog and blocks OK; 500, 600 and 700 unblock it and
				// dismiss the dialog; 700 also shows the taskerror toast.
				switch (msg.arg1) {
				case 100:
					if (null != submitDialog && !submitDialog.isShowing()) {
						submitDialog.show();
					}
					btnOk.setClickable(false);
					break;
				case 500:
					btnOk.setClickable(true);
					if (null != submitDialog && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					if (msg.arg2 == 1) {
						// Two separate edits: one stores the new number under "phonenum", the
						// other sets "islogin" to false.
						getSharedPreferences("spfconfig", MODE_PRIVATE).edit()
								.putString("phonenum", phoneNum).apply();
						getSharedPreferences("spfconfig", MODE_PRIVATE).edit()
								.putBoolean("islogin", false).apply();
						try {
							SortNetWork.cleanCookieInfo(getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// ProjectApplaction.exit is called before Act_Login is started and this
						// screen finishes.
						ProjectApplaction.getInstance().exit();

						intent = new Intent(Act_ChangeSetphone2.this,
								Act_Login.class);
						startActivity(intent);
						finish();
					}
					else if (msg.arg2 == 3) {
						etConfirmCode.setText("");
						// Server text is shown only when it contains Chinese; otherwise a fixed
						// failure text is shown. Outcomes 3 and 4 are handled the same way.
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
									msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
									"数据请求失败");
						}
					}
					else if (msg.arg2 == 4) {
						etConfirmCode.setText("");
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
									msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
									"数据请求失败");
						}
					} else if (msg.arg2 == 5) {
						// Outcome 5 opens reLoginDialog with the server text, or with a fixed
						// message if that text has no Chinese.
						etConfirmCode.setText("");
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							reLoginDialog(msg.obj.toString());
						} else {
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						// Any other outcome clears the code, shows the fixed failure text and logs
						// msg.obj.
						etConfirmCode.setText("");
						ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
								"数据请求失败");
						Logger.i("lzrtest", "找回手机号，发送验证码：" + msg.obj.toString());
					}
					break;
				case 600:
					btnOk.setClickable(true);
					if (null != submitDialog && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					break;
				case 700:
					btnOk.setClickable(true);
					if (null != submitDialog && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					ProjectUtil.showTextToast(
							Act_ChangeSetphone2.this,
							Act_ChangeSetphone2.this
									.getString(R.string.taskerror));
					break;

				default:
					break;
				}
			}
		}
	};
	/**
	 * 重发验证码
	 */
	UiHandler updatePhoneReSmssendHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (null != Act_ChangeSetphone2.this
					&& !Act_ChangeSetphone2.this.isFinishing()) {
				Logger.e("lzrtest", msg.what + "---" + msg.arg1 + "---"
						+ msg.arg2 + "---" + "\n" + msg.obj.toString());
				// No 100 case here, and neither submitDialog nor btnOk is touched; the countdown
				// was already restarted at the click.
				switch (msg.arg1) {
				case 500:
					if (msg.arg2 == 1) {
						ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
								R.string.remessage_hint);
						// On success msg.obj replaces the text shown in tvYzm.
						tvYzm.setText(msg.obj.toString());
					}
					else if (msg.arg2 == 3) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
									msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
									"数据请求失败");
						}
					}
					else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
									msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
									"数据请求失败");
						}
					} else if (msg.arg2 == 5) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							reLoginDialog(msg.obj.toString());
						} else {
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						ProjectUtil.showTextToast(Act_ChangeSetphone2.this,
								"数据请求失败");
						Logger.i("lzrtest", "找回手机号，发送验证码：" + msg.obj.toString());
					}

					break;
				// Unlike the submit handler, 600 here shows the nettimeout toast instead of
				// closing silently.
				case 600:
					ProjectUtil
							.showTextToast(
									Act_ChangeSetphone2.this,
									Act_ChangeSetphone2.this
											.getString(R.string.nettimeout));
					break;
				case 700:
					ProjectUtil.showTextToast(
							Act_ChangeSetphone2.this,
							Act_ChangeSetphone2.this
									.getString(R.string.taskerror));
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed before checking, so text of only spaces hides the clear icon.
		if (etConfirmCode.getText().toString().trim().length() <= 0) {
			imgClear.setVisibility(View.GONE);
		} else {
			imgClear.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Canceling stops later ticks and onFinish from writing to btnReGet after the activity is
		// destroyed.
		if (null != timer) {
			timer.cancel();
		}
		// Dismissing a showing dialog here keeps it from outliving the activity's window.
		if (null != submitDialog && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}
	}
	private void reLoginDialog(String alert) {
		// Built from dialog_hit with the cancel button and the divider made visible, so both
		// choices appear.
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(
				R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView
				.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; login state is left unchanged.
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
				// Sure sets "islogin" to false, calls exit, finishes this screen and opens
				// Act_Login.
				getSharedPreferences("spfconfig", MODE_PRIVATE).edit()
						.putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_ChangeSetphone2.this,
						Act_Login.class);
				startActivity(intent);
			}
		});
		// Touching outside does not close it, so only the two buttons do.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 90% of the screen, so a screen 1080 pixels wide gives 972.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

}
