/*
 * Shows a two-level location filter for a job list. The left list holds districts read from a
 * local SQLite table for the city id saved in "spfconfig", led by a whole-city row with id -1. The
 * right list holds communities fetched over the network for the picked district, and the reply
 * comes back through uiHandler. Picking a community writes areaId or communityId into the
 * JobSearchBean of the Frag_JobList found by its class-name tag, sets the tv_area label, closes
 * the panel by clicking click_area and asks the list to reload.
 */
package com.garlerel.employee.fragment;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_Job;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.adapter.AreaAndSortAdapter;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.AreaAndSortBean;
import com.garlerel.employee.bean.JobSearchBean;
import com.garlerel.employee.table.AreaTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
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

public class Frag_JobArea extends BaseFragment implements AdapterView.OnItemClickListener {
	
	ListView lv_item1;
	ListView lv_item2;
	/**
	 * Left-list rows. initData replaces this list, so the adapter built in initView starts from
	 * the empty initial instance.
	 */
	List<AreaAndSortBean> 	 areas	 = new ArrayList<AreaAndSortBean>();
	/**
	 * Right-list rows, cleared and refilled in place; after a successful fetch it holds a leading
	 * "全部" row with id -1 followed by the parsed communities.
	 */
	List<AreaAndSortBean> 	 addr	 = new ArrayList<AreaAndSortBean>();
	AreaAndSortAdapter areaAdapter;
	AreaAndSortAdapter addrAdapter;
	/**
	 * District last picked in the left list; null until a pick, and read when the -1 community row
	 * is chosen to fall back to the district's id and name.
	 */
	AreaAndSortBean currentArea = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_job_area, null,false);
		initView(view);
		// initData must run after initView because it pushes rows into areaAdapter, which initView
		// creates.
		initData();
		return view;
	}

	public void initView(View view) {
		if (areas != null) {
			lv_item1 	= (ListView) view.findViewById(R.id.lv_item1);
			lv_item2 	= (ListView) view.findViewById(R.id.lv_item2);
			areaAdapter = new AreaAndSortAdapter(getActivity(),areas);
			lv_item1.setAdapter(areaAdapter);
			lv_item1.setOnItemClickListener(this);
			// The community adapter is built with a layout id instead of a list and gets its rows
			// later through changeData.
			addrAdapter = new AreaAndSortAdapter(getActivity(),R.layout.item_area);
			addrAdapter.setFlag(false);
			lv_item2.setAdapter(addrAdapter);
			lv_item2.setOnItemClickListener(this);
		}
	}

	public void initData() {
		// A missing cityId falls back to 0, so the query then asks for rows whose parent is 0.
		Long id=getActivity().getSharedPreferences("spfconfig", Activity.MODE_PRIVATE).getLong("cityId", 0);
		String sql="select id,name from AreaTable WHERE parent="+id; 
		SQLiteHelper dbHelper = SQLiteHelper.getInstance(getActivity(), "yuepin.db", 1);
		ArrayList<AreaTable> areaList = new ArrayList<AreaTable>();
		AreaTable areaTable=new AreaTable();
		// Synthetic first row with id -1 that onItemClick treats as the whole city instead of a
		// real district.
		areaTable.id=(long) -1;
		areaTable.name="全城";
		areaList.add(areaTable);
		areaList.addAll(AreaTable.queryLocalDataBase(getActivity(), dbHelper, AreaTable.class, sql));
		areas = new ArrayList<AreaAndSortBean>();
		for(AreaTable area:areaList){
			AreaAndSortBean a1 = new AreaAndSortBean(area.id,area.name);
			areas.add(a1);
		}
		areaAdapter.changeData(areas);
		// Row 0 starts selected, so tapping the whole-city row right after opening is ignored by
		// the position check in onItemClick.
		areaAdapter.setSelect(0);	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		// 区域
		case R.id.lv_item1:
			// Tapping the already selected district does nothing, which avoids a repeat request;
			// the community selection is reset to -1 so no right-list row stays marked.
			if (areaAdapter.getSelect() != position) {
				currentArea = (AreaAndSortBean) parent.getItemAtPosition(position);
				areaAdapter.setSelect(position);
				addrAdapter.setSelect(-1);
				// Example: the -1 row clears the filter through getAreaAll, while a district with
				// id 12 sends "12" as the areaId parameter.
				if (-1==currentArea.id) {
					getAreaAll();
				}else{
					getAddress(currentArea.id+"");
				}
			}
			break;
		// 地址
		case R.id.lv_item2:			
			if (addrAdapter.getSelect() != position) {				
				addrAdapter.setSelect(position);
				TextView view1 = (TextView) view.findViewById(R.id.text);
				((Act_Job)getActivity()).findViewById(R.id.click_area).performClick();
				Frag_JobList frag_JobList=(Frag_JobList)getActivity().getSupportFragmentManager().findFragmentByTag(Frag_JobList.class.getSimpleName());
				JobSearchBean jobSearchBean=frag_JobList.getJobSearchBean();
				jobSearchBean.communityId=((AreaAndSortBean) parent.getItemAtPosition(position)).id;
				// The "全部" row has id -1, so it becomes a district-wide filter: areaId is the
				// current district, communityId goes back to 0, and the label shows the district
				// name.
				if(-1==jobSearchBean.communityId){
					jobSearchBean.areaId=currentArea.id;
					jobSearchBean.communityId=0L;
					((TextView)getActivity().findViewById(R.id.tv_area)).setText(currentArea.name);
				}else{
					((TextView)getActivity().findViewById(R.id.tv_area)).setText(((AreaAndSortBean) parent.getItemAtPosition(position)).name);
				}
				// The list is told to reload only after the bean holds the new ids.
				frag_JobList.notifySelChange();
			}
			break;
		}
	}
	
	UiHandler uiHandler=new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if(null==Frag_JobArea.this){
				return;
			}
			// Results arriving after the fragment has left its activity are dropped.
			if(!Frag_JobArea.this.isAdded()){
				return;
			}
			// arg1 700 is a failed task; 500 is a finished exchange whose outcome is in arg2: 1
			// success, 3 failure, 4 error, 5 expired login, anything else a generic failure.
			switch (msg.arg1) {
			// 任务出错
			case 700:
				ProjectUtil.showTextToast(getActivity(), R.string.taskerror);				
				break;
			// 通信成功与否
			case 500:
				// 1:通信成功
				if (msg.arg2 == 1) {
					String result=msg.obj.toString();
					String areaResult="";
					try {
						// If the reply is not JSON or lacks "communities", areaResult stays empty
						// and the else branch only logs, leaving the previous community rows
						// shown.
						areaResult=new JSONObject(result).getString("communities");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!"".equals(areaResult)){
						addr.clear();
						// Prepends the -1 "全部" row that onItemClick maps to a district-wide
						// search.
						addr.add(new AreaAndSortBean(-1L,"全部"));
						addr.addAll(JSONHelper.parseArrayList(areaResult, AreaAndSortBean.class));
						addrAdapter.changeData(addr);
					} else {
						Logger.e("----------test--------\n", "dateList is null");
					}
				}
				// 通信失败
				else if (msg.arg2 == 3) {
					// Server text containing Chinese characters is shown as is; any other text is
					// replaced by a fixed message.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(),
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(),
								"数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					// 通信错误
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(),
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(),
								"数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					// An expired login opens the re-login dialog instead of a toast.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					Logger.i("lzrtest", "职位区域："+msg.obj.toString());
				}
				break;
			}
		}
	};
	
	/**
	 * 按区域ID请求该区域下的社区列表
	 */
	public void getAddress(String areaId) {
		try {
			// Task type 106 is produced bound to uiHandler, so its reply is handled there; an
			// exception while building or queuing is only printed and no request goes out.
			HttpTask area = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(
					106, uiHandler);
			area.addParam("areaId",areaId);
			SortNetWork.addNetTask(area);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  
	
	/**
	 * Resets the location filter to the whole city: communityId 0 and areaId the stored city id,
	 * label back to "区域", panel closed and community list emptied.
	 */
	public void getAreaAll(){
		Frag_JobList frag_JobList=(Frag_JobList)getActivity().getSupportFragmentManager().findFragmentByTag(Frag_JobList.class.getSimpleName());
		Act_Job act_Job=(Act_Job)getActivity();
		JobSearchBean jobSearchBean=frag_JobList.getJobSearchBean();
		act_Job.findViewById(R.id.click_area).performClick();
		jobSearchBean.communityId=0L;
		jobSearchBean.areaId=getActivity().getSharedPreferences("spfconfig", Activity.MODE_PRIVATE).getLong("cityId", 0);
		frag_JobList.notifySelChange();
		((TextView)getActivity().findViewById(R.id.tv_area)).setText("区域");
		addr.clear();
		addrAdapter.changeData(addr);
	}
	
	/**
	 * Modal dialog with a cancel button and a re-login button; re-login clears the islogin flag,
	 * calls exit on the application object, finishes this activity and opens Act_Login.
	 */
	private void reLoginDialog(String alert){
		final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);
		TextView tv_context = (TextView) view.findViewById(R.id.tv_content);
		tv_context.setText(alert);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		view.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button sure = (Button) view.findViewById(R.id.sure);
		sure.setText("重新登陆");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				getActivity().getSharedPreferences("spfconfig", Activity.MODE_PRIVATE)
						.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		});
		// Touches outside the dialog do not close it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dialog width is 90% of the screen width, e.g. 972 px on a 1080 px wide screen.
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9); 
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

}
