/*
 * Drives the first step of password recovery: it loads a captcha image over the network whenever
 * the screen resumes. On "next" it checks the phone number and captcha text, then sends both in a
 * network task. Both requests are built by TaskFactory and queued with SortNetWork, and their
 * results come back as Message objects to the two UiHandler fields. Those handlers switch on
 * msg.arg1 to toggle progress UI and on msg.arg2 to choose between success and error handling.
 * When the SMS request returns arg2 equal to 1, the reply text and the entered phone number are
 * handed to Act_RetrievePassword2.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Act_RetrievePassword extends BaseActivity implements View.OnClickListener {
	
	private ImageView imgYzm;
	private ProgressBar progressbar;
	private View next;
	private View refresh;
	private EditText etPhone,etYzm;
	private Bitmap bitmap = null;//验证码图片
	private LoadDataDialog submitDialog;
	/**
	 * phoneNum is captured at submit time and read again in passwordSmssendHandler, so the number
	 * forwarded to the next screen is the one that was sent, even if the field was edited while
	 * waiting.
	 */
	private String phoneNum,yzmStr;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.act_retrieve_password );
		initTitle("找回密码");
		submitDialog = new LoadDataDialog(Act_RetrievePassword.this,"数据提交中......");
		etPhone = (EditText) findViewById(R.id.et_phone);
		etYzm = (EditText) findViewById(R.id.et_yzm);
		imgYzm = (ImageView) findViewById(R.id.img_yzm);
		imgYzm.setOnClickListener(this);
		next = findViewById(R.id.next);
		next.setOnClickListener(this);
		refresh = findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		progressbar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate loads a new captcha every time the activity
		// returns to the foreground, including on return from Act_RetrievePassword2.
		getCaptcha();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			getCaptcha();
			break;
			
		case R.id.img_back:
		case R.id.img_again:
			ProjectUtil.hideSoftInput(Act_RetrievePassword.this);
			finish();
			break;
			
		case R.id.next:
			getPasswordSmssend();
			break;
		}
	}
	
	/**
	 * arg1 100 disables refresh and shows the spinner, while 500, 600 and 700 restore both, so
	 * refresh stays disabled while one captcha request is in flight.
	 */
	UiHandler captchaHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Replies can arrive after finish(), so the isFinishing check stops them from touching
			// views of a closing activity.
			if(Act_RetrievePassword.this==null || isFinishing()){
				return;
			}
			switch (msg.arg1) {
			case 500:
				refresh.setEnabled(true);
				progressbar.setVisibility(View.GONE);
				if(msg.arg2 == 1){
					// The File in msg.obj is the download whose name getCaptcha set with
					// setDownLoadFileName.
					File file = (File) msg.obj;
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(fis);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
						}
					}
					// If the file cannot be opened, bitmap keeps the previous image, which is set
					// again; if decoding yields null, the view keeps whatever it showed.
					if(null != bitmap){
						imgYzm.setImageBitmap(bitmap);
					}
				}else{
					ProjectUtil.showTextToast(Act_RetrievePassword.this, getString(R.string.yzm_get_error));
				}
				break;
			case 600:
				refresh.setEnabled(true);
				progressbar.setVisibility(View.GONE);
				break;
			case 100:
				progressbar.setVisibility(View.VISIBLE);
				refresh.setEnabled(false);
				break;
			case 700:
				refresh.setEnabled(true);
				progressbar.setVisibility(View.GONE);
				ProjectUtil.showTextToast(Act_RetrievePassword.this, getString(R.string.taskerror));
				break;
			}
		}
	};
	
	/**
	 * arg1 100 shows the submit dialog and makes next unclickable, which blocks a second
	 * submission until 500, 600 or 700 dismisses it and re-enables the button.
	 */
	UiHandler passwordSmssendHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			if(Act_RetrievePassword.this==null || isFinishing()){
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
					// On success the reply text in msg.obj is forwarded as the "yzm" extra
					// together with the phone number.
					intent = new Intent(Act_RetrievePassword.this, Act_RetrievePassword2.class);
					intent.putExtra("yzm", msg.obj.toString());
					intent.putExtra("phoneNum", phoneNum);
					startActivity(intent);
				}else{
					// Server text is shown as-is only when it contains Chinese characters; any
					// other failure shows a generic message and leaves the captcha unchanged.
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						ProjectUtil.showTextToast(Act_RetrievePassword.this, msg.obj.toString());
						// A message mentioning the phone puts the cursor at the end of the phone
						// field and clears the captcha, while one mentioning the captcha clears
						// and focuses the captcha field; both then fetch a new captcha.
						if(msg.obj.toString().contains("手机")){
							etPhone.setSelection(etPhone.getText().length());
							etYzm.setText("");
						}
						if(msg.obj.toString().contains("验证码")){
							etYzm.setText("");
							etYzm.requestFocus();
						}
						getCaptcha();
					}else{
						ProjectUtil.showTextToast(Act_RetrievePassword.this, "数据请求失败");
					}
				}
				break;
			case 600:
				if(submitDialog!=null && submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				next.setClickable(true);
				break;
			case 100:
				if(submitDialog!=null && !submitDialog.isShowing()){
					submitDialog.show();
				}
				next.setClickable(false);
				break;
			case 700:
				if(submitDialog!=null && submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				next.setClickable(true);
				ProjectUtil.showTextToast(Act_RetrievePassword.this, getString(R.string.taskerror));
				break;
			}
		}
	};
	
	//刷新验证码
	private void getCaptcha(){
		try {
			// Task type 2 is paired with captchaHandler. Any exception while creating or queuing
			// the task is only printed, so no request starts and the UI gives no feedback.
			HttpTask captchaTask = (HttpTask) TaskFactory.getInstance(getApplicationContext())
					.produceNetTask(2, captchaHandler);
			captchaTask.setSingleTaskFlag(true);
			captchaTask.setDownLoadFileName("yzm.jpg");
			SortNetWork.addNetTask(captchaTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取密码找回短信
	private void getPasswordSmssend(){
		// Checks run in order: empty phone, phone format via isPhoneNum, then empty captcha. Each
		// failure shows its own toast and sends nothing.
		phoneNum = etPhone.getText().toString().trim();
		yzmStr = etYzm.getText().toString().trim();
		if(null !=  phoneNum && phoneNum.length() > 0){
			if(ProjectUtil.isPhoneNum(phoneNum)){
				if(null !=  yzmStr && yzmStr.length() > 0){
					try {
						ProjectUtil.hideSoftInput(Act_RetrievePassword.this);
						HttpTask passwordSmssendTask = (HttpTask) TaskFactory.getInstance(getApplicationContext())
								.produceNetTask(7, passwordSmssendHandler);
						passwordSmssendTask.addParam("mobile", phoneNum);
						passwordSmssendTask.addParam("captcha", yzmStr);
						passwordSmssendTask.setSingleTaskFlag(false);
						SortNetWork.addNetTask(passwordSmssendTask);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					ProjectUtil.showTextToast(Act_RetrievePassword.this, getString(R.string.yzm_null_error));
				}
			}else{
				ProjectUtil.showTextToast(Act_RetrievePassword.this, getString(R.string.phone_error));
			}
		}else{
			ProjectUtil.showTextToast(Act_RetrievePassword.this, getString(R.string.phone_null_error));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != bitmap) {
			// Frees the native memory of the last decoded captcha when the screen is destroyed.
			bitmap.recycle();
		}
		if(submitDialog!=null && submitDialog.isShowing()){
			submitDialog.dismiss();
		}
	}
}
