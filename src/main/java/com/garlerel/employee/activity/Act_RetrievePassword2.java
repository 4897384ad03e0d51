/*
 * Runs the second step of password recovery. It shows the masked phone number and the text passed
 * from the first step, and lets the user type a confirmation code and submit it. It also offers a
 * resend button gated by a 60-second countdown. Submitting (passwordValicode) and resending
 * (getPasswordReSmssend) each queue a task through TaskFactory and SortNetWork with their own
 * UiHandler. Verification with arg2 equal to 1 opens Act_RetrievePassword3, while a successful
 * resend replaces the tv_yzm text with the new reply.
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
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

public class Act_RetrievePassword2 extends BaseActivity implements View.OnClickListener,TextWatcher {
	
	private EditText etConfirmCode;
	private TextView tvPhoneNum,tvYzm;
	private View next;
	private Intent intent;
	private CountDownTimer timer;
	private ImageView imgClear;
	private Button btnReGet;
	private String confirmCode,phoneNum;
	private LoadDataDialog submitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.act_retrieve_password2 );
		submitDialog = new LoadDataDialog(Act_RetrievePassword2.this,"数据提交中......");
		initTitle("填写验证码");
		// refreshTime must run before start() because timer is null until then. Ticks are
		// delivered through the main thread's message queue after onCreate returns, so btnReGet is
		// assigned by the first tick.
		refreshTime();
		timer.start();
		phoneNum = getIntent().getStringExtra("phoneNum");
		etConfirmCode = (EditText) findViewById(R.id.et_confirmcode);
		imgClear = (ImageView) findViewById(R.id.clearInput);
		btnReGet = (Button) findViewById(R.id.btn_re_get);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		imgClear.setOnClickListener(this);
		btnReGet.setOnClickListener(this);
		// The button starts disabled; only the timer's onFinish re-enables it.
		btnReGet.setEnabled(false);
		etConfirmCode.addTextChangedListener(this);
		// Keeps the first three and last characters from index 7 on: "13812345678" gives
		// substring(0, 11 - 8 = 3) "138" + "****" + substring(7) "5678" = "138****5678". The extra
		// must be present and at least 7 characters long.
		String phoneNumShow = phoneNum.substring(0, phoneNum.length() - phoneNum.substring(3).length())+"****"+phoneNum.substring(7);
		tvPhoneNum.setText(phoneNumShow);
		tvYzm = (TextView) findViewById(R.id.tv_yzm);
		tvYzm.setText(getIntent().getStringExtra("yzm"));
		next = findViewById(R.id.next);
		next.setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
		case R.id.img_again:
			ProjectUtil.hideSoftInput(Act_RetrievePassword2.this);
			finish();
			break;
			
		case R.id.clearInput:
			etConfirmCode.setText("");
			break;
			
		case R.id.btn_re_get:
			getPasswordReSmssend();
			// Restarting the same timer counts down again from 60 seconds, and disabling the
			// button keeps it off until onFinish.
			timer.start();
			btnReGet.setEnabled(false);
			break;
			
		case R.id.next:
			passwordValicode();
			break;
		}
	}
	
	/**
	 * 倒计时函数
	 */
	private void refreshTime(){
		// Runs 60000 ms with 1000 ms ticks. Integer division truncates, so 59500 ms left shows
		// "59(S)".
		timer = new CountDownTimer(60000,1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				btnReGet.setText(String.valueOf(millisUntilFinished / 1000)+"(S)");
				
			}
			
			@Override
			public void onFinish() {
				btnReGet.setEnabled(true);
				btnReGet.setText("重新获取");
			}
		};
		
	}
	
	/**
	 * Follows the same pattern as the first step: arg1 100 shows the dialog and blocks next, and
	 * 500, 600 and 700 dismiss it and unblock next.
	 */
	UiHandler passwordValicodeHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			if(Act_RetrievePassword2.this==null || isFinishing()){
				return;
			}
			Logger.e("lzrtest", msg.what+"---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
			switch (msg.arg1) {
			case 500:
				if(submitDialog!=null && submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				next.setClickable(true);
				if(msg.arg2 == 1){
					intent = new Intent(Act_RetrievePassword2.this, Act_RetrievePassword3.class);
					startActivity(intent);
				}else{
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						ProjectUtil.showTextToast(Act_RetrievePassword2.this, msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(Act_RetrievePassword2.this, "数据请求失败");
					}
				}
				break;
			case 600:
				next.setClickable(true);
				if(submitDialog!=null && submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				break;
			case 100:
				if(submitDialog!=null && !submitDialog.isShowing()){
					submitDialog.show();
				}
				next.setClickable(false);
				break;
			case 700:
				next.setClickable(true);
				if(submitDialog!=null && submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_RetrievePassword2.this, getString(R.string.taskerror));
				break;
			}
		}
	};
	
	/**
	 * Only arg1 500 and 700 are handled, so a resend shows no dialog or progress, and other codes
	 * are ignored.
	 */
	UiHandler passwordReSmssendHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			if(Act_RetrievePassword2.this==null || isFinishing()){
				return;
			}
			Logger.e("lzrtest", msg.what+"---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
			switch (msg.arg1) {
			case 500:
				if(msg.arg2 == 1){
					ProjectUtil.showTextToast(Act_RetrievePassword2.this, R.string.remessage_hint);
					// Replaces the text received from the first step with the value in this reply.
					tvYzm.setText(msg.obj.toString());
				}else{
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						ProjectUtil.showTextToast(Act_RetrievePassword2.this, msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(Act_RetrievePassword2.this, "数据请求失败");
					}
				}
				break;
			case 700:
				ProjectUtil.showTextToast(Act_RetrievePassword2.this, getString(R.string.taskerror));
				break;
			}
		}
	};
	
	private void passwordValicode(){
		confirmCode = etConfirmCode.getText().toString().trim();
		if(null !=  confirmCode && confirmCode.length() > 0){
			try {
				ProjectUtil.hideSoftInput(Act_RetrievePassword2.this);
				HttpTask passwordValicodeTask = (HttpTask) TaskFactory.getInstance(getApplicationContext())
						.produceNetTask(9, passwordValicodeHandler);
				// Only the typed code is sent as valicode; the phone number taken from the intent
				// is not added to this request.
				passwordValicodeTask.addParam("valicode", confirmCode);
				passwordValicodeTask.setSingleTaskFlag(true);
				SortNetWork.addNetTask(passwordValicodeTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			ProjectUtil.showTextToast(Act_RetrievePassword2.this, getString(R.string.yzm_null_error));
		}
	}
	
	private void getPasswordReSmssend(){
		try {
			HttpTask passwordReSmssendTask = (HttpTask) TaskFactory.getInstance(getApplicationContext())
					.produceNetTask(8, passwordReSmssendHandler);
			passwordReSmssendTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(passwordReSmssendTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Because of trim, input made only of spaces counts as empty and hides the clear icon.
		String content = etConfirmCode.getText().toString().trim();
		if(content.length() > 0){
			imgClear.setVisibility(View.VISIBLE);
		}else{
			imgClear.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			// Cancelling stops pending ticks from updating btnReGet after the activity is
			// destroyed.
			timer.cancel();
		}
		if(submitDialog!=null && submitDialog.isShowing()){
			submitDialog.dismiss();
		}
	}
}
