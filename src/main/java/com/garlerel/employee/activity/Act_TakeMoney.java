/*
 * Lets a service worker ask for a withdrawal. The amount typed into one field is capped to two
 * decimals and compared with the balance from the launching Intent's "servant" extra, then sent as
 * a network task whose progress messages come back to uiHandler. onCreate reads that extra before
 * initView, so servant and myBalance are set before any click or keystroke reaches them. A submit
 * click sends the request only when the servant's bank account info is complete; otherwise a
 * dialog offers to open the account info screen. uiHandler drives the progress dialog, finishes
 * the screen on success, and on an expired login opens a dialog that clears the login flag and
 * leads to the login screen.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.ServantBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.AlertDialog;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

/**
 * 提现界面
 * */
public class Act_TakeMoney extends BaseActivity implements OnClickListener,TextWatcher{
	private EditText inputMoney;//输入的金额
	private LoadDataDialog submitDialog;
	private InputMethodManager imm;
	/**
	 * Stays 0 when no servant extra is passed, so every positive amount then raises the
	 * over-balance toast.
	 */
	private double myBalance;//服务人员可提现余额
	/**
	 * Read once in onCreate; the bank-info check and the hand-off to Act_MyAccountInfo both use
	 * this same object.
	 */
	private ServantBean servant;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_take_money);
		
		// Created once here so uiHandler and onDestroy can show or dismiss it; every use
		// null-checks it.
		submitDialog = new LoadDataDialog(this,"数据提交中......");
		servant = (ServantBean) getIntent().getSerializableExtra("servant");
		if(servant!=null){
			myBalance = servant.balance;
		}
		
		//获取InputMethodManager实例
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		initView();
	}
	
	private void initView() {
		initTitle("提现");
		inputMoney = (EditText)findViewById(R.id.inputMoney);
		// Registering this activity as the watcher routes every edit of the amount through
		// afterTextChanged.
		inputMoney.addTextChangedListener(this);
		findViewById(R.id.take_insure).setOnClickListener(this);
		findViewById(R.id.ll_rule).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			if (imm.isActive()) {
				// The keyboard is hidden from the focused view's window before finishing, and only
				// while the input method reports itself active.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
			}
			finish();
			break;
		case R.id.ll_rule:
			showProtocol();
			break;
		case R.id.take_insure:
			//判断银行卡信息是否完整
			if(servant!=null&&servant.getAccountFullInfo()){  //是
				getMoney();
			}else{
				//是否跳转完善银行卡信息界面
				final AlertDialog alertDialog = new AlertDialog(this);
				alertDialog.setTvBtnSure("前往");
				alertDialog.setContent("银行卡信息尚未完善，请先完善银行卡信息！");
				alertDialog.setSureButtonListener(new AlertDialog.SureButtonListener() {
					@Override
					public void clickEvent() {
						//跳转银行卡账户信息界面
						Intent intent = new Intent(Act_TakeMoney.this,Act_MyAccountInfo.class);
						intent.putExtra("servant", servant);
						startActivity(intent);
					}
				});
				alertDialog.show();
			}
			break;
		default:
			break;
		}
	}
	/**获取输入的金额*/
	public void getMoney(){
		// Only emptiness is checked here; the balance comparison in afterTextChanged shows a toast
		// and does not stop submission.
		String money = inputMoney.getText().toString().trim();
		if("".equals(money)){
			ProjectUtil.showTextToast(this, "请输入金额！");
			return;
		}else{
			takeMoney(money);
		}
	}

	/**
	 * arg1 selects the phase: 100 shows the dialog, 500 closes it and reads arg2 as the result
	 * code, 600 only closes it, and 700 closes it and shows the task error text. Messages are
	 * dropped once the activity is finishing.
	 */
	UiHandler uiHandler = new UiHandler() {
		public void receiverMessage(Message msg) {
			if (Act_TakeMoney.this == null || Act_TakeMoney.this.isFinishing()) {
				return;
			}
			switch (msg.arg1) {
			case 100: // 开始请求
				if(submitDialog!=null)
					submitDialog.show();
				break;
			case 500: // 请求结束
				if(submitDialog!=null&&submitDialog.isShowing())
					submitDialog.dismiss();
				
				if (msg.arg2 == 1) { // 返回成功值
					// 提交成功
					ProjectUtil.showTextToast(Act_TakeMoney.this, "提现成功！");
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					finish();
				} else if (msg.arg2 == 3) {
					// Server text is shown only when ProjectUtil.isContainChinese accepts it,
					// otherwise a generic failure text; codes 3 and 4 are handled the same way.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_TakeMoney.this, msg.obj.toString());
							
					} else {
						ProjectUtil.showTextToast(Act_TakeMoney.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_TakeMoney.this, msg.obj.toString());

					} else {
						ProjectUtil.showTextToast(Act_TakeMoney.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) { // 用户未登录或者登陆过期
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_TakeMoney.this, "数据请求失败");
					Logger.i("devtest","提现：" + msg.obj.toString());
				}
				break;
			case 600:
				if(submitDialog!=null&&submitDialog.isShowing())
					submitDialog.dismiss();
				break;
			case 700: // 请求出错
				if(submitDialog!=null&&submitDialog.isShowing())
					submitDialog.dismiss();
				ProjectUtil.showTextToast(Act_TakeMoney.this, R.string.taskerror);
				break;
			default:
				break;
			}
		}
	};
	
	// 接口实现部分
		public void takeMoney(String amount){
			try {
				// Task type 24 is bound to uiHandler, so its progress arrives in the handler
				// above; an exception while building or queuing is only printed, leaving no dialog
				// and no message.
				HttpTask httpTask = (HttpTask)TaskFactory.getInstance(this).produceNetTask(24,uiHandler);
				
				// 添加参数
				httpTask.addParam("amount",amount);
				
				// 提交执行
				SortNetWork.addNetTask(httpTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	/**提现规则*/
	private void showProtocol(){
		Intent exIntent = new Intent();
		// Act_Explain receives the key withdrawMemo under exType and the screen title under
		// exTitle.
		exIntent.putExtra("exType", "withdrawMemo");
		exIntent.putExtra("exTitle", "提现规则");
		exIntent.setClass(this, Act_Explain.class);
		startActivity(exIntent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * Runs after every edit, including the setText made inside it, which re-enters this method
	 * with the shortened text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String total = s.toString().trim();//获得输入的金额
		int i = total.indexOf(".");
		int len = total.length();
		//小数点后位数限制
		if(i!=-1){//如果包含小数点
			// len-i counts the dot plus the digits after it. "12.345" gives i=2, len=6, 6-2=4>3,
			// so the last character is dropped to "12.34" and the cursor goes to 5, the new end. A
			// pasted "1.2345" loses one character per pass: "1.234", then "1.23" on re-entry.
			if(len-i>3){//超过两位小数
				inputMoney.setText(total.subSequence(0, len-1));
				inputMoney.setSelection(len-1);
			}
		}
		// An empty string and a lone dot are skipped because Double.parseDouble throws on both;
		// the comparison only shows a toast and leaves the text as typed.
		if(!"".equals(total)&&!".".equals(total)){
			double money = Double.parseDouble(total);
			if(money>myBalance){
				ProjectUtil.showTextToast(this, "提现金额超出余额！");
			}
		}
	}
	/**
	 * 提示用户重新登陆Dialog
	 */
	private void reLoginDialog(String alert) {
		// Builds a custom dialog from dialog_hit that shows alert, with a visible cancel button
		// and divider.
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
				// The islogin flag in spfconfig is cleared before the application exit and this
				// screen's finish, then Act_Login is started.
				alertDialog.dismiss();
				//将登陆状态置为“false”
				Act_TakeMoney.this
						.getSharedPreferences("spfconfig",Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();//退出登录 	
				finish();
				//跳转登录界面
				Intent intent = new Intent(Act_TakeMoney.this,Act_Login.class);
				startActivity(intent);
			}
		});
		// Touches outside do not close it, so the user must choose cancel or re-login.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int width = SystemUtil.getScreenWidth(this);
		// The dialog takes 90% of the screen width, e.g. 1080 px gives 972.
		lp.width = (int) (width * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is closed here because uiHandler ignores messages once the activity is
		// finishing, so a late end message would not close it.
		if(submitDialog!=null&&submitDialog.isShowing()){
			submitDialog.dismiss();
		}
	}
}
