/*
 * Collects a bank card number, submits it, and returns it to the caller. Submission uses task 16
 * reported to setBankNumHandler, which shows submitDialog while the request runs. On success, when
 * the "needBankName" extra is false, the number is returned at once. Otherwise a bank name is
 * derived from the number and sent as task 11 to uiHandler, and only that handler's success
 * returns both values. The bankNum and bankName fields carry data between these two steps.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.BankInfo;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

public class Act_SetBankNum extends BaseActivity implements OnClickListener {

	private InputMethodManager imm;
	private EditText etBankNum, etPassword;
	private String password ,bankNum ,bankName;
	private Intent intent;
	private boolean needBankName;
	/**
	 * Shown at stage 100 of the card request and dismissed at stages 500, 600 and 700 and in
	 * onDestroy.
	 */
	private LoadDataDialog submitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_banknum);
		submitDialog = new LoadDataDialog(this,"数据提交中......");
		intent = getIntent();
		// Defaults to true, so the bank-name step runs unless the caller turns it off.
		needBankName = intent.getBooleanExtra("needBankName", true);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
	}

	private void initView() {
		initTitle(getString(R.string.bank_num));
		initBackButton();
		etPassword = (EditText) findViewById(R.id.et_password);
		etBankNum = (EditText) findViewById(R.id.et_bank_num);
		// Input is capped at 32 characters.
		etBankNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Counts the trimmed text, so at least 10 non-edge characters are needed; e.g.
			// "123456789" (9) is rejected with a toast.
			if(etBankNum.getText().toString().trim().length() < 10){
				ProjectUtil.showTextToast(this, "银行卡号必须大于或等于10位");
			} else {
				setBankNum();
			}
			break;
		// The screen is finished before the keyboard is hidden.
		case R.id.img_back:
			finish();
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		default:
			break;
		}
	}

	private void setBankNum() {
		bankNum = etBankNum.getText().toString().trim();

		if (bankNum == null || "".equals(bankNum)) {
			ProjectUtil.showTextToast(this, R.string.bank_num_null_error);
		} else {
			try {
				HttpTask setBankNumTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(16, setBankNumHandler);
				setBankNumTask.addParam("cardNumber", bankNum);
				setBankNumTask.setSingleTaskFlag(true);
				SortNetWork.addNetTask(setBankNumTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	UiHandler setBankNumHandler = new UiHandler() {
		public void receiverMessage(Message msg) {
			if(Act_SetBankNum.this == null || Act_SetBankNum.this.isFinishing()){
				return;
			}
			Logger.e("lzrtest", msg.what+"---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
			switch (msg.arg1) {
			case 100:
				if(submitDialog!=null && !submitDialog.isShowing()){
					submitDialog.show();
				}
				break;
			case 500:
				if(submitDialog!=null && submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				// On failure the server text is toasted; text containing "密码" clears the password
				// field, and text containing "银行" clears both fields, with focus moved to the
				// password field.
				if (msg.arg2 == 1) {
					if(needBankName){
						// Stored in a field so that uiHandler can put it in the result after the
						// second request.
						bankName = BankInfo.getNameOfBank(bankNum);
						updateBank(bankName);
					} else {
						// A fresh intent is used, so the result carries only "bankNum".
						intent = new Intent();
						intent.putExtra("bankNum", bankNum);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					ProjectUtil.showTextToast(Act_SetBankNum.this, msg.obj.toString());
					if(msg.obj.toString().contains("密码")){
						etPassword.setText("");
						etPassword.requestFocus();
					}
					if(msg.obj.toString().contains("银行")){
						etBankNum.setText("");
						etPassword.setText("");
						etPassword.requestFocus();
					}
				}
				break;
			case 600:
				if(submitDialog!=null && submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				break;
			case 700:
				if(submitDialog!=null && submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_SetBankNum.this, getString(R.string.taskerror));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 上报开户银行
	 */
	public void updateBank(String bank) {
		try {
			// No dialog is shown for this request, and uiHandler ignores everything except a
			// successful stage 500, so on failure the screen stays open.
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(11, uiHandler);
			httpTask.addParam("depositBank", bank);
			httpTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler uiHandler = new UiHandler() {
		public void receiverMessage(Message msg) {
			if(Act_SetBankNum.this == null || Act_SetBankNum.this.isFinishing()){
				return;
			}
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					intent = new Intent();
					intent.putExtra("bankNum", bankNum);
					intent.putExtra("bankName", bankName);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog if it is still showing when the screen is destroyed.
		super.onDestroy();
		if(submitDialog!=null && submitDialog.isShowing()){
			submitDialog.dismiss();
		}
	}
}
