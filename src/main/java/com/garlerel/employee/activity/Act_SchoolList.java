/*
 * Shows the schools of the stored city and records the one the user taps. onCreate reads cityId
 * from the "spfconfig" preferences as areaId and queues task 101. uiHandler parses the reply's
 * "universities" array into schoolList and binds it to a ListView through Adapter. Typing in the
 * search box filters that adapter, toggles the clear button through handler and shows or hides the
 * hint. A tap sends the school id via task 11, and perfectHandler returns RESULT_OK with the
 * school name only when that request succeeds.
 */
package com.garlerel.employee.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.SchoolBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.JSONHelper;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_SchoolList extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView lvSchool;
	private TextView tvText;
	private Adapter adapter;
	/**
	 * Full list from the last successful load, null before one arrives; filtering always reads
	 * from it and never changes it.
	 */
	private ArrayList<SchoolBean> schoolList = null;
	private EditText etSearch;
	private ImageButton btnSearchClear;
	/**
	 * Rebuilt as a fresh copy of schoolList on every non-empty query.
	 */
	private ArrayList<SchoolBean> mOriginalValues;
	// 城市id
	private String areaId;
	private String universityName;
	private long universityId;
	private LinearLayout layoutNull;
	private LoadDataDialog loadDialog;
	private SharedPreferences spf;
	private LinearLayout hitLayout;
	/**
	 * Built on each tap with the school name and handed to setResult only after the server accepts
	 * the choice.
	 */
	private Intent intent;// 跳转意图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_school_list);
		loadDialog = new LoadDataDialog(this);
		spf = getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
		// With no stored city, getLong returns 0, so the request is sent with areaId "0".
		areaId = String.valueOf(spf.getLong("cityId", 0));
		initView();
		initData();
	}

	private void initView() {
		goneRightView();//隐藏右边View
		initTitle(getResources().getString(R.string.select_school));
		lvSchool = (ListView) findViewById(R.id.lv_school);
		layoutNull = (LinearLayout) findViewById(R.id.layout_null);
		tvText = (TextView) findViewById(R.id.tv_text);
		tvText.setText("暂无学校信息");
		hitLayout = (LinearLayout) findViewById(R.id.hitLayout);
		etSearch = (EditText)findViewById(R.id.etSearch2);
		btnSearchClear = (ImageButton) findViewById(R.id.btnSearchClear);
		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					etSearch.setText("");
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			// True while the clear button is hidden; messages go only on empty/non-empty
			// transitions, so typing "a" then "ab" sends 10001 once.
			boolean hasPadding = true;
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				if(s != null){
					if(s.toString().length()>0){
						if(hasPadding){
							Message msg = new Message();
							msg.what=10001;
							handler.sendMessage(msg);
							hasPadding=false;
						}						
					}else{
						if(!hasPadding){
							Message msg = new Message();
							msg.what=10002;
							handler.sendMessage(msg);
							hasPadding=true;
						}
				    }
					// The adapter exists only after the list has loaded, so text typed earlier
					// filters nothing, and the new adapter starts from the full list.
					if(adapter!=null){
						adapter.getMyFilter(s.toString());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// The hint is visible only while the box is empty.
				if(etSearch.getText().toString().length()==0){
					hitLayout.setVisibility(View.VISIBLE);
		        }else{
		        	hitLayout.setVisibility(View.GONE);
		        }
			}
		});
	}

	/**
	 * 加载学校信息列表
	 */
	public void initSchoolList() {
		// Each successful load makes a new adapter that holds the same schoolList reference, so an
		// empty query shows the newest list.
		adapter = new Adapter(schoolList);
		lvSchool.setAdapter(adapter);
		lvSchool.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions refer to the adapter's possibly filtered data, so the school is read from the
		// adapter rather than from schoolList.
		SchoolBean schoolBean =	(SchoolBean) adapter.getItem(position);
		universityName = schoolBean.name;
		universityId = schoolBean.id;
		intent = new Intent();
		intent.putExtra("school", universityName);
		// Only the id goes to the server; the name travels back to the caller in the result
		// intent.
		perfectSchoolInfo("universityId",String.valueOf(universityId));
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		try {
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(
					getApplicationContext()).produceNetTask(101, uiHandler);
			Logger.i("lzrtest", "区域id：" + areaId);

			httpTask.addParam("areaId", areaId);
			httpTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(httpTask);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 网络访问 Handler
	UiHandler uiHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if (Act_SchoolList.this == null || Act_SchoolList.this.isFinishing()) {
				return;
			}

			switch (msg.arg1) {
			case 100:
				if (loadDialog != null && !loadDialog.isShowing()) {
					loadDialog.show();
				}

				break;
			case 500:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String universities = "";
					try {
						JSONObject obj = new JSONObject(result);
						// getString throws when the key is missing or the body is not JSON;
						// universities then stays "" and the list is not rebuilt.
						universities = obj.getString("universities");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// When nothing was parsed, schoolList keeps any list from an earlier load,
					// which drives the empty-state check below.
					if (!"".equals(universities)) {
						schoolList = JSONHelper.parseArrayList(universities, SchoolBean.class);
						initSchoolList();
					} else {
						Logger.e("lzrtest", "universities is null");
					}

					// The empty-state layout is shown when the list is null or has no entries.
					if (schoolList != null && schoolList.size() > 0) {
						layoutNull.setVisibility(View.GONE);
					} else {
						layoutNull.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 600:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (schoolList != null && schoolList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				break;
			case 700:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (schoolList != null && schoolList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				ProjectUtil.showTextToast(Act_SchoolList.this,R.string.taskerror);
				break;
			default:
				if (schoolList != null && schoolList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * 完善用户学校信息接口
	 * */
	private void perfectSchoolInfo(String peramName, String peramValue) {

		try {
			HttpTask perfectTask = (HttpTask) TaskFactory.getInstance(
					getApplicationContext()).produceNetTask(11,
					perfectHandler);
			perfectTask.addParam(peramName,peramValue);
			perfectTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(perfectTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler perfectHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if (Act_SchoolList.this == null || Act_SchoolList.this.isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "学校信息完善： " + msg.what + "---" + msg.arg1
					+ "---" + msg.arg2 + "---\n" + msg.obj.toString());

			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					// Any other outcome leaves the user on this screen without a message.
					setResult(RESULT_OK, intent);
					finish();
				} 
				break;
			case 700:
				ProjectUtil.showTextToast(Act_SchoolList.this,getString(R.string.taskerror));
				break;

			default:
				break;
			}
		}
	};

	private class Adapter extends BaseAdapter {
		private ArrayList<SchoolBean> data; // 定义数据源

		public Adapter(ArrayList<SchoolBean> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// Reports zero rows before any data is set.
			return data == null ? 0 : data.size();
		}
		
		//过滤查询
		public void getMyFilter(String schoolName){
			if(!TextUtils.isEmpty(schoolName)){
				// The search source is always the full list, so each non-empty query is matched
				// against every school. The match is a
				// case-sensitive substring test, and an empty query restores the full list.
				mOriginalValues =new ArrayList<SchoolBean>(Act_SchoolList.this.schoolList);
				ArrayList<SchoolBean> mNewValues = new ArrayList<SchoolBean>();
				for(int i=0;i<mOriginalValues.size();i++){
					SchoolBean data = mOriginalValues.get(i);
					if(data.name.contains(schoolName)){
						mNewValues.add(data);
					}
				}
				// The filtered copy replaces data; schoolList itself is left as it was.
				this.data = mNewValues;
			}else{
				// An empty query points back at the shared schoolList object rather than at a
				// copy.
				this.data = Act_SchoolList.this.schoolList;
			}
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row's position in the current filtered list, not the school's id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView hv = null;
			// Rows are recycled, so a new holder is created only when a view is first inflated and
			// reused through the tag afterwards.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(Act_SchoolList.this);// 布局文件转换成View
				convertView = mInflater.inflate(R.layout.item_school, null);
				hv = new HolderView();
				hv.tvSchool = (TextView) convertView
						.findViewById(R.id.tv_school);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			hv.tvSchool.setText(data.get(position).name);
			return convertView;
		}
	}

	private static class HolderView {
		TextView tvSchool;
	}
	/**
	 * EditText取消按钮显示 Handler
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only the two codes sent by the search watcher are handled; others are ignored.
			switch (msg.what) {
			case 10001:
				btnSearchClear.setVisibility(View.VISIBLE);
				break;
			case 10002:
				btnSearchClear.setVisibility(View.GONE);
				break;
			}
		}

	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from staying attached to a window that is being
		// destroyed.
		if(loadDialog!=null && loadDialog.isShowing()){
			loadDialog.dismiss();
		}
	}
}
