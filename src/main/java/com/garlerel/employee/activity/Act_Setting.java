/*
 * Shows the settings screen, whose rows open the password, phone and help screens, refresh the
 * stored profile, clear the image cache, check for updates or log out. Refresh and logout each
 * build a network task from a numeric id through TaskFactory and queue it with SortNetWork. Each
 * result comes back to its own UiHandler, which switches on msg.arg1 and, for the refresh result,
 * also on msg.arg2. Profile fields are written to the "spfconfig" preferences. Both logout paths
 * clear that file's "islogin" flag, call ProjectApplaction.exit() and open Act_Login.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.MemberBean;
import com.garlerel.employee.update.APP4Grade;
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

public class Act_Setting extends BaseActivity implements View.OnClickListener {

	/**
	 * Reused by every navigation case in onClick; it only holds the most recently started intent.
	 */
	private Intent intent;
	/**
	 * Progress dialog driven by the refresh handler: shown when arg1 is 100, dismissed when arg1
	 * is 500, 600 or 700, and dismissed again in onDestroy if it is still up.
	 */
	private LoadDataDialog submitDialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Same "spfconfig" file that the logout and re-login paths reopen by name to clear "islogin".
	 */
	private SharedPreferences spf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		submitDialog = new LoadDataDialog(this, "数据提交中......");
		initTitle("设置");
		spf = getSharedPreferences("spfconfig", MODE_PRIVATE);

		goneRightView();

		// 将创建的activity放入集合统一管理，可用于退出登录时的清空
		ProjectApplaction.getInstance().addActivity(this);

		findViewById(R.id.change_password).setOnClickListener(this);
		findViewById(R.id.change_phone).setOnClickListener(this);
		findViewById(R.id.call_help).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.refreshen).setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);

		final TextView verson = (TextView) findViewById(R.id.verson);
		// Label reads "AGJZ-" plus the package versionName plus the suffix, so a versionName of
		// 2.3 shows as "AGJZ-2.3版本".
		verson.setText("AGJZ-" + getVersionCode(Act_Setting.this) + "版本");
	}

	/**
	 * Despite the name, returns the package's versionName rather than its version code. On
	 * NameNotFoundException it falls back to "1.0".
	 */
	public static String getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "1.0";
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password:
			intent = new Intent(this, Act_ChangeSetpassword.class);
			startActivity(intent);
			break;
		case R.id.change_phone:
			intent = new Intent(this, Act_ChangeSetphone.class);
			startActivity(intent);
			break;
		case R.id.call_help:
			intent = new Intent(this, Act_HelpNote.class);
			startActivity(intent);
			break;
		case R.id.refreshen:
			getPersonInfo();
			break;
		case R.id.clear_cache:
			clearDialog();
			break;
		case R.id.check_version:
			// The boolean passed here is the only argument besides the context, and its effect is
			// decided inside APP4Grade.
			APP4Grade.VersonCheck(this, true);
			break;
		case R.id.btn_exit:
			exit();
			break;

		default:
			break;
		}
	}

	/**
	 * Queues the profile-refresh task built from id 104. Results arrive asynchronously in
	 * getPersonInfoHandler, and any exception while building or queueing is only printed, so the
	 * screen shows nothing in that case.
	 */
	private void getPersonInfo() {
		try {
			HttpTask getPersonInfoTask = (HttpTask) TaskFactory.getInstance(
					getApplicationContext()).produceNetTask(
					104, getPersonInfoHandler);
			// Refresh passes false here while logout passes true, so the two tasks are queued with
			// different flag values.
			getPersonInfoTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(getPersonInfoTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler getPersonInfoHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Drops results that arrive once the activity is finishing, so no toast or dialog is
			// opened on a closing screen.
			if (Act_Setting.this != null && !Act_Setting.this.isFinishing()) {

				Logger.e("lzrtest", "获取个人信息： " + msg.what + "---" + msg.arg1
						+ "---" + msg.arg2 + "---\n"
						+ msg.obj.toString());

				// Only arg1 values 700, 100, 600 and 500 are handled, and any other value is
				// ignored. Values 500, 600 and 700 all take the progress dialog down, and 700 also
				// shows the generic task-error toast.
				switch (msg.arg1) {
				case 700:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					ProjectUtil.showTextToast(Act_Setting.this,
							getString(R.string.taskerror));
					break;
				case 100:
					if (submitDialog != null && !submitDialog.isShowing()) {
						submitDialog.show();
					}
					break;
				case 600:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					break;
				case 500:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					// Within arg1 500, arg2 picks the outcome. 1 parses and stores the profile, 3
					// and 4 show the server text, 5 offers re-login, and anything else shows a
					// generic failure toast.
					if (msg.arg2 == 1) {
						ProjectUtil.showTextToast(Act_Setting.this, "刷新数据完成");
						String result = msg.obj.toString();
						// If the body is not valid JSON or has no "member" key, this stays empty.
						// Gson then returns null for the empty string, which leads to the else
						// branch that resets the id to 0 and the invitation code to "".
						String member = "";
						try {
							JSONObject obj = new JSONObject(result);
							member = obj.getString("member");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Gson gson = new Gson();
						MemberBean bean = gson
								.fromJson(member, MemberBean.class);

						if (bean != null) {

							// 将个人信息保存在sp
							spf.edit().putLong("loginmemberid", bean.id)
									.apply();
							spf.edit()
									.putString("invitationCode",
											bean.invitationCode).apply();
							// Member-level fields are always written, but the servant-level fields
							// come from the nested servant object. When it is absent, fixed
							// defaults are stored and "servantIsNull" tells readers which case
							// applied.
							if (bean.servant != null) {
								spf.edit().putBoolean("servantIsNull", false)
										.apply();
								spf.edit().putFloat("score", bean.servant.score)
										.apply();
								spf.edit()
										.putString("headPhoto",
												bean.servant.headPhoto).apply();
								spf.edit()
										.putInt("positive", bean.servant.positive)
										.apply();
								spf.edit()
										.putInt("moderate", bean.servant.moderate)
										.apply();
								spf.edit()
										.putInt("negative", bean.servant.negative)
										.apply();
								spf.edit()
										.putString("nickname",
												bean.servant.nickname).apply();
							} else {
								spf.edit().putBoolean("servantIsNull", true)
										.apply();
								spf.edit().putFloat("score", 0).apply();
								spf.edit().putString("headPhoto", "").apply();
								spf.edit().putInt("positive", 0).apply();
								spf.edit().putInt("moderate", 0).apply();
								spf.edit().putInt("negative", 0).apply();
								// Placeholder nickname used when the member has no servant record.
								spf.edit().putString("nickname", "匿名").apply();
							}
						} else {
							spf.edit().putLong("loginmemberid", 0).apply();
							spf.edit().putString("invitationCode", "").apply();
						}

					} else if (msg.arg2 == 3) {
						// Server text is shown only when it contains Chinese characters, which
						// keeps other payloads off the screen and replaces them with a generic
						// message.
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_Setting.this,
									msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_Setting.this,
									"数据请求失败");
						}
					} else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							// 提示内容含“个人信息”时不弹出提示
							if (!msg.obj.toString().contains("个人信息")) {
								ProjectUtil.showTextToast(Act_Setting.this,
										msg.obj.toString());
							}
						} else {
							ProjectUtil.showTextToast(Act_Setting.this,
									"数据请求失败");
						}
					} else if (msg.arg2 == 5) {
						// arg2 5 leads to reLoginDialog instead of a toast, using the server text
						// when it is Chinese and a fixed session-expired message otherwise.
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							reLoginDialog(msg.obj.toString());
						} else {
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						ProjectUtil.showTextToast(Act_Setting.this, "数据请求失败");
						Logger.i("lzrtest", "刷新信息：" + msg.obj.toString());
					}
					break;
				}
			}
		}

	};

	/**
	 * 清空图片缓存dialog
	 */
	private void clearDialog() {
		// Confirmation dialog for clearing the cache. Nothing is cleared unless the "sure" button
		// is pressed, and tapping outside does not dismiss it.
		final Dialog dialog = new Dialog(
				Act_Setting.this, R.style.dialog4style);
		View rootView = LayoutInflater.from(Act_Setting.this).inflate(
				R.layout.dialog_alert, null);
		TextView tvContent = (TextView) rootView
				.findViewById(R.id.tv_content);
		tvContent.setText("确认清空缓存？");

		rootView.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		rootView.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						imageLoader.clearMemoryCache();
						// Both the memory and the disk caches of the shared ImageLoader instance
						// are cleared, so images are fetched again on their next display.
						imageLoader.clearDiskCache();
						ProjectUtil.showTextToast(Act_Setting.this, "缓存已清空");
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(rootView);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// For example, a 1080-pixel-wide screen gives 1080 * 0.9 = 972, truncated to int by the
		// cast.
		lp.width = (int) (SystemUtil.getScreenWidth(Act_Setting.this) * 0.9);// 设置dialog的宽度为当前屏幕的90%
		dialogWindow.setAttributes(lp);

		dialog.show();
	}

	/**
	 * 退出登录
	 */
	private void exit() {
		// Asks for confirmation first; only the "sure" button calls exitTask, which sends the
		// logout request.
		final Dialog logOutDialog = new Dialog(
				Act_Setting.this, R.style.dialog4style);
		View rootView = LayoutInflater.from(Act_Setting.this).inflate(
				R.layout.dialog_alert, null);
		TextView tvContent = (TextView) rootView
				.findViewById(R.id.tv_content);
		tvContent.setText(R.string.login_out_ask);

		rootView.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logOutDialog.dismiss();
					}
				});
		rootView.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logOutDialog.dismiss();
						exitTask();
					}
				});
		logOutDialog.setCanceledOnTouchOutside(false);
		logOutDialog.setContentView(rootView);
		Window dialogWindow = logOutDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(Act_Setting.this) * 0.9);
		dialogWindow.setAttributes(lp);
		logOutDialog.show();
	}

	/**
	 * 退出登录task
	 */
	private void exitTask() {
		// Builds the logout task from id 17 and queues it, so the local logout in exitHandler runs
		// only after a result comes back.
		try {
			HttpTask exitTask = (HttpTask) TaskFactory.getInstance(
					getApplicationContext()).produceNetTask(
					17, exitHandler);
			exitTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(exitTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler exitHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if (Act_Setting.this != null && !Act_Setting.this.isFinishing()) {

				Logger.e("lzrtest", "退出登录：" + msg.what + "---" + msg.arg1
						+ "---" + msg.arg2 + "---\n"
						+ msg.obj.toString());

				// Arg1 values 500, 600 and 700 all end the session locally, whatever the server
				// answered, and other values such as 100 are ignored. The order matters: the flag
				// and cookies are cleared before ProjectApplaction.exit(), and Act_Login is
				// started before this activity finishes.
				switch (msg.arg1) {
				case 700:
				case 600:
				case 500:
					getSharedPreferences("spfconfig", MODE_PRIVATE).edit()
							.putBoolean("islogin", false).apply();
					try {
						// A failure while clearing cookies is only printed, so logout still
						// continues to the login screen.
						SortNetWork.cleanCookieInfo(getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					ProjectApplaction.getInstance().exit();
					Intent intent = new Intent(Act_Setting.this,
							Act_Login.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		}
	};

	/**
	 * 登录已失效，请重新登录 dialog
	 */
	private void reLoginDialog(String alert) {
		// Uses the dialog_hit layout with its normally hidden cancel button and divider made
		// visible. Cancel just closes the dialog, leaving the user on this screen.
		final Dialog alertDialog = new Dialog(
				Act_Setting.this, R.style.dialog4style);
		View rootView = LayoutInflater.from(Act_Setting.this).inflate(
				R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView
				.findViewById(R.id.tv_content);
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
				// Unlike exitHandler, this path clears "islogin" and the activity stack without
				// calling SortNetWork.cleanCookieInfo.
				getSharedPreferences("spfconfig", MODE_PRIVATE).edit()
						.putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_Setting.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(Act_Setting.this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-visible progress dialog so its window does not outlive the activity,
		// for example when a refresh is still running as the screen closes.
		if (submitDialog != null && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}
	}

}
