/*
 * Lets the user pick one reason for the job whose id comes in the launching Intent and upload it,
 * after loading rule text and a length limit from the server. onCreate reads the id, wires the
 * views and queues the rule request, whose replies go to uiHandler, which fills the rule text and
 * caps the free-text field. The four check boxes act as a radio group through onCheckedChanged and
 * share the content field with onClick, which sends the final text through uploadData. Upload
 * replies reach uploadHandler, which closes the screen on success. An expired-login reply opens a
 * dialog that can send the user back to the login screen.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Act_HelpClassmate extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView tv_rule;
	private Button bt_sure;
	/**
	 * Job id from the "jobId" extra; it is -1 when the extra is absent and is sent as is.
	 */
	private long id;
	/**
	 * Reason text to upload; onCheckedChanged writes it when a preset box is checked, and onClick
	 * settles it on submit.
	 */
	private String content = "";
	private LoadDataDialog loadDialog;
	private LoadDataDialog uploadDialog;
	private EditText et_other;
	private CheckBox cb_full, cb_content, cb_salary, cb_other;
	private TextView tv_full, tv_content, tv_salary;
	/**
	 * Maximum length of the free-text reason, taken from the rule reply; it is 0 until that reply
	 * is parsed.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_classmate);
		id = getIntent().getLongExtra("jobId", -1);
		InitView();
		// The rule request is queued only after InitView, because its handler writes into tv_rule
		// and et_other.
		GetHelpRule();
	}

	private void InitView() {
		initTitle("帮帮同学");
		uploadDialog = new LoadDataDialog(this, "数据上传中");
		loadDialog = new LoadDataDialog(this);
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		et_other = (EditText) findViewById(R.id.et_other);
		cb_full = (CheckBox) findViewById(R.id.cb_full);
		cb_content = (CheckBox) findViewById(R.id.cb_content);
		cb_salary = (CheckBox) findViewById(R.id.cb_salary);
		cb_other = (CheckBox) findViewById(R.id.cb_other);
		cb_full.setOnCheckedChangeListener(this);
		cb_content.setOnCheckedChangeListener(this);
		cb_salary.setOnCheckedChangeListener(this);
		cb_other.setOnCheckedChangeListener(this);

		tv_full = (TextView) findViewById(R.id.tv_full);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_sure:
			// The other box wins: its typed text replaces whatever preset text content held. With
			// no box checked, content becomes empty; otherwise content keeps the label of the
			// preset box checked last.
			if (cb_other.isChecked()) {
				content = et_other.getText().toString();
			} else if (!cb_full.isChecked() && !cb_content.isChecked() && !cb_salary.isChecked()) {
				content = "";
			}
			uploadData(id, content);
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checked box unchecks the other three, so at most one stays checked. Those
		// setChecked(false) calls re-enter this method with isChecked false; for the preset boxes
		// that does nothing, and for cb_other it hides et_other. Example: checking cb_salary while
		// cb_other is checked unchecks cb_other, hides the field and sets content to tv_salary's
		// text.
		switch (buttonView.getId()) {
		case R.id.cb_full:
			if (isChecked) {
				cb_content.setChecked(false);
				cb_salary.setChecked(false);
				cb_other.setChecked(false);
				et_other.setVisibility(View.GONE);
				content = tv_full.getText().toString();
			}

			break;
		case R.id.cb_content:
			if (isChecked) {
				cb_full.setChecked(false);
				cb_salary.setChecked(false);
				cb_other.setChecked(false);
				et_other.setVisibility(View.GONE);

				content = tv_content.getText().toString();

			}
			break;
		case R.id.cb_salary:
			if (isChecked) {
				cb_full.setChecked(false);
				cb_content.setChecked(false);
				cb_other.setChecked(false);
				et_other.setVisibility(View.GONE);

				content = tv_salary.getText().toString();

			}

			break;
		// Checking this box leaves content unchanged; onClick reads the typed text at submit time
		// instead.
		case R.id.cb_other:
			if (isChecked) {
				cb_full.setChecked(false);
				cb_content.setChecked(false);
				cb_salary.setChecked(false);
				et_other.setVisibility(View.VISIBLE);
			}
			else
			{
				
				et_other.setVisibility(View.GONE);
			}
			break;

		}

	}

	/**
	 * 上传数据
	 */
	private void uploadData(long id, String content) {
		// Any exception while building or queueing the task is printed and dropped, so no request
		// goes out and no dialog appears.
		try {
			HttpTask upLoadTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(
					6012, uploadHandler);
			// The id is sent as decimal text, so 37 becomes "37".
			upLoadTask.addParam("jobId", id + "");
			upLoadTask.addParam("content", content);
			upLoadTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(upLoadTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取规则
	 */
	private void GetHelpRule() {
		try {
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(
					6011, uiHandler);
			httpTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives upload progress: arg1 100 shows the upload dialog, 500 ends the task with arg2 as
	 * its result, 700 reports a task error, and any other code only hides the dialog.
	 */
	UiHandler uploadHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// 在这里处理接收到的消息
			switch (msg.arg1) {
			case 100: {
				if (uploadDialog != null && !uploadDialog.isShowing()) {
					uploadDialog.show();
				}
			}
				break;

			// 任务执行结束
			case 500: {

				// 隐藏网络加载圈
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				// 根据任务执行结果处理界面数据
				if (msg.arg2 == 1) {
						

				} else if (msg.arg2 == 4) {// 请求失败
					// arg2 4 shows the server's text from msg.obj and leaves the screen open for
					// another try.
					ProjectUtil.showTextToast(Act_HelpClassmate.this, msg.obj.toString());
				} else if (msg.arg2 == -1) {
					// arg2 -1 is the success path: it confirms with a toast and closes this
					// screen.
					ProjectUtil.showTextToast(Act_HelpClassmate.this, "操作成功");
					finish();
				}
				break;
			}
			case 700: {
					ProjectUtil.showTextToast(Act_HelpClassmate.this, R.string.taskerror);
				break;
			}
			default: {
				// 隐藏网络加载圈
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				break;
			}
			}
		}
	};



	/**
	 * Receives rule-request progress with the same arg1 codes as uploadHandler, but ignores
	 * messages once the activity is finishing, so a late reply does not touch a closing screen.
	 */
	UiHandler uiHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {

			if (Act_HelpClassmate.this == null || Act_HelpClassmate.this.isFinishing()) {
				return;
			}
			// 在这里处理接收到的消息
			switch (msg.arg1) {
			case 100: {
				if (loadDialog != null && !loadDialog.isShowing()) {
					loadDialog.show();
				}
			}
				break;

			// 任务执行结束
			case 500: {

				// 隐藏网络加载圈
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// 根据任务执行结果处理界面数据
				if (msg.arg2 == 1) {
					// Expects a body shaped like {"rules":{"count":N,"rule":"..."}}. A missing key
					// throws JSONException, which is printed and leaves the rule text and limit
					// unchanged.
					String result = msg.obj.toString();
					Log.e("msg", msg.obj.toString());
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject jsonObject = jo.getJSONObject("rules");
						count = jsonObject.getInt("count");
						String helpRule = jsonObject.getString("rule");
						tv_rule.setText(helpRule);
						// Caps typed input at count characters; with count 50, a 60-character
						// paste is cut to 50.
						et_other.setFilters(new InputFilter[] { new InputFilter.LengthFilter(count) }); 
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.arg2 == 3) {// 请求失败
					// Server text is shown only if it contains Chinese characters; anything else
					// gets a generic failure message.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_HelpClassmate.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_HelpClassmate.this, "数据请求失败");

					}
				} else if (msg.arg2 == 4) {// 请求失败
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_HelpClassmate.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_HelpClassmate.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) { // 登录失效，提示重新登录
					// arg2 5 means the login has expired, so this case opens the re-login dialog
					// instead of a toast.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_HelpClassmate.this, "数据请求失败");
					Logger.i("lzrtest", "获取个人信息：" + msg.obj.toString());
				}

				break;
			}
			case 700: {
					ProjectUtil.showTextToast(Act_HelpClassmate.this, R.string.taskerror);

				break;
			}
			}
		}
	};
	/**
	 * 重新登录提示框
	 */
	private void reLoginDialog(String alert) {
		// Builds a prompt with cancel and confirm buttons; tapping outside it does not close it.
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
				// Clears the stored login flag before leaving, so the next start treats the user
				// as logged out. It then exits through the application object and opens the login
				// screen.
				getSharedPreferences("spfconfig", 0).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_HelpClassmate.this, Act_Login.class);
				startActivity(intent);

			}
		});

		alertDialog.setContentView(rootView);
		alertDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 90% of the screen width, truncated to an int: a 1080-pixel screen gives 972.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();

	}

}
