/*
 * Edits the bank branch for the account. The current value arrives as the "content" extra and is
 * placed in the text field; the trimmed text, once not empty, is sent as network task 11. Progress
 * messages for that task come back to uiHandler, which runs the loading dialog. On success, back()
 * returns the field's text under "content" with RESULT_OK and closes the screen. Failures show a
 * server or generic message, and an expired login opens a dialog that clears the login flag and
 * opens the login screen.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

/**
 * 更改银行卡开户网点
 * */
public class Act_UpdateAccountInfo extends BaseActivity implements OnClickListener{
	private EditText edText;
	private InputMethodManager imm;
	private LoadDataDialog submitDialog;
	/**
	 * Kept so initView can read the "content" extra.
	 */
	private Intent intent; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_update_person_info);
		submitDialog = new LoadDataDialog(this,"数据提交中......");
		// edText and intent are assigned before initView because initView writes the intent's
		// extra into edText.
		edText = (EditText) findViewById(R.id.ed_text);
		edText.setHint("如农业银行宁波分行海曙支行");
		intent = getIntent();
		initView();
		// Assigned after initView, which is fine because only the click handlers use imm.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initView() {
		initTitle("开户网点");
		findViewById(R.id.img_back).setOnClickListener(this);
		
		String content = intent.getStringExtra("content");
		findViewById(R.id.btn_finish).setOnClickListener(this);
		// A null or empty extra leaves the hint in view; otherwise the cursor goes to the end,
		// e.g. a 10-character branch gives selection 10.
		if(content!=null&&!"".equals(content)){
			edText.setText(content);
			edText.setSelection(content.length());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
		// img_again is handled like back: the keyboard is hidden and the screen finishes without
		// setting a result.
		case R.id.img_again:
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		case R.id.btn_finish:
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			String content = edText.getText().toString().trim();
			// trim() never returns null, so in practice only an empty field blocks submission.
			if(content==null||"".equals(content)){
				ProjectUtil.showTextToast(this, "请输入开户网点");
			}else{
				updata();
			}
			break;
		default:
			break;
		}
	}
	/**返回修改后的开户网点并关闭界面*/
	private void back(){
		// Reads the field again rather than the value sent, so it returns whatever the field holds
		// when the success message arrives.
		Intent intent = new Intent();
		intent.putExtra("content", edText.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}
	UiHandler uiHandler = new UiHandler() {
		public void receiverMessage(Message msg) {
			if (Act_UpdateAccountInfo.this == null || Act_UpdateAccountInfo.this.isFinishing()) {
				return;
			}
			switch (msg.arg1) {
			case 100: // 开始请求
				// Shows the dialog only if it is not already showing, so a repeated start message
				// does not show it twice.
				if(submitDialog!=null&&!submitDialog.isShowing()){
					submitDialog.show();
				}
				break;
			case 500: // 请求结束
				if(submitDialog!=null&&submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				if (msg.arg2 == 1) { // 返回成功值
					// 提交成功
					back();
					ProjectUtil.showTextToast(Act_UpdateAccountInfo.this, "提交成功");
					
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_UpdateAccountInfo.this, msg.obj.toString());
							
					} else {
						ProjectUtil.showTextToast(Act_UpdateAccountInfo.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_UpdateAccountInfo.this, msg.obj.toString());

					} else {
						ProjectUtil.showTextToast(Act_UpdateAccountInfo.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) { // 用户未登录或者登陆过期
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_UpdateAccountInfo.this, "数据请求失败");
					Logger.i("devtest","更新银行卡：" + msg.obj.toString());
				}
				break;
			case 600:
				if(submitDialog!=null&&submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				break;
			case 700: // 请求出错
				if(submitDialog!=null&&submitDialog.isShowing()){
					submitDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_UpdateAccountInfo.this, R.string.taskerror);
				break;
			default:
				break;
			}
		}
	};

	// 接口实现部分
	public void updata(){
		try {
			// Task type 11 reports to uiHandler, and the branch is read from the field again at
			// send time; setSingleTaskFlag(true) is set on the task before queuing, and any
			// exception is only printed.
			HttpTask httpTask = (HttpTask)TaskFactory.getInstance(this).produceNetTask(11, uiHandler);
			// 添加参数
			httpTask.addParam("accountBranch",edText.getText().toString().trim());
			httpTask.setSingleTaskFlag(true);
			// 提交执行
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 提示用户重新登陆Dialog
	 */
	private void reLoginDialog(String alert) {
		// Builds the same re-login dialog from dialog_hit showing alert, with cancel and divider
		// made visible.
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		LayoutInflater inflater = LayoutInflater.from(this);
		View rootView = inflater.inflate(R.layout.dialog_hit, null);
		TextView tv_content = (TextView) rootView.findViewById(R.id.tv_content);
		tv_content.setText(alert);
		Button btn_cacel = (Button) rootView.findViewById(R.id.cancel);
		btn_cacel.setVisibility(View.VISIBLE);
		btn_cacel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		View line = rootView.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		Button btn_sure = (Button) rootView.findViewById(R.id.sure);
		btn_sure.setText("重新登陆");
		btn_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The login flag is cleared before the application exit and finish, then the login
				// screen is started.
				alertDialog.dismiss();
				//将登陆状态置为“false”
				Act_UpdateAccountInfo.this
						.getSharedPreferences("spfconfig",Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();//退出登录 	
				finish();
				//跳转登录界面
				Intent intent = new Intent(Act_UpdateAccountInfo.this,Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int width = SystemUtil.getScreenWidth(this);
		// Width is 90% of the screen width, e.g. 720 px gives 648.
		lp.width = (int) (width * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a still-visible loading dialog, since uiHandler ignores messages after finishing
		// and would leave it open.
		if(submitDialog!=null&&submitDialog.isShowing()){
			submitDialog.dismiss();
		}
	}
}
