/*
 * Runs the code-entry step of registration. It shows the masked phone number and a verification
 * code passed in the intent, submits the entered code, and lets the user ask for a new SMS once a
 * 60-second countdown ends. Each network call is built by TaskFactory with its own UiHandler,
 * which gets the request stage in msg.arg1 and the backend outcome in msg.arg2. A successful check
 * opens the password screen with the phone number. The timer created in refreshTime gates the
 * resend button and is cancelled in onDestroy.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

/**
 * 注册输入验证码
 */
public class Act_RegisterConfirmcode extends BaseActivity implements View.OnClickListener, TextWatcher {
	private EditText etConfirmCode;
	private String confirmCode;
	private Intent intent;
	private String phoneNum;
	private LoadDataDialog submitDialog;
	private View btn_ok;
	private ImageView imgClear;
	private Button btnReGet;
	private CountDownTimer timer;
	private TextView tvPhoneNum;
	private TextView tvYzm;// 显示验证码

	// 验证码后台请求
	UiHandler registeValicodeHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (Act_RegisterConfirmcode.this == null || isFinishing()) {
				return;
			}
			Logger.e("apptest", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
			// arg1 carries the request stage. Only the 500 branch looks at arg2, where 1 means the
			// code was accepted.
			switch (msg.arg1) {
			case 100:// 请求开始
				if (submitDialog != null && !submitDialog.isShowing()) {
					submitDialog.show();
				}
				// Blocks a second tap while this request is in flight; the 500, 600 and 700
				// branches each make the button clickable again.
				btn_ok.setClickable(false);
				break;
			case 500:// 请求成功
				btn_ok.setClickable(true);
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					intent = new Intent(Act_RegisterConfirmcode.this, Act_RegisterPassword.class);
					intent.putExtra("phoneNum", phoneNum);
					startActivity(intent);
				} else {
					// Backend text is shown only when it contains Chinese characters; anything
					// else becomes the generic failure toast.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_RegisterConfirmcode.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_RegisterConfirmcode.this, "数据请求失败");
					}
				}
				break;
			// A 600 result only restores the button and closes the dialog, with no message to the
			// user.
			case 600:// 请求失败
				btn_ok.setClickable(true);
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				break;
			case 700:// 请求失败(原因：后台其他原因)
				btn_ok.setClickable(true);
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_RegisterConfirmcode.this, getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};

	// 重发短信后台请求
	UiHandler registeReSmssendHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (Act_RegisterConfirmcode.this == null || isFinishing()) {
				return;
			}
			Logger.e("apptest", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
			// Only success and backend-error results are handled. Start and 600 messages fall to
			// default and are ignored, and no dialog is shown for a resend.
			switch (msg.arg1) {
			case 500:// 请求成功
				if (msg.arg2 == 1) {
					ProjectUtil.showTextToast(Act_RegisterConfirmcode.this, R.string.remessage_hint);
					// On success the returned text replaces the code shown in tvYzm.
					tvYzm.setText(msg.obj.toString());
				} else {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_RegisterConfirmcode.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_RegisterConfirmcode.this, "数据请求失败");
					}
				}
				break;
			case 700:// 请求失败(原因：后台其他原因)
				ProjectUtil.showTextToast(Act_RegisterConfirmcode.this, getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_confirmcode);
		submitDialog = new LoadDataDialog(this, "数据提交中......");
		ProjectApplaction.getInstance().addActivity(this);
		// phoneNum must be set before initView, which masks it for display.
		phoneNum = getIntent().getStringExtra("phoneNum");
		initView();
	}

	public void initView() {
		initTitle("填写验证码");
		btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		// 刷新时间显示控件监听
		refreshTime();
		timer.start();
		etConfirmCode = (EditText) findViewById(R.id.et_confirmcode);
		imgClear = (ImageView) findViewById(R.id.clearInput);
		btnReGet = (Button) findViewById(R.id.btn_re_get);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		imgClear.setOnClickListener(this);
		btnReGet.setOnClickListener(this);
		// Stays disabled until the timer's onFinish enables it.
		btnReGet.setEnabled(false);

		// 添加输入文本的监听事件
		etConfirmCode.addTextChangedListener(this);

		// fPartPhone keeps the first three characters. phoneNum needs at least seven characters or
		// substring throws. For an 11-digit number the display is digits 0-2, four asterisks, then
		// digits 7-10.
		String fPartPhone = phoneNum.substring(0, (phoneNum.length() - phoneNum.substring(3).length()));
		String phoneNumShow = fPartPhone + "****" + phoneNum.substring(7);
		tvPhoneNum.setText(phoneNumShow);

		tvYzm = (TextView) findViewById(R.id.tv_yzm);
		// Shows the code delivered with the intent; a successful resend later overwrites it.
		tvYzm.setText(getIntent().getStringExtra("yzm"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			registeValicode();
			break;
		case R.id.img_back:
		case R.id.img_again:
			ProjectUtil.hideSoftInput(this);
			finish();
			break;
		case R.id.clearInput:
			etConfirmCode.setText("");
			break;
		case R.id.btn_re_get:
			// Sends the resend request, clears the old input and disables the button. Calling
			// start() on the existing timer restarts the full 60-second countdown.
			getRegisteReSmssend();
			etConfirmCode.setText("");
			btnReGet.setEnabled(false);
			timer.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新时间的方法
	 */
	private void refreshTime() {
		// Counts down 60000 ms in steps of 1000 ms.
		timer = new CountDownTimer(1000 * 60, 1000) {// 1000为毫秒，60000为1分钟

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 45300 ms left shows "45(S)".
				btnReGet.setText(millisUntilFinished / 1000 + "(S)");// 设置剩余时间
			}

			@Override
			public void onFinish() {
				btnReGet.setEnabled(true);
				btnReGet.setText("重新获取");
			}
		};
	}

	/**
	 * 验证提交到后台
	 */
	private void registeValicode() {
		confirmCode = etConfirmCode.getText().toString().trim();
		// Because the input is trimmed, whitespace-only input counts as empty and gets the
		// empty-code toast.
		if (confirmCode != null && confirmCode.length() > 0) {
			try {
				// 隐藏软键盘
				ProjectUtil.hideSoftInput(this);
				// Task type 4 is paired with registeValicodeHandler, which receives its progress
				// and result. The trimmed code is its only added parameter.
				HttpTask registeValicodeTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(4, registeValicodeHandler);
				registeValicodeTask.addParam("valicode", confirmCode);
				registeValicodeTask.setSingleTaskFlag(true);
				SortNetWork.addNetTask(registeValicodeTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ProjectUtil.showTextToast(this, getString(R.string.yzm_null_error));
		}
	}

	/**
	 * 重发短信到后台
	 */
	private void getRegisteReSmssend() {
		try {
			// Task type 6 gets no parameters; its results go to registeReSmssendHandler.
			HttpTask registeReSmssendTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(6, registeReSmssendHandler);
			registeReSmssendTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(registeReSmssendTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the screen is gone.
		// Dismissing the dialog avoids leaking its window.
		if (timer != null) {
			timer.cancel();
		}
		if (submitDialog != null && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon tracks the trimmed text, so it hides when only spaces remain.
		if (etConfirmCode.getText().toString().trim().length() <= 0) {
			imgClear.setVisibility(View.GONE);
		} else {
			imgClear.setVisibility(View.VISIBLE);
		}
	}
}
