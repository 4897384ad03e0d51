/*
 * Shows the user's balance records as a paged pull-to-refresh list. onCreate queues the first page
 * request, and the pull and load-more callbacks queue further pages after a 500 ms delay. The
 * request reports back through uiHandler, which appends the parsed records to dataList (the list
 * the adapter renders) and rolls pageNumber back when a later page fails. The refresh flag is
 * shared between the pull callback and uiHandler: it blocks overlapping refreshes and tells the
 * handler to replace the list rather than append to it. A response flagged as a lost login opens a
 * dialog that can log out and return to Act_Login.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.adapter.MyAccountAdapter;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.MyAccount;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Act_AccountBalance extends BaseActivity implements XListView.IXListViewListener {

	XListView balanceList;

	Intent intent;
	MyAccountAdapter myAccountAdapter;
	/**
	 * Backs the adapter; new pages are appended here and it is cleared only when a refresh
	 * succeeds.
	 */
	ArrayList<MyAccount> dataList = new ArrayList<MyAccount>();
	/**
	 * The page to request, counted from 1; the handler decrements it when a later page fails.
	 */
	private int pageNumber = 1;
	private int pageSize = 20;
	private boolean refresh = false;
	/**
	 * Makes the blocking load dialog appear only for the first request; later loads rely on the
	 * list's own indicators.
	 */
	private boolean isFirst;
	private LoadDataDialog loadDialog;
	private Handler mHandler;
	private LinearLayout layoutNull;
	private TextView tvText;
	private View leftLine;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_balance);
		loadDialog = new LoadDataDialog(this);
		isFirst = true;
		// The request runs asynchronously and reports through uiHandler, which uses the views that
		// initView assigns.
		getBalanceList();
		initView();
	}

	public void initView() {
		initTitle("余额");
		balanceList = (XListView) findViewById(R.id.ll_account);
		mHandler = new Handler();
		myAccountAdapter = new MyAccountAdapter(Act_AccountBalance.this, dataList);
		balanceList.setAdapter(myAccountAdapter);
		balanceList.setPullLoadEnable(false);
		balanceList.setXListViewListener(this);

		layoutNull = (LinearLayout) findViewById(R.id.layout_null);
		tvText = (TextView) findViewById(R.id.tv_text);
		tvText.setText("暂无余额信息");
		leftLine = findViewById(R.id.left_line);

	}

	public void getBalanceList() {
		HttpTask httpTask;
		try {
			// Builds task 105 bound to uiHandler. The page is sent as text, e.g. "1" and "20". If
			// building the task throws, the error is only printed, so no request is made and no
			// callback arrives.
			httpTask = (HttpTask) TaskFactory.getInstance(Act_AccountBalance.this).produceNetTask(105, uiHandler);
			httpTask.addParam("pageNumber", pageNumber + "");
			httpTask.addParam("pageSize", pageSize + "");

			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Ignores a pull made while a refresh is still pending. Otherwise it restarts from
				// page 1 and sets refresh so the handler clears the old rows.
				if (!refresh) {
					refresh = true;
					pageNumber = 1;
					getBalanceList();
				}
				// Runs whether or not a request was sent, so the pull header is closed before the
				// response arrives.
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances the page before requesting it; the handler undoes this if the page
				// fails.
				pageNumber++;
				getBalanceList();
				onLoad();
			}
		}, 500);
	}

	/**
	 * 设置展现刷新时间等
	 */
	private void onLoad() {
		// Closes both the header and footer indicators, because this is shared by refresh and
		// load-more.
		balanceList.stopRefresh();
		balanceList.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = dateFormat.format(date);
		balanceList.setRefreshTime(time);
	}

	UiHandler uiHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message message) {
			if (Act_AccountBalance.this == null || Act_AccountBalance.this.isFinishing()) {
				return;
			}
			// A failed later page puts the counter back, so the next load-more asks for the same
			// page again. For example, page 3 fails, the counter returns to 2, and the next
			// pull-up requests 3 again. Page 1 is never decremented.
			if (pageNumber > 1 && (message.arg1 == 600 || message.arg1 == 700
					|| (message.arg1 == 500 && message.arg2 != 1))) {
				pageNumber--;
			}

			switch (message.arg1) {
			case 100: // 开始加载
				if (isFirst && (null != loadDialog) && (!loadDialog.isShowing())) {
					loadDialog.show();
					isFirst = false;
				}
				break;
			case 500: // 加载完成
				if (null != loadDialog && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (message.arg2 == 1) {
					String result = message.obj.toString();
					String deposits = "";
					try {
						JSONObject dataObj = new JSONObject(result);
						// Throws when the key is missing or the body is not JSON. deposits then
						// stays empty and the list is left unchanged.
						deposits = dataObj.getString("deposits");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if (!"".equals(deposits)) {

						// The old rows are dropped only once new data has parsed, so a failed
						// refresh keeps the current list.
						if (refresh) {
							dataList.clear();
							refresh = false;
						}
						Gson gson = new Gson();
						ArrayList<MyAccount> dateList = gson.fromJson(deposits, new TypeToken<ArrayList<MyAccount>>() {
						}.getType());
						if (dateList != null) {
							dataList.addAll(dateList);
						}
						myAccountAdapter.changeData(dataList);

						// Load-more is enabled only when this page came back full (at least 20
						// rows, matching pageSize). For example, 20 rows enable it and 7 rows
						// disable it.
						if (dateList != null && dateList.size() > 19) {
							balanceList.setPullLoadEnable(true);
						} else {
							balanceList.setPullLoadEnable(false);
						}

					} else {
						Logger.e("----------test--------\n", "dateList is null");
					}
				} else if (message.arg2 == 3) {
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						ProjectUtil.showTextToast(Act_AccountBalance.this, message.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_AccountBalance.this, "数据请求失败");
					}

				} else if (message.arg2 == 4) {
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						ProjectUtil.showTextToast(Act_AccountBalance.this, message.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_AccountBalance.this, "数据请求失败");
					}
				} else if (message.arg2 == 5) {
					// Shows the server's message if it contains Chinese text, otherwise a default
					// expired-login message.
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						reLoginDialog(message.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}

				} else {
					ProjectUtil.showTextToast(Act_AccountBalance.this, "数据请求失败");
					Logger.i("lzrtest", "获取个人信息：" + message.obj.toString());
				}
				// Cleared after every completed response, success or not, so the next pull can
				// start a refresh.
				refresh = false;
				// Shows the empty-state panel and hides the divider line whenever no rows are
				// held.
				if (null != dataList && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					leftLine.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					leftLine.setVisibility(View.GONE);
				}
				break;
			case 600:
				refresh = false;
				if (null != loadDialog && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (null != dataList && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					leftLine.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					leftLine.setVisibility(View.GONE);
				}
				break;
			// Handled like 600, but also shows the taskerror string.
			case 700:
				refresh = false;
				if (null != loadDialog && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (null != dataList && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					leftLine.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					leftLine.setVisibility(View.GONE);
				}
				ProjectUtil.showTextToast(Act_AccountBalance.this, R.string.taskerror);
				break;
			default:
				if (null != dataList && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					leftLine.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					leftLine.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Modal prompt with cancel and re-login buttons, sized to 90% of the screen width (e.g. 1080
	 * px gives 972 px). Touching outside does not close it.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View myinflate = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) myinflate.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		Button btnCacel = (Button) myinflate.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		myinflate.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) myinflate.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				// Clears the stored login flag before ending the app's activities and opening the
				// login screen.
				SharedPreferences preferences = getSharedPreferences("spfconfig", MODE_PRIVATE);
				preferences.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				Act_AccountBalance.this.finish();
				Intent intent = new Intent(Act_AccountBalance.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setContentView(myinflate);
		alertDialog.setCanceledOnTouchOutside(false);
		Window mWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		int screenWidth = SystemUtil.getScreenWidth(this);
		lp.width = (int) (0.9 * screenWidth);
		mWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving its activity's window.
		if (null != loadDialog && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

}
