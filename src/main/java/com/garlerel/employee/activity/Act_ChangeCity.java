/*
 * Lets the user pick a city marked open in the local AreaTable and returns it to the calling
 * screen. onCreate fills cityList from the database first, so the list shows at once, then asks
 * the server for the open cities. On success, checkSQLite rewrites the status flags and reloads
 * the list. cityList holds one map per row with id and name and is shared by the adapter, the
 * click handler and checkSQLite.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.AreaAndSortBean;
import com.garlerel.employee.table.AreaTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_ChangeCity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ArrayList<HashMap<String, Object>> cityList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Stays null until a successful server reply is parsed. checkSQLite does nothing while it is
	 * null.
	 */
	private ArrayList<AreaAndSortBean> openCityList;
	private CityAdapter cityAdapter;
	private SQLiteHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_city);
		// The helper must exist before getCityFromDB runs, because every query and update in this
		// screen goes through it.
		helper = SQLiteHelper.getInstance(getApplication(), "yuepin.db", 1);
		initView();
		getCityFromDB();
		getOpenCity();
	}
	
	private void initView(){
		initTitle("切换城市");
		listView = (ListView) findViewById(R.id.list);
		cityAdapter = new CityAdapter();
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * 截去城市名中“市”字及其后的部分
	 * @param cityName
	 * @return
	 */
	public String cityNameCut(String cityName) {
		String newName = "城市";
		if(cityName!=null&&!"城市".equals(cityName)){
			newName = cityName.substring(0,(cityName.indexOf("市")==-1?cityName.length():cityName.indexOf("市")));
		}
		return newName;
	}
	
	class CityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder holder = null;
			if(convertView == null){
				holder = new Viewholder();
				convertView = LayoutInflater.from(Act_ChangeCity.this).inflate(R.layout.city_item, null);
				holder.tvCity = (TextView)convertView.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			}else{
				holder = (Viewholder) convertView.getTag();
			}
			// Every row's name value must be non-null, because toString is called on it.
			holder.tvCity.setText(cityNameCut(cityList.get(position).get("name").toString()));
			return convertView;
		}
		
	}
	
	private static class Viewholder{
		TextView tvCity;
	}
	
	private void getCityFromDB() {
		cityList.clear();
		// Only rows flagged 1 are listed, and checkSQLite keeps that flag in line with the server.
		String sqlStr = "select id,name from AreaTable where status = 1";
		ArrayList<AreaTable> areaTableList = BaseTable.queryLocalDataBase(getApplication(), helper, AreaTable.class, sqlStr);
		// A null or empty result leaves cityList empty, but the adapter is still notified so stale
		// rows disappear.
		if(areaTableList!=null && areaTableList.size()>0){
			for(int i=0;i<areaTableList.size();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", areaTableList.get(i).id);
				map.put("name", areaTableList.get(i).name);
				cityList.add(map);
			}
		}
		cityAdapter.notifyDataSetChanged();
	}

	/**
	 * 把选择的城市返回给调用页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the row's map, so the caller receives both id and name under cityChosed.
		HashMap<String, Object> cityChosed = (HashMap<String, Object>)parent.getItemAtPosition(position);
		
		Intent intent = getIntent();
		intent.putExtra("cityChosed",cityChosed);
		// -1 equals RESULT_OK. Reusing the incoming intent also sends back any extras the caller
		// passed in.
		setResult(-1, intent);
		finish();
	}
	
	/**
	 * 处理开放城市请求的返回结果
	 */
	UiHandler uiHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Only replies are handled. No loading dialog is shown for this request, and failures
			// other than outcome 5 are ignored.
			if (Act_ChangeCity.this == null || Act_ChangeCity.this.isFinishing())
				return;
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {//获取成功
					String result = msg.obj.toString();
					String areas="";
					try {
						JSONObject jsonObject = new JSONObject(result);
						areas = jsonObject.getString("areas");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// An empty areas value, from a parse failure or an empty field, leaves the
					// database and the list unchanged.
					if(!areas.equals("")){
						openCityList = JSONHelper.parseArrayList(areas, AreaAndSortBean.class);
						checkSQLite();
						
					}
					
				}else if(msg.arg2 == 5){
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						reLoginDialog(msg.obj.toString());
					}else{
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 到服务器请求有开放的城市
	 */
	public void getOpenCity(){
		try {
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getApplication()).produceNetTask(135, uiHandler);			
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按服务器返回的开放城市更新本地城市状态，并重新读取城市列表
	 */
	public void checkSQLite() {
		// Clears the flag on every listed city first, then sets it on each id from the server.
		// Example: local open ids 1 and 2, server ids 2 and 3, so 1 and 2 become 0, then 2 and 3
		// become 1, and the reloaded list shows 2 and 3. Reversing the two loops would clear id 2
		// again.
		if(openCityList != null){
			for(HashMap<String, Object> cl : cityList){
				String sqlStr = "UPDATE AreaTable SET status=0    WHERE id="+DatabaseUtils.sqlEscapeString(String.valueOf(cl.get("id")));
				BaseTable.queryLocalDataBase(getApplication(), helper, AreaTable.class, sqlStr);
			}
			for(AreaAndSortBean oc : openCityList){
				String sqlStr = "UPDATE AreaTable SET status=1  WHERE id="+DatabaseUtils.sqlEscapeString(String.valueOf(oc.id));
				BaseTable.queryLocalDataBase(getApplication(), helper, AreaTable.class, sqlStr);
			}
			getCityFromDB();
		}
	}

	
	/**
	 * Cancel only closes the dialog. Confirm clears the islogin flag, calls exit on the
	 * application, finishes this screen and opens Act_Login.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		final Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				
			}
		});
		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		final Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				getSharedPreferences("spfconfig", MODE_PRIVATE)
						.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_ChangeCity.this, Act_Login.class);
				startActivity(intent);
				
			}
		});
		// Touching outside does not close it, and the width is set to 90% of the screen before it
		// is shown.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
}
