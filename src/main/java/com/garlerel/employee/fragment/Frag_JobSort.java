/*
 * Shows the job-category picker list and feeds the user's choice into the job search. It seeds a
 * local list with a catch-all entry whose id is -1. It then requests the categories for the city
 * saved in preferences and appends the reply to that list once it arrives through uiHandler. A tap
 * on a new row writes the category id into Frag_JobList's search bean, updates the activity's
 * header label and asks the list fragment to refresh. A response flagged as an expired login opens
 * a dialog that can clear the login flag and restart at the login screen.
 */
package com.garlerel.employee.fragment;

import android.app.Dialog;
import android.content.Context;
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
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.JSONHelper;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Frag_JobSort extends BaseFragment implements AdapterView.OnItemClickListener{
	ListView lv_item3;// 职位岗位选择项
	AreaAndSortAdapter sortAdapter;
	/**
	 * Index 0 always holds the catch-all entry with id -1, and server categories follow it;
	 * getSortList rebuilds the list from scratch.
	 */
	List<AreaAndSortBean> sortList = new ArrayList<AreaAndSortBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_job_sort, null, false);
		lv_item3 = (ListView) view.findViewById(R.id.lv_item3);
		initList();
		getSortList();
		return view;
	}
	
	public void initList(){
		sortAdapter = new AreaAndSortAdapter(getActivity(),R.layout.item_sort);
		// Selection starts on row 0, the catch-all entry, so a first tap on it does nothing.
		sortAdapter.setFlag(false);
		sortAdapter.setSelect(0);
		lv_item3.setAdapter(sortAdapter);
		lv_item3.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the row that is already selected is ignored, so the same search is not run
		// twice.
		if(sortAdapter.getSelect() != position){
			// Relies on Frag_JobList having been added to the activity under its simple class name
			// as the tag.
			Frag_JobList frag_JobList = (Frag_JobList) getActivity().getSupportFragmentManager().findFragmentByTag(Frag_JobList.class.getSimpleName());
			JobSearchBean serchBean = frag_JobList.getJobSearchBean();
			AreaAndSortBean sortBean = (AreaAndSortBean) parent.getItemAtPosition(position);
			// The catch-all entry clears the category filter by writing 0 rather than -1, and it
			// puts the default text back on the header label.
			if(-1l == sortBean.id){
				serchBean.jobcategoryId = 0l;
				((TextView)getActivity().findViewById(R.id.tv_sort)).setText("岗位");
			}else{
				serchBean.jobcategoryId = sortBean.id;
				((TextView)getActivity().findViewById(R.id.tv_sort)).setText(sortBean.name);
			}
			// The search bean has been changed in place, so the list fragment only needs to be
			// told to reload.
			frag_JobList.notifySelChange();
			((Act_Job)getActivity()).findViewById(R.id.click_sort).performClick();
			sortAdapter.setSelect(position);
		}
	}
	
	public void getSortList(){
		// The list is cleared and reseeded before the request, so the asynchronous reply is
		// appended after the catch-all entry and never on top of an earlier reply.
		sortList.clear();
		AreaAndSortBean aSortBean = new AreaAndSortBean(-1l, "全部");
		sortList.add(aSortBean);
		try {
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(107, uiHandler);
			// The city id defaults to 0 when none is stored and is sent as a decimal string.
			Long areaId = getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE).getLong("cityId", 0);
			System.out.println("=========================="+areaId);
			httpTask.addParam("areaId", ""+areaId);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Handler处理网络返回的结果
		UiHandler uiHandler = new UiHandler() {
			@Override
			public void receiverMessage(Message msg) {
				// A response that arrives after the fragment is no longer added is dropped.
				if (Frag_JobSort.this == null || !Frag_JobSort.this.isAdded()) {
					return;
				}
				switch (msg.arg1) {

				case 500:
					// In arg2, value 1 carries the JSON body, values 3 and 4 show a message, and
					// value 5 means the login is no longer valid.
					if (msg.arg2 == 1) {
						String dateList = msg.obj.toString();
						// This stays empty if the body is not valid JSON or has no jobcategorys
						// key, and the else branch below then logs the problem.
						String jobcategorys = "";
						try {
							JSONObject jsonObject = new JSONObject(dateList);
							jobcategorys = jsonObject.getString("jobcategorys");
							System.out.println("============="+jobcategorys);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!"".equals(jobcategorys)) {
							List<AreaAndSortBean> list = JSONHelper.parseArrayList(jobcategorys, AreaAndSortBean.class);
							sortList.addAll(list);
							// The whole list, including the catch-all entry, is handed to the
							// adapter.
							sortAdapter.changeData(sortList);
						} else {
							Logger.e("----------test--------\n", "dateList is null");
						}

					} else if (msg.arg2 == 3) {
						// Server text is shown only when it contains Chinese characters; otherwise
						// a generic failure message is shown.
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());	
						}else{
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else if (msg.arg2 == 4) {
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());	
						}else{
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else if (msg.arg2 == 5) {
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							reLoginDialog(msg.obj.toString());
						}else{
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						Logger.i("lzrtest", "职位岗位：" + msg.obj.toString());
					}
					break;
				case 700:
					// 网络错误
					ProjectUtil.showTextToast(getActivity(), R.string.taskerror);
					break;
				}
			}
		};
		/**
		 * Builds a two-button dialog that cannot be dismissed by touching outside it. Cancel only
		 * closes it. Confirm clears the islogin flag, calls the application's exit(), finishes the
		 * host activity and opens Act_Login.
		 */
		private void reLoginDialog(String alert) {
			final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
			View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);
			TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
			tvContext.setText(alert);
			
			Button btnCacel = (Button)rootView.findViewById(R.id.cancel);
			btnCacel.setVisibility(View.VISIBLE);
			btnCacel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			
			rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
			Button btnSure = (Button)rootView.findViewById(R.id.sure);
			btnSure.setText("重新登陆");
			btnSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// apply() writes the preference asynchronously, so the code does not wait on
					// disk before leaving.
					getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
					ProjectApplaction.getInstance().exit();
					getActivity().finish();
					Intent intent = new Intent(getActivity(),Act_Login.class);
					startActivity(intent);
				}
			});
			
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setContentView(rootView);
			   Window dialogWindow = alertDialog.getWindow();
	           WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	           // The dialog takes 90% of the screen width; for example, a 1080-pixel-wide screen
	           // gives 972 pixels.
	           lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9);
	           dialogWindow.setAttributes(lp);
			alertDialog.show();
		}
	}
