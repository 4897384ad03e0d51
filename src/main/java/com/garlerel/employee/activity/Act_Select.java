/*
 * Lets the user tick items in a grid and hands the ticked ids and names back to the calling
 * screen. The intent's "type" picks the source: 1 reads areas for the saved city from the local
 * SQLite database, 2 requests a job list through uiHandler, and 3 requests job types through
 * typeHandler. Each source fills dataList and binds a new MyAdapter. The comma-separated "select"
 * extra marks ids that getView pre-ticks and records in hasCheaked when their row is drawn, and
 * checkbox clicks add or remove beans after that. The confirm button refuses an empty selection;
 * otherwise SetResultData joins the ids and names and finishes with RESULT_OK.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.SelectBean;
import com.garlerel.employee.table.AreaTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.CustomGridView;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.JSONHelper;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Select extends BaseActivity implements OnClickListener{

	private CustomGridView gv_select;
	private Button  bt_sure;
	/**
	 * Selects the data source in initView and the empty-selection toast in onClick; it is -1 when
	 * the extra is absent, which matches no case and leaves the grid unbound.
	 */
	private int type = 0;
	private LoadDataDialog loadDataDialog;
	private String select = "";
	/**
	 * Stays null when "select" is empty; getView sets each matched entry to null so that each
	 * preselected id is applied only once.
	 */
	private String[] idArray;
	/**
	 * Rows currently shown; MyAdapter reads this field directly, so each load replaces it and then
	 * binds a fresh adapter.
	 */
	List<SelectBean> dataList = new ArrayList<SelectBean>();
	private MyAdapter myAdapter;
	/**
	 * Ticked beans in the order they were ticked; SetResultData writes ids and names in this
	 * order.
	 */
	List<SelectBean> hasCheaked = new ArrayList<SelectBean>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select);
		type = getIntent().getIntExtra("type", -1);
		select = getIntent().getStringExtra("select");
		Log.e("select", select);
		if(!"".equals(select)){
			idArray = select.split(",");
		}
		initView();
	}
	
	private void initView(){
		loadDataDialog = new LoadDataDialog(this);
		gv_select = (CustomGridView) findViewById(R.id.gv_select);
		bt_sure = (Button)findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);

		switch (type) {
		case 1:
			initTitle("区域");
			// City id from the "spfconfig" preferences, or 0 when none is stored; it is the parent
			// of the areas listed.
			Long id =getSharedPreferences("spfconfig", Context.MODE_PRIVATE).getLong("cityId", 0);
			// The id is appended as a number, e.g. city 12 gives "select id,name from AreaTable
			// WHERE parent=12".
			String sql = "select id,name from AreaTable WHERE parent="+id;
			SQLiteHelper dbHelper = SQLiteHelper.getInstance(this,"yuepin.db", 1);
			ArrayList<AreaTable> areaList = new ArrayList<AreaTable>();
			areaList.addAll(AreaTable.queryLocalDataBase(getApplicationContext(), dbHelper, AreaTable.class,sql));
			List<SelectBean> list = new ArrayList<SelectBean>();     
			for (AreaTable area : areaList) {
				SelectBean a1 = new SelectBean(area.id, area.name);
				list.add(a1);
			}
			// Only the area case binds synchronously; cases 2 and 3 bind later, in their handlers.
			dataList = list;
			myAdapter = new MyAdapter(this);
			gv_select.setAdapter(myAdapter);
			break;
		case 2:
			initTitle("岗位");
			getSortList();
			break;
		case 3:
			initTitle("类别");
			getJobType();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取岗位列表
	 */
	public void getSortList() {
		try {
			// Task 107 reports to uiHandler, whose arg1 gives the stage: 100 shows the loading
			// dialog, 500 carries the result with a status in arg2, 700 shows the task error text.
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(107, uiHandler);
			Long areaId = getSharedPreferences("spfconfig", Context.MODE_PRIVATE).getLong("cityId", 0);
			httpTask.addParam("areaId", areaId+"");
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	UiHandler uiHandler = new UiHandler() {
		public void receiverMessage(Message msg){
			if(Act_Select.this == null || Act_Select.this.isFinishing()){
				return;
			}
			switch (msg.arg1) {
			case 100:
				if(loadDataDialog!=null&&!loadDataDialog.isShowing()){
					loadDataDialog.show();
				}
				break;
			case 500:
				// Stays empty if the response has no "jobcategorys" key, so the else branch below
				// logs instead of binding.
				String jobcategorys = "";
				if(loadDataDialog!=null && loadDataDialog.isShowing()){
					loadDataDialog.dismiss();
				}
				
				// Status 1 is success; 3 and 4 toast the server text when it contains Chinese and
				// a generic failure otherwise; 5 offers a re-login instead.
				if(msg.arg2 == 1) {
					String result = msg.obj.toString();
					try {
						jobcategorys = new JSONObject(result).getString("jobcategorys");
						System.out.println("============="+jobcategorys);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!"".equals(jobcategorys)){
						// Each success replaces the whole list and binds a new adapter, so rows
						// redraw and show the items already ticked.
						dataList = JSONHelper.parseArrayList(jobcategorys, SelectBean.class);
						myAdapter = new MyAdapter(Act_Select.this);
						gv_select.setAdapter(myAdapter);
					} else {
						Logger.e("----------test--------\n", "dateList is null");
					}
				}else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_Select.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_Select.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_Select.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_Select.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_Select.this, "数据请求失败");
					Logger.i("lzrtest","职位岗位：" +msg.obj.toString());
				}
				break;
			case 700:
				ProjectUtil.showTextToast(Act_Select.this, R.string.taskerror);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 获取职业类别
	 */
	private void getJobType(){
		try {
        	HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(5003, typeHandler);
            httpTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 职业类别
	 */
	UiHandler typeHandler = new UiHandler() {
		public void receiverMessage(Message msg) {
			if (Act_Select.this == null || Act_Select.this.isFinishing()) {
				return;
			}
			// Handles only stages 100 and 500; the loading dialog is dismissed after 500 whatever
			// the status.
			switch (msg.arg1) {
			case 100:
				if (loadDataDialog != null && !loadDataDialog.isShowing()) {
					loadDataDialog.show();
				}
				break;
			case 500:
				// A parse failure leaves the previous dataList and adapter in place.
				if (msg.arg2 == 1) {
					try {
						JSONObject jsonobject = new JSONObject(msg.obj.toString());
						String jobtpye = jsonobject.getString("jobTypes");
						dataList = JSONHelper.parseArrayList(jobtpye, SelectBean.class);
						myAdapter = new MyAdapter(Act_Select.this);
						gv_select.setAdapter(myAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Logger.i("lzrtest", "上传城市id：" + msg.obj.toString());
				}
				if (loadDataDialog != null && loadDataDialog.isShowing()) {
					loadDataDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			// Returning here means SetResultData always receives at least one bean, so its
			// trailing-comma trim never gets a negative end index.
			if(hasCheaked !=null && hasCheaked.size()==0){
				switch (type) {
				case 1:
					ProjectUtil.showTextToast(this, "请选择订阅的区域");
					break;
				case 2:
					ProjectUtil.showTextToast(this, "请选择订阅的岗位");
					break;
				case 3:
					ProjectUtil.showTextToast(this, "请选择订阅的类型");
					break;

				default:
					break;
				}
				return;
			}
			SetResultData();
			break;
		default:
			break;
		}
	}
	
	class MyAdapter extends BaseAdapter{

		LayoutInflater mInflater;
		Context context;
		public MyAdapter(Context context){
			this.context = context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		
		public long getItemId(int position) {
			// The bean id serves both isTicked and the string comparison with idArray entries.
			return dataList.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
			if(convertView == null){
				viewCache=new ViewCache();
				convertView = mInflater.inflate(R.layout.item_select, parent,false);
				viewCache.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(viewCache);
			}else {
				viewCache = (ViewCache)convertView.getTag();
			}
			// The row position is kept on the checkbox tag because convertView is recycled; the
			// click listener reads it at click time rather than capturing it.
			ViewHolder tag = new ViewHolder(position);
			// A recycled checkbox keeps the previous row's state, so it is reset from hasCheaked
			// on every bind.
			viewCache.checkBox.setChecked(isTicked(getItemId(position)));
			// 预先勾选传入的已选id，并记入已选列表（避免重复添加）；每个id只应用一次
			if(idArray != null && idArray.length!=0){
				for(int i=0;i<idArray.length;i++){
					if(Long.toString(getItemId(position)).equals(idArray[i])){
						viewCache.checkBox.setChecked(true);
						// A bean is added only after the scan reaches the last element without a
						// match: with hasCheaked ids 3,5 and preset "7", j=0 and j=1 both miss,
						// and at j=1 the bean is added.
						if(hasCheaked.size() >= 1) {
							for(int j =0;j<hasCheaked.size();j++){
								if(idArray[i].equals(Long.toString((hasCheaked.get(j).id)))){
									break;
								}
								if(j == hasCheaked.size()-1){
									hasCheaked.add((SelectBean)getItem(position));
								}
							}
						}else{
							hasCheaked.add(dataList.get(position));
						}
						// Later comparisons with a null entry are false, so the id cannot be
						// re-added when the row is drawn again.
						idArray[i] = null;
						break;
					}
				}
			}
			viewCache.checkBox.setTag(tag);
			viewCache.checkBox.setText(dataList.get(position).name);
			// The listener is set again on every bind, so a recycled checkbox acts on its current
			// row.
			viewCache.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					if(((CheckBox) v).isChecked()){
						hasCheaked.add(dataList.get(viewHolder.position));
					}else{
						hasCheaked.remove(dataList.get(viewHolder.position));
					}
				}
			});
			return convertView;
		}
		class ViewCache{
			CheckBox checkBox;
		}
		
		class ViewHolder{
			int position;
			public ViewHolder(int position) {
				this.position = position;
			}
		}
	}

	/**
	 * Linear scan by id over the ticked beans.
	 */
	private boolean isTicked(long id){
		for(SelectBean bean:hasCheaked){
			if(bean.id == id){
				return true;
			}
		}
		return false;
	}

	public void SetResultData(){
		// For ticked beans with ids 3 and 5 named A and B, the loops build "3,5," and "A,B,".
		StringBuffer idstr = new StringBuffer();//根据需求对数据进行组装
		StringBuffer valuestr = new StringBuffer();
		for(SelectBean bean:hasCheaked){
			idstr.append(bean.id+",");
		}
		for(SelectBean bean:hasCheaked){
			valuestr.append(bean.name+",");
		}
		// Drops the final comma, giving "3,5" and "A,B".
		String id = idstr.substring(0, idstr.length()-1);
		String value = valuestr.substring(0, valuestr.length()-1);
		// Reuses the launching intent, so the result also still carries the "type" and "select"
		// extras.
		Intent intent = getIntent();
		intent.putExtra("id", id);
		intent.putExtra("value", value);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Shows a non-cancellable-by-outside-touch dialog; confirming clears the "islogin" flag, calls
	 * the application's exit, finishes this screen and opens the login screen.
	 */
	private void reLoginDialog(String alert){
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View  rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		View  tView = rootView.findViewById(R.id.line);
		tView.setVisibility(View.VISIBLE);
		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_Select.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();  
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sets the dialog width to 90% of the screen width, e.g. 972 px on a 1080 px wide screen.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
}
