/*
 * Shows a paged list of jobs in a pull-to-refresh XListView, fetched by a network task whose
 * parameters come from the public fields of a JobSearchBean. getJobList queues the request, and
 * uiHandler receives the progress and result messages. It parses the "jobs" array with Gson into
 * dataList, which MAdapter renders. onRefresh resets to page 1 and sets the refresh flag so the
 * next successful result replaces the list, while onLoadMore advances the page and appends to it.
 * onResume queries again when the city id stored in shared preferences differs from the bean's
 * area, and a result with arg2 5 opens a dialog that clears the login flag and restarts at the
 * login screen.
 */
package com.garlerel.employee.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_JobInfo;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.JobBean;
import com.garlerel.employee.bean.JobSearchBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own item-click listener and XListView pull listener, so taps and pull gestures all
 * lead back into this fragment's shared state.
 */
public class Frag_JobList extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private XListView listView;
	private MAdapter mAdapter;
	private LoadDataDialog loadDialog;
	private SharedPreferences spf;
	private JobSearchBean jobSearchBean;
	/**
	 * Backing list for MAdapter. The handler appends to it or replaces it, selectJob,
	 * notifySelChange and onDestroy clear it, and the empty-state view follows its size.
	 */
	public ArrayList<JobBean> dataList = new ArrayList<JobBean>();
	private Handler mHandler = new Handler();
	/**
	 * Set in onAttach when the "isshow" argument is false, and cleared by the first progress
	 * message, so the loading dialog appears at most once per attach.
	 */
	private boolean isFirst;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by onRefresh and cleared by any result or failure message. While it is true, another
	 * pull-refresh queues nothing, and the next successful response clears dataList before adding
	 * rows.
	 */
	private boolean refresh = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments() must be non-null here because it is dereferenced directly. A missing
		// "isshow" key reads as false, which enables the first-load dialog.
		if (!getArguments().getBoolean("isshow")) {
			isFirst = true;
		}
	}

	private LinearLayout layoutNull;
	private TextView tvText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		loadDialog = new LoadDataDialog(getActivity());
		spf = getActivity().getSharedPreferences("spfconfig", Activity.MODE_PRIVATE);

		jobSearchBean = new JobSearchBean(getActivity());

		View view = inflater.inflate(R.layout.frag_list_model, null,
				false);
		listView = (XListView) view.findViewById(R.id.lv_pingjia);
		layoutNull = (LinearLayout) view.findViewById(R.id.layout_null);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("暂无职位信息");
		mAdapter = new MAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Load-more stays off until a response holds at least a full page of 20 rows, as the size
		// check in the handler decides.
		listView.setPullLoadEnable(false);
		// The first page is requested as soon as the view exists, using the page number the new
		// JobSearchBean starts with.
		getJobList();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (jobSearchBean != null) {
			// Defaults to the current areaId, so a missing "cityId" key never triggers a reload.
			// Only a changed city restarts at page 1 and clears the list through selectJob.
			long cityId = spf.getLong("cityId", jobSearchBean.areaId);
			if (jobSearchBean.areaId != cityId) {
				jobSearchBean.areaId = cityId;
				jobSearchBean.pageNumber = 1;
				selectJob(jobSearchBean);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JobBean jobBean = (JobBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), Act_JobInfo.class);
		// putExtra with an object compiles only if JobBean is Serializable or Parcelable.
		intent.putExtra("jobBean", jobBean);
		startActivity(intent);
	}

	public void getJobList() {
		try {
			// Load-more is disabled while a request is pending, so a further page cannot be
			// requested before this one arrives.
			listView.setPullLoadEnable(false);
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getActivity())
					.produceNetTask(118, uiHandler);

			// every public, non-zero field of the search bean is sent as a request parameter
			Field[] fds = JobSearchBean.class.getFields();
			Log.e("JobSearchBean areaId", "cityId");
			// For example, pageNumber 1 is sent as "1", while a null field or a number left at 0
			// is omitted. A String field whose text is exactly "0" is dropped too.
			for (Field field : fds) {
				if (field.get(jobSearchBean) != null
						&& !field.get(jobSearchBean).toString().equals("0"))
					httpTask.addParam(field.getName(), field.get(jobSearchBean)
							.toString());
			}
			// Only queues the task; the outcome arrives later through uiHandler.
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler uiHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Messages that arrive after the fragment is no longer added are dropped, so views and
			// the activity are not touched.
			if (Frag_JobList.this == null || !Frag_JobList.this.isAdded())
				return;
			switch (msg.arg1) {
			case 100:

				// Only the first request after attach shows the loading dialog; later requests
				// show none.
				if (isFirst && loadDialog != null && !loadDialog.isShowing()) {
					isFirst = false;
					loadDialog.show();
				}

				break;
			case 500:

				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				// arg2 selects the outcome, and only the value 1 carries a body that is parsed for
				// jobs.
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String jobResult = "";
					try {
						JSONObject jsonObject = new JSONObject(result);
						// If the body is not JSON or lacks "jobs", jobResult stays empty and the
						// rows are left untouched.
						jobResult = jsonObject.getString("jobs");
						Log.e("jobResult", jobResult);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!"".equals(jobResult)) {

						// Clearing only once a response arrives keeps the old rows visible while a
						// pull-refresh request is pending.
						if (refresh) {
							dataList.clear();
							refresh = false;
						}

						Gson gson = new Gson();
						ArrayList<JobBean> list = gson.fromJson(jobResult,
								new TypeToken<ArrayList<JobBean>>() {
								}.getType());

						if (list != null) {
							dataList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
						
						// A page of 20 or more rows enables load-more; 19 or fewer, or a null
						// parse result, ends it. For example, 20 rows enables it and 12 rows
						// disables it.
						if (list == null || list.size() <= 19)
							listView.setPullLoadEnable(false);
						else
							listView.setPullLoadEnable(true);
					} else {
						Logger.e("----------test--------\n", "dateList is null");
					}
				} else if (msg.arg2 == 3) {
					// When ProjectUtil.isContainChinese accepts the server message it is shown
					// as-is; otherwise a fixed failure text replaces it.
					if (ProjectUtil.isContainChinese(msg.obj.toString()))
						ProjectUtil.showTextToast(getActivity(),
								msg.obj.toString());
					else
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");

				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString()))
						ProjectUtil.showTextToast(getActivity(),
								msg.obj.toString());
					else
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
				} else if (msg.arg2 == 5) {
					// arg2 5 opens the re-login dialog instead of showing a toast.
					if (ProjectUtil.isContainChinese(msg.obj.toString()))
						reLoginDialog(msg.obj.toString());
					else
						reLoginDialog("当前用户登录已失效，请重新登录！");
				} else {
					ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					Logger.i("lzrtest", "职位列表：" + msg.obj.toString());
				}
				// Reset for every outcome, so a failed refresh does not block the next pull.
				refresh = false;

				// The empty-state layout follows dataList after every outcome, so a failed first
				// load shows it.
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				break;
			case 600:
				// Cases 600 and 700 end the pending state as a finished result does, and 700 also
				// shows the task-error string.
				refresh = false;
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}

				break;

			case 700:
				refresh = false;
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}

				ProjectUtil.showTextToast(getActivity(), R.string.taskerror);

				break;
			default:
				// Other arg1 values only bring the empty-state view in line with the list.
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Stops both the refresh and the load-more animation whichever gesture fired, then stamps
		// the header with the current local time in yyyy-MM-dd HH:mm:ss form.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		final String time = format.format(date);
		listView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// Runs after 500 ms on mHandler, the Handler created together with this fragment instance.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// While a refresh is pending, a second pull only stops the animation and sends
				// nothing.
				if (!refresh) {
					refresh = true;
					jobSearchBean.pageNumber = 1;
					getJobList();
					mAdapter.notifyDataSetChanged();
				}
				// onLoad runs right after queuing, so the pull animation stops before the response
				// arrives.
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Unlike onRefresh there is no pending guard, so the page advances on every pull.
				// Results are appended because refresh is false.
				jobSearchBean.pageNumber++;
				getJobList();
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	/**
	 * Holds a row's child views, so getView looks them up once per inflated row and then reuses
	 * them from the row's tag.
	 */
	private static class ViewCache {
		ImageView bao;
		ImageView zheng;
		ImageView jian;
		TextView tv_jobTitle;
		TextView add_long;
		TextView tv_peoplenum;
		TextView tv_mark;
		TextView tv_money;
		TextView salaryUnit;
		TextView tv_date;
		ImageView com_logo;
		ImageView isfull;

	}

	class MAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int index) {
			return dataList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = LayoutInflater.from(getActivity()
						.getApplicationContext()).inflate(
						R.layout.item_job_basetitle, null);
				viewCache.bao = (ImageView) convertView.findViewById(R.id.bao);
				viewCache.zheng = (ImageView) convertView
						.findViewById(R.id.zheng);
				viewCache.jian = (ImageView) convertView.findViewById(R.id.jian);
				viewCache.tv_jobTitle = (TextView) convertView
						.findViewById(R.id.tv_jobTitle);
				viewCache.add_long = (TextView) convertView
						.findViewById(R.id.add_long);
				viewCache.tv_peoplenum = (TextView) convertView
						.findViewById(R.id.tv_peoplenum);
				viewCache.tv_mark = (TextView) convertView
						.findViewById(R.id.tv_mark);
				viewCache.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				viewCache.salaryUnit = (TextView) convertView
						.findViewById(R.id.salaryUnit);
				viewCache.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewCache.isfull = (ImageView) convertView
						.findViewById(R.id.isfull);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			final JobBean itemBean = dataList.get(position);
			final String logoUrl = itemBean.logo;
			// Unlike the cached views, com_logo is found on every bind and tagged with the current
			// item, so a tap opens the popup for this row's JobBean even after the row is
			// recycled.
			viewCache.com_logo = (ImageView) convertView
					.findViewById(R.id.com_logo);
			viewCache.com_logo.setTag(itemBean);
			viewCache.com_logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					company_logo_click(v);
				}
			});

			// A null logo or the literal text "null" shows a bundled drawable; otherwise the logo
			// value is passed to the image endpoint as a query parameter.
			if (logoUrl == null || logoUrl.equals("null")) {
				imageLoader.displayImage("drawable://2130837611",
						(ImageView) convertView.findViewById(R.id.com_logo),
						options);
			} else {
				imageLoader.displayImage("http://www.jobs.example/image_show?url=" + logoUrl,
						(ImageView) convertView.findViewById(R.id.com_logo),
						options);
			}

			// Each of the three badges uses its coloured drawable only when its flag equals 1; any
			// other value, including 0, shows the grey one.
			if (itemBean.insurance == 1) {
				viewCache.bao.setBackgroundResource(R.drawable.bao);
			} else {
				viewCache.bao.setBackgroundResource(R.drawable.graybao);
			}
			if (itemBean.certification == 1) {
				viewCache.zheng.setBackgroundResource(R.drawable.zheng);
			} else {
				viewCache.zheng.setBackgroundResource(R.drawable.grayzheng);
			}
			if (itemBean.bidding == 1) {
				viewCache.jian.setBackgroundResource(R.drawable.jian);
			} else {
				viewCache.jian.setBackgroundResource(R.drawable.grayjian);
			}
			viewCache.tv_jobTitle.setText(itemBean.title);
			viewCache.add_long.setText(itemBean.distanceName);
			// Shows "0" when insufficiency is exactly 0, otherwise the numbers field; for example,
			// insufficiency 3 with numbers 10 shows "10".
			viewCache.tv_peoplenum
					.setText(itemBean.insufficiency != null && itemBean.insufficiency.intValue() == 0 ? "0"
							: ("" + itemBean.numbers));
			viewCache.tv_mark.setText("" + itemBean.score);
			viewCache.tv_money.setText("" + itemBean.salary);
			viewCache.salaryUnit.setText(""+itemBean.salaryUnit);
			viewCache.tv_date.setText("" + itemBean.createDate);
			// The full marker shows for insufficiency 0 or below and hides when it is null or
			// positive; -1 shows it while the count text falls back to numbers.
			if (itemBean.insufficiency != null){
				if(itemBean.insufficiency <= 0){
					viewCache.isfull.setVisibility(View.VISIBLE);
				}else{
					viewCache.isfull.setVisibility(View.GONE);
				}
			} else {
				viewCache.isfull.setVisibility(View.GONE);
			}
			return convertView;
		}

		public void company_logo_click(View v) {
			// The tapped view's tag is the JobBean that getView attached.
			final JobBean item = (JobBean) v.getTag();
			View viewContent = View.inflate(getActivity(),
					R.layout.companyinfo_dialog, null);
			final PopupWindow popupWindow = new PopupWindow(viewContent,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The full-screen popup is shown first and filled afterwards; its close button
			// dismisses it.
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

			final String logUrl = item.logo;
			// Here only null or empty selects the bundled drawable, whereas the list row also
			// treats the text "null" that way.
			if(logUrl != null && logUrl.length() > 0){
				imageLoader.displayImage("http://www.jobs.example/image_show?url="+logUrl,
						(ImageView) viewContent.findViewById(R.id.imgLogo),
						options);
			}else{
				imageLoader.displayImage("drawable://2130837611",
						(ImageView) viewContent.findViewById(R.id.imgLogo),
						options);
			}
			
			TextView companyName = (TextView) viewContent.findViewById(R.id.company_name);
			companyName.setText(item.name);
			
			TextView description = (TextView) viewContent.findViewById(R.id.description);
			description.setText(item.description);
			
			viewContent.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});

		}
	}

	/**
	 * Built when the instance is created, before onCreateView, so it is ready for the first
	 * getView. Rows and popup share it, caching logos in memory and on disk and rounding them with
	 * radius 90.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_qy)
			.showImageOnFail(R.drawable.ic_qy).cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(90)) // 设置成圆角图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * Clears the rows and requests again with the fragment's own search bean; the page number is
	 * not reset here.
	 */
	public void selectJob(JobSearchBean jobSearchBean) {
		dataList.clear();
		getJobList();
	}

	public JobSearchBean getJobSearchBean() {

		return jobSearchBean;
	}

	/**
	 * Restarts from page 1 with the bean's current fields, for example after edits made through
	 * the object getJobSearchBean returns.
	 */
	public void notifySelChange() {
		dataList.clear();
		jobSearchBean.pageNumber = 1;
		getJobList();
	}

	/**
	 * Builds a two-button dialog with the given message. Cancel only closes it, while the re-login
	 * button logs the user out and opens Act_Login.
	 */
	private void reLoginDialog(String alert) {

		final Dialog alertDialog = new Dialog(getActivity(),
				R.style.dialog4style);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View root = inflater.inflate(R.layout.dialog_hit, null);

		TextView tvContext = (TextView) root.findViewById(R.id.tv_content);
		tvContext.setText(alert);

		Button btnCacel = (Button) root.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}

		});
		root.findViewById(R.id.line).setVisibility(View.VISIBLE);

		Button btnSure = (Button) root.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				// islogin is cleared before the application's exit() and this activity's finish,
				// then Act_Login starts.
				getActivity().getSharedPreferences("spfconfig", Activity.MODE_PRIVATE)
						.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		});

		// Taps outside the dialog do not close it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(root);

		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// The width is 90% of the screen width; for example, 1080 px gives 972.
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);

		alertDialog.show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the rows and dismisses a loading dialog that is still showing, so it does not
		// outlive the fragment.
		dataList.clear();
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
}
