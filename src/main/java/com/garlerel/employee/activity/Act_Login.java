/*
 * Signs an employee in with a phone number and password and stores the returned profile in the
 * "spfconfig" preferences so later screens can read it. On the first launch it requests protocol
 * records once. If preferences already mark the user as logged in, it jumps straight to Act_Main.
 * A login request is queued as network task type 1, and loginHandler drives the UI through the
 * task's stages by arg1: it shows the dialog at 100 and handles the result at 500, 600 or 700.
 * protocolNet queues task type 133, and uiHandler writes the returned protocols into the local
 * database.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.MemberBean;
import com.garlerel.employee.table.ProtocolTable;
import com.garlerel.employee.update.APP4Grade;
import com.garlerel.employee.util.MD5Helper;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.ProtocolNet;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Login extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private EditText tv_phoneNumber, tv_password;

	private String phoneNum,password;

	private Button btnLogin;

	private SharedPreferences spf;

	/**
	 * When true, login() uses the password passed in the Intent and the phone number saved in
	 * preferences instead of reading the input fields.
	 */
	private boolean skipLogin;
	private final String loginPersonType = "servant";

	private LoadDataDialog loadDataDialog;// 显示dialog
	private SQLiteHelper dbHelper;

	HttpTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		loadDataDialog = new LoadDataDialog(this, "登录中......");// 带了上下文，仅仅实例化了一个dialog而并没有显示。
		dbHelper = SQLiteHelper.getInstance(this, "yuepin.db", 1);

		skipLogin = getIntent().getBooleanExtra("skipLogin", false);
		password = getIntent().getStringExtra("password");

		// 将Activity加入容器
		ProjectApplaction.getInstance().addActivity(this);
		spf = getSharedPreferences("spfconfig", 0);
		// The flag is set as soon as the request is created, not when it succeeds, so a failed
		// first fetch is not retried on later launches.
		if (!spf.getBoolean("hasAllProtocol", false)) {
			new ProtocolNet(Act_Login.this);
			spf.edit().putBoolean("hasAllProtocol", true).commit();
		}
		phoneNum = spf.getString("phonenum", "");

		// finish() does not end onCreate, so the skipLogin check and initView below still run
		// after Act_Main is started.
		if (spf.getBoolean("islogin", false)) {
			APP4Grade.VersonCheck(getApplicationContext(), false);
			nextActivity(Act_Main.class, true);
		}
		if (skipLogin) {
			login();
		}
		initView();
	}

	public void initView() {

		tv_phoneNumber = (EditText) findViewById(R.id.tv_phoneNumber);
		tv_password = (EditText) findViewById(R.id.tv_password);
		tv_phoneNumber.setText(phoneNum);
		// Puts the cursor after the restored number; phoneNum is never null here because
		// preferences default it to "".
		tv_phoneNumber.setSelection(phoneNum.length());

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		tv_phoneNumber.setOnFocusChangeListener(this);
		tv_password.setOnFocusChangeListener(this);
	}

	/**
	 * Starts the given screen; when isFinish is true the login screen is also closed, so Back will
	 * not return to it.
	 */
	private void nextActivity(Class<?> cls, boolean isFinish) {
		Intent intent = new Intent(Act_Login.this, cls);
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

	private void showLoginError(String hit) {
		ProjectUtil.showTextToast(Act_Login.this, hit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_password:
			nextActivity(Act_RetrievePassword.class, false);
			break;
		case R.id.register:
			nextActivity(Act_RegisterPhone.class, false);
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Checks run in this order: empty phone, invalid phone, then empty password, and only the
	 * first failure is reported. For example, if the phone is "123" and the password is empty,
	 * only the phone_error message is shown.
	 */
	private void login() {
		if (!skipLogin) {
			password = tv_password.getText().toString().trim();
			phoneNum = tv_phoneNumber.getText().toString().trim();
		}
		if (phoneNum == null || phoneNum.length() <= 0) {
			showLoginError(getString(R.string.phone_null_error));
			return;
		}
		if (!ProjectUtil.isPhoneNum(phoneNum)) {
			showLoginError(getString(R.string.phone_error));
		} else {
			if (password == null || password.length() <= 0) {
				showLoginError(getString(R.string.password_null_error));
				return;
			}
			try {
				// 任务类型 1：登录请求
				loginTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(1, loginHandler);
				loginTask.addParam("username", phoneNum);
				// Only the MD5 digest of the password is sent, never the plain text.
				loginTask.addParam("password", MD5Helper.getMd5Code(password));
				loginTask.addParam("type", loginPersonType);
				// Marks the request as a single task for SortNetWork.
				loginTask.setSingleTaskFlag(true);
				SortNetWork.addNetTask(loginTask);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	// -----------登录------------------------
	UiHandler loginHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if (Act_Login.this == null || Act_Login.this.isFinishing()) {
				return;
			}
			Logger.e("lzrtest", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			// 数据加载前
			case 100:
				if (loadDataDialog != null) {
					if (!loadDataDialog.isShowing()) {
						loadDataDialog.show();
					}
				}
				// Disabling the button while the request runs stops a second tap from queuing
				// another login.
				btnLogin.setClickable(false);
				ProjectUtil.hideSoftInput(Act_Login.this);
				break;
			// 数据加载完成
			case 500:
				btnLogin.setClickable(true);
				if (loadDataDialog != null) {
					if (loadDataDialog.isShowing()) {
						loadDataDialog.dismiss();
					}
				}
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					Log.e("result", result);
					String member = "";

					try {
						// If the "member" key is missing, member stays "", Gson parses that to
						// null, and the bean == null branch stores id 0.
						member = new JSONObject(result).getString("member");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Gson gson = new Gson();
					MemberBean bean = gson.fromJson(member, MemberBean.class);


					// The login flags are saved before the profile fields. On the next launch,
					// islogin true sends onCreate straight to Act_Main.
					spf.edit().putBoolean("islogin", true).apply();
					spf.edit().putString("loginpersontype", loginPersonType).apply();
					spf.edit().putString("phonenum", phoneNum).apply();

					if (bean != null) {
						spf.edit().putLong("loginmemberid", bean.id).apply();
						spf.edit().putString("invitationCode", bean.invitationCode).apply();
						if (bean.servant != null) {
							spf.edit().putBoolean("servantIsNull", false).apply();
							spf.edit().putBoolean("accountFullInfo", bean.servant.accountFullInfo).apply();
							spf.edit().putFloat("score", bean.servant.score).apply();
							spf.edit().putString("headPhoto", bean.servant.headPhoto).apply();
							spf.edit().putInt("positive", bean.servant.positive).apply();
							spf.edit().putInt("moderate", bean.servant.moderate).apply();
							spf.edit().putInt("negative", bean.servant.negative).apply();
							spf.edit().putString("nickname", bean.servant.nickname).apply();

							// For idcard, gender, height, university and specialty, the stored
							// flag is true when the value is missing and false when it is present.
							// For example, idcard "" stores idcard=true.
							if (bean.servant.idcard != null && bean.servant.idcard.length() > 0) {
								spf.edit().putBoolean("idcard", false).apply();
							} else {
								spf.edit().putBoolean("idcard", true).apply();
							}
							if (bean.servant.gender != null && bean.servant.gender.length() > 0) {
								spf.edit().putBoolean("gender", false).apply();
							} else {
								spf.edit().putBoolean("gender", true).apply();
							}
							// fullname uses the opposite sense: true when a name is present, false
							// when it is missing.
							if (bean.servant.fullName != null && bean.servant.fullName.length() > 0){
								spf.edit().putBoolean("fullname", true).apply();
							}else {
								spf.edit().putBoolean("fullname", false).apply();
							}
							if (bean.servant.height != null && bean.servant.height.length() > 0) {
								spf.edit().putBoolean("height", false).apply();
							} else {
								spf.edit().putBoolean("height", true).apply();
							}
							// Only university is null-checked here; its name field is read
							// directly.
							if (bean.servant.university != null && bean.servant.university.name.length() > 0){
								spf.edit().putBoolean("university", false).apply();
							} else {
								spf.edit().putBoolean("university", true).apply();
							}
							if (bean.servant.specialty != null && bean.servant.specialty.length() > 0) {
								spf.edit().putBoolean("specialty", false).apply();
							} else {
								spf.edit().putBoolean("specialty", true).apply();
							}
						} else {
							spf.edit().putBoolean("servantIsNull", true).apply();
							spf.edit().putBoolean("accountFullInfo", false).apply();
							spf.edit().putFloat("score", 4.5f).apply();
							spf.edit().putString("headPhoto", "").apply();
							spf.edit().putInt("positive", 0).apply();
							spf.edit().putInt("moderate", 0).apply();
							spf.edit().putInt("negative", 0).apply();
							spf.edit().putString("nickname", "匿名").apply();
							spf.edit().putBoolean("idcard", true).apply();
							spf.edit().putBoolean("gender", true).apply();
							spf.edit().putBoolean("fullname", false).apply();
							spf.edit().putBoolean("height", true).apply();
							spf.edit().putBoolean("university", true).apply();
							spf.edit().putBoolean("specialty", true).apply();
						}
					} else {
						spf.edit().putLong("loginmemberid", 0).apply();
						spf.edit().putString("invitationCode", "").apply();
					}

					// 检查升级
					APP4Grade.VersonCheck(getApplicationContext(), false);
					// Closing this screen after starting Act_Main means Back from the main screen
					// does not return to login.
					nextActivity(Act_Main.class, true);

				}else if (msg.arg2 == 3){
					if (ProjectUtil.isContainChinese(msg.obj.toString())){
						showLoginError(msg.obj.toString());
					} else {
						showLoginError("登录失败");
					}
				}else if (msg.arg2 == 4){
					if (ProjectUtil.isContainChinese(msg.obj.toString())){
						showLoginError(msg.obj.toString());
					} else {
						showLoginError("登录失败");
					}
				}else if (msg.arg2 == 5){
					if (ProjectUtil.isContainChinese(msg.obj.toString())){
						showLoginError(msg.obj.toString());
					} else {
						showLoginError("登录失败");
					}
				} else {
					Logger.i("lzrtest",  "登录：" + msg.obj.toString());
					showLoginError("数据请求失败");
				}
				break;
			// For 600 the UI is restored silently, while 700 also shows the taskerror string.
			case 600:
				btnLogin.setClickable(true);
				if (loadDataDialog != null) {
					if (loadDataDialog.isShowing()) {
						loadDataDialog.dismiss();
					}
				}
				break;
			case 700:
				btnLogin.setClickable(true);
				if (loadDataDialog != null) {
					if (loadDataDialog.isShowing()) {
						loadDataDialog.dismiss();
					}
				}
				showLoginError(getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Queues protocol task 133, whose result arrives at uiHandler. Errors while creating the task
	 * are only printed.
	 */
	public void protocolNet() {
		try {
			// 任务类型 133：获取协议信息
			HttpTask setPasswordTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(133, uiHandler);
			setPasswordTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(setPasswordTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the protocol task. When arg1 is 500 and arg2 is 1, it parses the "protocols" array
	 * and upserts each record into the database opened in onCreate. Other outcomes are only
	 * logged.
	 */
	UiHandler uiHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if (Act_Login.this == null || Act_Login.this.isFinishing()) {
				return;
			}
			switch (msg.arg1) {
			// 数据加载完成
			case 500:
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String resultstr = "";
					try {
						resultstr = new JSONObject(result).getString("protocols");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Gson gson = new Gson();
					ArrayList<ProtocolTable> lists = gson.fromJson(resultstr, new TypeToken<ArrayList<ProtocolTable>>() {
					}.getType());

					// A null list, for example when the "protocols" key was missing, is replaced
					// with an empty list, so nothing is written.
					for (ProtocolTable protocol : lists != null ? lists : new ArrayList<ProtocolTable>()) {
						boolean bool = protocol.insertOrUpdateLocalDataBase(getApplicationContext(), dbHelper);
						Logger.i("lzrtest", "bool: " + bool);
					}
				} else {
					Logger.e("lzrtest", "获取协议信息：" + msg.obj.toString());
				}
				break;
			// 加载失败
			case 600:
				Logger.e("lzrtest", "获取协议信息：2131165324");
				break;
			// 加载失败
			case 700:
				Logger.e("lzrtest", "获取协议信息：2131165325");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// loginTask is only set once login() has queued a request, so this is skipped if the user
		// never tried to log in.
		if (loginTask != null) {
			loginTask.cancelTask(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps it from outliving the activity's window.
		if (loadDataDialog != null) {
			if (loadDataDialog.isShowing()) {
				loadDataDialog.dismiss();
			}
		}
	}
}
