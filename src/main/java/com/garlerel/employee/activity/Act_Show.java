/*
 * Lists exposure categories of either the reliable or the unreliable kind in a grid, reloading
 * from task 5001 whenever a tab is chosen. selectType stores the kind in the type field, restyles
 * both tabs, empties the grid and requests that kind. uiHandler passes a successful reply to
 * parseJson, which replaces dataList. The Adapter reads dataList and type directly, so icon color
 * follows the current tab. Tapping a category opens Act_WatchMsg with its name and id.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.ShowTypeBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 曝光台：靠谱/不靠谱两类，点击一项进入该类的帖子列表（Act_WatchMsg）
 */
public class Act_Show extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View llReliable, llUnreliable;
	private GridView gvShow;
	private Adapter adapter;
	private List<ShowTypeBean> dataList = new ArrayList<ShowTypeBean>();
	// 当前显示的类别：reliable 或 unreliable
	private String type = "reliable";
	private LoadDataDialog loadDataDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show);
		loadDataDialog = new LoadDataDialog(this);
		initView();
		// Must follow initView, because selectType uses the tab views and the adapter.
		selectType("reliable");
	}

	private void initView() {
		initTitle("曝光台");
		llReliable = findViewById(R.id.ll_reliable);
		llUnreliable = findViewById(R.id.ll_unreliable);
		llReliable.setOnClickListener(this);
		llUnreliable.setOnClickListener(this);
		gvShow = (GridView) findViewById(R.id.gv_show);
		adapter = new Adapter();
		gvShow.setAdapter(adapter);
		gvShow.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_reliable:
			selectType("reliable");
			break;
		case R.id.ll_unreliable:
			selectType("unreliable");
			break;
		default:
			break;
		}
	}

	private void selectType(String type) {
		this.type = type;
		// Any value other than "reliable" gets the unreliable styling.
		boolean reliable = "reliable".equals(type);
		llReliable.setSelected(reliable);
		llUnreliable.setSelected(!reliable);
		llReliable.setBackgroundResource(reliable ? R.color.ms_show_tab_on : R.color.ms_show_tab_off);
		llUnreliable.setBackgroundResource(reliable ? R.color.ms_show_tab_off : R.color.ms_show_tab_on);
		// Cleared before the request, so items of the previous kind do not stay visible while
		// loading.
		dataList.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	/**
	 * 曝光台类别：5001
	 */
	private void loadData() {
		try {
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(5001, uiHandler);
			httpTask.addParam("type", type);
			httpTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through Adapter.getItem, so this is the dataList entry at that
		// position.
		ShowTypeBean bean = (ShowTypeBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, Act_WatchMsg.class);
		// Act_WatchMsg reads the title as a String and feedbackTypeId as a long.
		intent.putExtra("title", bean.name);
		intent.putExtra("feedbackTypeId", bean.id);
		startActivity(intent);
	}

	private UiHandler uiHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Replies that arrive once the activity is finishing are dropped, so no dialog or
			// toast opens on a closing screen.
			if (isFinishing())
				return;
			switch (msg.arg1) {
			// 开始加载数据
			case 100:
				if (loadDataDialog != null && !loadDataDialog.isShowing())
					loadDataDialog.show();
				break;
			// 加载数据结束，获取结果
			case 500:
				if (loadDataDialog != null && loadDataDialog.isShowing())
					loadDataDialog.dismiss();
				// arg2 1 parses the list. 3 or 4 show the server text if it contains Chinese
				// characters, else a generic failure toast. 5 opens the re-login dialog. Other
				// values show the generic toast and log the body.
				if (msg.arg2 == 1) {
					parseJson(msg.obj.toString());
				} else if (msg.arg2 == 3 || msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString()))
						ProjectUtil.showTextToast(Act_Show.this, msg.obj.toString());
					else
						ProjectUtil.showTextToast(Act_Show.this, "数据请求失败");
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString()))
						reLoginDialog(msg.obj.toString());
					else
						reLoginDialog("当前用户登录已失效，请重新登录！");
				} else {
					ProjectUtil.showTextToast(Act_Show.this, "数据请求失败");
					Logger.i("lzrtest", "曝光台：" + msg.obj.toString());
				}
				break;
			// 服务器接口异常
			case 600:
				if (loadDataDialog != null && loadDataDialog.isShowing())
					loadDataDialog.dismiss();
				break;
			// 本地任务执行异常
			case 700:
				if (loadDataDialog != null && loadDataDialog.isShowing())
					loadDataDialog.dismiss();
				ProjectUtil.showTextToast(Act_Show.this, R.string.taskerror);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * {"showTypes":[ShowTypeBean]}
	 */
	private void parseJson(String result) {
		try {
			JSONObject jobj = new JSONObject(result);
			// The TypeToken keeps the element type, so Gson builds ShowTypeBean objects. A missing
			// "showTypes" array throws, and the already cleared list stays empty.
			List<ShowTypeBean> list = new Gson().fromJson(jobj.getJSONArray("showTypes").toString(),
					new TypeToken<List<ShowTypeBean>>() {
					}.getType());
			dataList.clear();
			dataList.addAll(list);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; onItemClick does not use it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its image and name are reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(Act_Show.this).inflate(R.layout.show_type, parent, false);
			}
			ShowTypeBean bean = dataList.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			// The color depends on the current tab, not on the bean, so every item on a tab gets
			// the same icon.
			img.setImageResource("reliable".equals(type) ? R.color.ms_show_good : R.color.ms_show_bad);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(bean.name);
			return convertView;
		}
	}

	/**
	 * Cancel only closes the dialog. Confirm clears "islogin", calls exit on the application,
	 * finishes and opens Act_Login. The width is 90% of the screen.
	 */
	private void reLoginDialog(String alert) {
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
				//退出登录
				getSharedPreferences("spfconfig", MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_Show.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if (loadDataDialog != null && loadDataDialog.isShowing()) {
			loadDataDialog.dismiss();
		}
	}
}
