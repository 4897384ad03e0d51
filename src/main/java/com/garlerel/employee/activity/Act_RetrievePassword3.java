/*
 * Lets the user set a new password by typing it twice, checking both entries on the device before
 * sending anything. On OK, setNewPassword rejects an empty entry, a length outside 6–16 or a
 * mismatch with a toast, then queues a network task of type 10 with the password attached.
 * setNewPasswordHandler receives that task's callbacks and switches on msg.arg1: 100 shows the
 * dialog and locks the button, while 500, 600 and 700 unlock it. On a 500 with arg2 equal to 1 it
 * opens the login screen with CLEAR_TOP.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

/**
 * 修改密码
 */
public class Act_RetrievePassword3 extends BaseActivity implements
		View.OnClickListener {
	private EditText textPassword;
	private EditText textPassword2;
	private View btn_ok;
	/**
	 * Created once in onCreate and only shown or dismissed by setNewPasswordHandler while a
	 * submission is pending.
	 */
	private LoadDataDialog submitDialog;
	private Intent intent;
	private String password;
	private String password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submitDialog = new LoadDataDialog(Act_RetrievePassword3.this,
				"数据提交中......");
		setContentView(R.layout.act_retrieve_password3);
		initTitle("设置新密码");

		textPassword = (EditText) findViewById(R.id.et_new_password);
		textPassword2 = (EditText) findViewById(R.id.et_new_repassword);

		btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		View btn_back = findViewById(R.id.img_back);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			setNewPassword();
			break;
		case R.id.img_back:
		// img_again follows the same path as back: the keyboard is hidden first, then the activity
		// finishes.
		case R.id.img_again:
			ProjectUtil.hideSoftInput(Act_RetrievePassword3.this);
			finish();
			break;
		default:
			break;
		}
	}

	private void setNewPassword() {
		password = textPassword.getText().toString().trim();
		password2 = textPassword2.getText().toString().trim();
		// Checks run in order and each returns after its toast, so only the first failure is
		// reported; because of trim, an entry of only spaces counts as empty.
		if(null == password || password.length()<=0){
			ProjectUtil.showTextToast(this,getString(R.string.password_null_error));
			return;
		}
		if(null == password2 || password2.length()<=0){
			ProjectUtil.showTextToast(this,getString(R.string.re_password_null_error));
			return;
		}
		// Only the first field's length is tested, since the equality check below forces the
		// second to match; for example 5 characters are rejected, 16 pass and 17 are rejected.
		if(password.length()<6 || password.length()>16){
			ProjectUtil.showTextToast(this,R.string.password_len_error);
			return;
		}
		// A mismatch clears only the confirmation field and focuses it, so the first entry is kept
		// for the retry.
		if (!password.equals(password2)) {
			ProjectUtil.showTextToast(this,getString(R.string.password_reput_error));
			textPassword2.setText("");
			textPassword2.requestFocus();
			return;
		}

		try {
			ProjectUtil.hideSoftInput(Act_RetrievePassword3.this);
			HttpTask setNewPasswordTask = (HttpTask) TaskFactory
					.getInstance(getApplicationContext()).produceNetTask(10,
							setNewPasswordHandler);
			setNewPasswordTask.addParam("password", password);
			setNewPasswordTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(setNewPasswordTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler setNewPasswordHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Callbacks can arrive after the screen is closing, so they are dropped to avoid
			// touching a window that is going away.
			if (Act_RetrievePassword3.this == null
					|| Act_RetrievePassword3.this.isFinishing()) {
				return;
			}

			Logger.e("lzrtest",
					msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n"
							+ msg.obj.toString());

			switch (msg.arg1) {
			case 100:
				if (submitDialog != null && !submitDialog.isShowing()) {
					submitDialog.show();
				}
				// While the button is unclickable, onClick never runs for it, so a second tap
				// cannot queue another submission.
				btn_ok.setClickable(false);
				break;
			case 500:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				btn_ok.setClickable(true);
				// CLEAR_TOP removes any activities above an existing login instance in the back
				// stack when it is brought forward.
				if (msg.arg2 == 1) {
					ProjectUtil.showTextToast(Act_RetrievePassword3.this,R.string.password_success);
					intent = new Intent(Act_RetrievePassword3.this,
							Act_Login.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					// The server text is shown only if it contains Chinese; anything else is
					// replaced by a generic failure message.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_RetrievePassword3.this,msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(Act_RetrievePassword3.this,"数据请求失败");
					}
					
				}
				break;
			case 600:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				btn_ok.setClickable(true);
				break;
			// Same cleanup as 600, plus the task-error toast.
			case 700:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				btn_ok.setClickable(true);
				ProjectUtil.showTextToast(Act_RetrievePassword3.this,getString(R.string.taskerror));

				break;
			default:
				break;
			}

		}
	};
}
