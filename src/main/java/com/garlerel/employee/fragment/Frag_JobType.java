/*
 * Shows the job-type picker and applies the chosen type to the job search run by Frag_JobList.
 * Once the view is built, it requests the job types. The reply reaches uiHandler, where parseJson
 * turns the jobTypes array into JobType objects with Gson. notifyListView then puts a catch-all
 * entry with id -1 in front and refreshes the adapter. The host activity is held from onAttach to
 * onDetach, and both view setup and the request depend on it being set.
 */
package com.garlerel.employee.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_Job;
import com.garlerel.employee.adapter.JobTypeAdapter;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.JobSearchBean;
import com.garlerel.employee.bean.JobType;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_JobType extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = Frag_JobType.class.getSimpleName();
	/**
	 * This is set in onAttach, which runs before onCreateView, so initView and getJobType can use
	 * it; it is null after onDetach.
	 */
	private Act_Job activity;
	private ListView listView;
	private JobTypeAdapter adapter;
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_job_type, null, false);
		initView(view);
		initData();
		return view;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (Act_Job)activity;
	}


	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}


	public void initView(View view){
		listView = (ListView)view.findViewById(R.id.listview);
		adapter = new JobTypeAdapter(activity.getApplicationContext(),R.layout.item_sort);
		adapter.setFlag(false);
		adapter.setSelect(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}


	public void initData(){
		getJobType();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the row that is already selected is ignored; the first row is selected at
		// start.
		if(adapter.getSelect() != position){
			Frag_JobList frag_JobList = (Frag_JobList) getActivity().getSupportFragmentManager()
													   .findFragmentByTag(Frag_JobList.class.getSimpleName());
			JobType jobType = (JobType)adapter.getItem(position);
			if(-1l == jobType.getId()){
				((TextView)getActivity().findViewById(R.id.tv_type)).setText("类型");
			}else{
				((TextView)getActivity().findViewById(R.id.tv_type)).setText(jobType.getName());
			}
			JobSearchBean serchBean = frag_JobList.getJobSearchBean();
			// Unlike the category picker, the catch-all entry here clears the filter with null
			// instead of 0.
			if(jobType.getId() == -1l){
				serchBean.jobTypeId = null;
			}else{
				serchBean.jobTypeId = jobType.getId();
			}
			frag_JobList.notifySelChange();
			// Replays a tap on the activity's click_type view so that its listener runs.
			activity.findViewById(R.id.click_type).performClick();
			adapter.setSelect(position);
		}
	}

	private void getJobType(){
		HttpTask jobTypeTask;
		try {
			jobTypeTask = (HttpTask) TaskFactory.getInstance(activity).produceNetTask(5003, uiHandler);
			jobTypeTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(jobTypeTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseJson(String json){
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getJSONArray throws if the key is missing. The exception is only printed, and the
			// list keeps its previous contents.
			JSONArray array = jsonObject.getJSONArray("jobTypes");
			List<JobType> jobTypes = gson.fromJson(array.toString(), new TypeToken<List<JobType>>(){
			}.getType());
			notifyListView(jobTypes);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void notifyListView(List<JobType> jobTypes) {
		JobType jobtype0 = new JobType();
		jobtype0.setId(-1l);
		jobtype0.setName("全部");
		// This changes the list that was passed in by inserting the catch-all entry at index 0, so
		// the server items move down one place.
		jobTypes.add(0,jobtype0);
		if(adapter != null){
			adapter.changeData(jobTypes);
		}
	}

	UiHandler uiHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// A reply is ignored once the fragment has been detached.
			if (Frag_JobType.this == null || Frag_JobType.this.isDetached()) {
				return;
			}
			switch (msg.arg1) {
			case 500:
				// Only arg1 500 with arg2 1 updates the list. Other arg2 values are only logged,
				// and other arg1 codes are ignored.
				if (msg.arg2 == 1) {
					String json = (String)msg.obj;
					parseJson(json);
				}else{
					
					Logger.i("lzrtest", "上传城市id：" + msg.obj.toString());
				}
				break;
			}

		}
	};
}
