/*
 * Shows the user's signed-up part-time positions in a pull-to-refresh list, and lets the user open
 * a position, open its admitted-persons screen or cancel the sign-up. loadData queues a paged
 * request whose progress messages reach loadDataHandler, which parses StationBean rows into the
 * shared stationList and redraws through the inner Adapter. onRefresh and onLoadMore drive paging
 * through the shared pageNum and refresh fields, and the handler rolls these back or clears them
 * when a request ends. Cancelling runs from a row's button through the alter confirmation to
 * cancelJob, and cancelJobHandler removes the stored deleteItem on success; session-expiry replies
 * to either request open reLoginDialog.
 */
package com.garlerel.employee.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_AdmitedPerson;
import com.garlerel.employee.activity.Act_JobInfoDetail;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.JobDetailBean;
import com.garlerel.employee.bean.StationBean;
import com.garlerel.employee.bean.TenantDetailBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兼职已报名信息列表
 */
public class Frag_EnrolledOfPartTime extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Pull-to-refresh list; its load-more footer starts disabled and is turned on only after a
	 * full page arrives in loadDataHandler.
	 */
	private XListView listView;
	private Adapter adapter;
	private LoadDataDialog loadDataDialog;
	/**
	 * Rows in display order, shared by the adapter and both handlers: pages are appended, a
	 * successful refresh clears it first, and a successful cancel removes one entry.
	 */
	private ArrayList<StationBean> stationList = new ArrayList<StationBean>();
	private Intent intent;
	/**
	 * 1-based page last requested; onLoadMore increments it before sending, and a failed load
	 * steps it back so the same page is asked for again.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	private Handler mHandler;
	/**
	 * Rebuilt on every getJobDate call, so the pattern changes made there never carry over to the
	 * next row.
	 */
	private SimpleDateFormat sdf;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Row picked in the cancel confirmation; cancelJobHandler removes this object when the reply
	 * reports success, so it has to stay set until that reply arrives.
	 */
	private StationBean deleteItem;
	/**
	 * Empty-list placeholder, shown whenever stationList is empty after a load or a cancel
	 * finishes.
	 */
	private LinearLayout llNoMess;
	private TextView tvText;

	private boolean refresh = false;

	private LoadDataDialog submitDialog;// 数据提交弹出框
	private boolean isFirst = false;// 判断是否是第一次访问网络

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		@SuppressLint("InflateParams")
		View view = inflater.inflate(R.layout.frag_part_time, null, false);
		// loadDataDialog is shown only for the first request (see isFirst); submitDialog covers
		// every cancel request.
		loadDataDialog = new LoadDataDialog(getActivity());
		submitDialog = new LoadDataDialog(getActivity(), "数据提交中......");
		listView = (XListView) view.findViewById(R.id.list);
		llNoMess = (LinearLayout) view.findViewById(R.id.layout_null);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("暂无已报名信息");
		listView.setOnItemClickListener(this);
		// Load-more stays off until a response returns a full page, so an empty or short list
		// never offers the footer.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		// Set before the first load so that its start message shows the loading dialog; refreshes
		// and later pages load without it.
		isFirst = true;
		// The request is only queued here; rows appear when loadDataHandler receives the result.
		loadData(pageNum, pageSize);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		return view;
	}

	/**
	 * 职位详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(getActivity(), Act_JobInfoDetail.class);
		// The row is read through the parent's adapter, which maps the clicked position to its
		// item before its fields are copied into the bundle.
		StationBean station = (StationBean) parent.getAdapter().getItem(
				position);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("fixStationDays", station.fixStationDays);
		bundle.putLong("id", station.id);// 工位Id
		bundle.putString("createDate", station.createDate);// 报名时间
		bundle.putString("settleAmount", station.settleAmount.toString());// 结算金额
		bundle.putString("status", station.status);// 工位状态
		bundle.putSerializable("job", station.job);
		bundle.putSerializable("servant", station.servant);
		bundle.putInt("index", 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		listView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// The work runs 500 ms later through mHandler, which onCreateView creates.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The refresh flag blocks overlapping refreshes. It is cleared when the request's
				// result, failure or task error arrives, so until then a further pull only stops the
				// header animation.
				if (!refresh) {
					refresh = true;
					// Page 1 is requested and pageNum is reset to 1; the old rows stay until the
					// reply comes, and loadDataHandler clears them only if refresh is still set
					// then.
					loadData(1, pageSize);
					adapter.notifyDataSetChanged();
					pageNum = 1;
				}
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Pre-increments pageNum, so a pull from page 1 asks for page 2; if that request
				// fails, loadDataHandler steps it back to 1.
				loadData(++pageNum, pageSize);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	/**
	 * Binds stationList rows to item_enrolled_part_time views and also handles clicks on each
	 * row's admitted-persons view.
	 */
	class Adapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public int getCount() {
			return stationList.size();
		}

		@Override
		public Object getItem(int position) {
			return stationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its child views in a ViewCache tag, so findViewById runs only
			// when the row is first inflated.
			ViewCache cache = null;
			if (convertView == null) {
				cache = new ViewCache();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_enrolled_part_time, null);
				cache.imgLogo = (ImageView) convertView
						.findViewById(R.id.img_logo);
				cache.tvDate = (TextView) convertView
						.findViewById(R.id.tv_insureDate);
				cache.tvJobTitle = (TextView) convertView
						.findViewById(R.id.tv_jobTitle);
				cache.btnFinish = (Button) convertView
						.findViewById(R.id.btn_finish);
				cache.startAdmited = convertView
						.findViewById(R.id.startAdmited);
				convertView.setTag(cache);
			} else {
				cache = (ViewCache) convertView.getTag();
			}
			StationBean station = stationList.get(position);
			cache.tvDate.setText(station.job != null ? getJobDate(station.job) : "");
			JobDetailBean job = station.job;
			// Disabled on every bind because rows are recycled, then re-enabled only when the
			// job's accept count is above 0: accept 3 enables it, while accept 0 or a missing job
			// leaves it off.
			cache.startAdmited.setEnabled(false);
			if (job != null) {
				cache.tvJobTitle.setText(job.title);
				cache.startAdmited.setEnabled(job.accept > 0);
				// onClick reads back the station id stored here and sends it as the stationId
				// extra in string form.
				cache.startAdmited.setTag(station.id);
				TenantDetailBean tenant = job.tenant;
				if (tenant != null) {
					// The logo goes through the shared options, which fall back to ic_qy for an
					// empty URI or a failed load, cache in memory and on disc, and round the
					// corners with radius 90.
					imageLoader.displayImage("http://www.jobsite.example/image_show?url="
							+ tenant.logo, cache.imgLogo, options);
				}
			}
			cache.startAdmited.setOnClickListener(this);
			cache.btnFinish.setText("取消报名");
			// The whole StationBean rides on the cancel button's tag, so alter can recover which
			// row to cancel.
			cache.btnFinish.setTag(stationList.get(position));
			cache.btnFinish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alter(view);
				}
			});
			return convertView;
		}

		/**
		 * Parses both job dates as yyyy-MM-dd before anything is appended, so a ParseException on
		 * either date yields an empty string rather than half a range.
		 */
		private CharSequence getJobDate(JobDetailBean job) {

			sdf = new SimpleDateFormat("yyyy-MM-dd");
			StringBuilder sBuilder = new StringBuilder();
			try {
				Date beginDate = sdf.parse(job.beginDate);
				Date endDate = sdf.parse(job.endDate);
				// The same formatter is switched to the output pattern, which is why sdf is
				// recreated at the top of each call.
				sdf.applyPattern("yyyy-MM.dd");

				sBuilder.append(sdf.format(beginDate));
				sBuilder.append("/");
				// The end date drops its year when both dates fall in the same year, giving the
				// form "yyyy-MM.dd/MM.dd".
				if (beginDate.getYear() == endDate.getYear()) {
					sdf.applyPattern("MM.dd");
				}
				sBuilder.append(sdf.format(endDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return sBuilder.toString();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startAdmited:
				intent = new Intent(getActivity(), Act_AdmitedPerson.class);
				intent.putExtra("stationId", v.getTag().toString());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Child views of one row, stored as that row's tag.
	 */
	private static class ViewCache {
		ImageView imgLogo;
		TextView tvDate;
		TextView tvJobTitle;
		Button btnFinish;
		View startAdmited;
	};

	class HolderTag {
		int position;

		public HolderTag(int position) {
			super();
			this.position = position;
		}
	}

	/**
	 * 加载数据
	 */

	UiHandler loadDataHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Messages that arrive after the host activity is gone or finishing are dropped, since
			// every branch touches views or the activity.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "已报名信息： " + msg.what + "---" + msg.arg1 + "---"
					+ msg.arg2 + "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			case 100:
				// arg1 follows the request's progress: 100 is sent when it starts, 500 carries the
				// result with arg2 as the outcome, and 600 and 700 close the dialog, with 700 also
				// showing a task error. Every outcome but 100 clears refresh, and a failed
				// load-more steps pageNum back.
				if (isFirst) {
					if (loadDataDialog != null && !loadDataDialog.isShowing()) {
						loadDataDialog.show();
						isFirst = false;
					}
				}
				break;
			case 500:
				if (loadDataDialog != null && loadDataDialog.isShowing()) {
					loadDataDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String stations = "";
					try {
						// The response is a JSON object whose stations field holds the array; if
						// that field is missing, stations stays an empty string and Gson returns
						// null, so no rows are added.
						stations = new JSONObject(result).getString("stations");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Gson gson = new Gson();
					ArrayList<StationBean> list = gson.fromJson(stations,
							new TypeToken<ArrayList<StationBean>>() {
							}.getType());
					// Old rows are cleared only once a refresh succeeds, so a failed refresh
					// leaves the current list on screen.
					if (refresh) {
						stationList.clear();
						refresh = false;
					}
					if (list != null) {
						stationList.addAll(list);
					}
					adapter.notifyDataSetChanged();
					// A full page turns load-more on: with pageSize 20, a page of 20 rows enables
					// it, while 7 rows disable it as the last page.
					if (list != null && list.size() > 19) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				} else if (msg.arg2 == 3) {
					// For arg2 3 and 4 the response text is toasted only if it contains Chinese
					// characters; otherwise a generic failure text is shown. arg2 5 opens the
					// re-login dialog, and any other value toasts failure and logs.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil
								.showTextToast(getActivity(), msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(),
								"数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil
								.showTextToast(getActivity(), msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(),
								"数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(getActivity(),
							"数据请求失败");
					Logger.i("lzrtest", "我的日程——已报名：" + msg.obj.toString());
				}
				// Undoes onLoadMore's increment after a failed result: a failed page-3 request
				// leaves pageNum at 2. A refresh is skipped, since it already reset pageNum to 1.
				if (msg.arg2 != 1 && !refresh && pageNum > 1) {
					pageNum--;
				}
				refresh = false;
				if (stationList != null && stationList.size() > 0) {
					llNoMess.setVisibility(View.GONE);
				} else {
					llNoMess.setVisibility(View.VISIBLE);
				}
				break;
			case 600:
				// Same rollback and cleanup as a failed result, but with no toast.
				if (!refresh && pageNum > 1) {
					pageNum--;
				}
				refresh = false;
				if (loadDataDialog != null && loadDataDialog.isShowing()) {
					loadDataDialog.dismiss();
				}
				if (stationList != null && stationList.size() > 0) {
					llNoMess.setVisibility(View.GONE);
				} else {
					llNoMess.setVisibility(View.VISIBLE);
				}
				break;
			case 700:
				if (!refresh && pageNum > 1) {
					pageNum--;
				}
				refresh = false;
				if (loadDataDialog != null && loadDataDialog.isShowing()) {
					loadDataDialog.dismiss();
				}
				if (stationList != null && stationList.size() > 0) {
					llNoMess.setVisibility(View.GONE);
				} else {
					llNoMess.setVisibility(View.VISIBLE);
				}
				ProjectUtil.showTextToast(getActivity(),
						getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a network task from TaskFactory with loadDataHandler as its message receiver, adds
	 * the page number and page size as string parameters, and passes it to SortNetWork's queue;
	 * any exception is printed and swallowed.
	 */
	private void loadData(int pn, int ps) {
		try {
			HttpTask loadDataTask = (HttpTask) TaskFactory.getInstance(
					getActivity()).produceNetTask(119,
					loadDataHandler);
			loadDataTask.addParam("pageNumber", String.valueOf(pn));
			loadDataTask.addParam("pageSize", String.valueOf(ps));
			loadDataTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(loadDataTask);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消报名职位
	 */

	UiHandler cancelJobHandler = new UiHandler() {

		// Unlike loading, a cancel shows the submit dialog on every start message; on success it
		// removes deleteItem and updates the empty placeholder, and the failure codes are handled
		// as in loadDataHandler.
		@Override
		public void receiverMessage(Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest",
					"取消工作信息： " + msg.what + "---" + msg.arg1 + "---"
							+ msg.arg2 + "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			case 100:
				if (submitDialog != null && !submitDialog.isShowing()) {
					submitDialog.show();
				}
				break;
			case 500:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					stationList.remove(deleteItem);
					adapter.notifyDataSetChanged();
					if (stationList != null && stationList.size() > 0) {
						llNoMess.setVisibility(View.GONE);
					} else {
						llNoMess.setVisibility(View.VISIBLE);
					}
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil
								.showTextToast(getActivity(), msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(),
								"数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil
								.showTextToast(getActivity(), msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(),
								"数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(getActivity(),
							"数据请求失败");
					Logger.i("lzrtest", "我的日程——已报名：" + msg.obj.toString());
				}
				break;
			case 600:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				break;
			case 700:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				ProjectUtil.showTextToast(getActivity(),
						getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Queues a cancel task for one station id, sent as a decimal string; cancelJobHandler receives
	 * its progress and result.
	 */
	private void cancelJob(long stationId) {

		try {
			HttpTask cancelJobTask = (HttpTask) TaskFactory.getInstance(
					getActivity()).produceNetTask(25,
					cancelJobHandler);
			cancelJobTask.addParam("stationId",
					stationId+"");
			cancelJobTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(cancelJobTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出对话框
	 */
	private void alter(final View view) {

		// Confirmation for the cancel button passed in: only the sure button reads that button's
		// StationBean tag into deleteItem and calls cancelJob, while cancle just closes the
		// dialog.
		final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
		@SuppressLint("InflateParams")
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_alert, null);
		((TextView) rootView.findViewById(R.id.tv_content)).setText("确认取消报名？");
		rootView.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		rootView.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						deleteItem = (StationBean) ((Button) view).getTag();
						cancelJob(deleteItem.id);
					}
				});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is 90% of the screen width; for example, 1080 px gives 972 px after the int
		// cast.
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	/**
	 * session失效的重新登录dialog
	 * 
	 * @param alert
	 *            提示信息
	 */
	private void reLoginDialog(String alert) {
		// Shows the alert text with the cancel button and divider made visible. Choosing re-login
		// stores islogin false in the spfconfig preferences, calls the application's exit,
		// finishes this activity and opens Act_Login.
		final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
		@SuppressLint("InflateParams")
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_hit, null);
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

		View view = rootView.findViewById(R.id.line);
		view.setVisibility(View.VISIBLE);

		Button btnSure = (Button) rootView.findViewById(R.id.sure);

		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so the cleared flag is already visible when the login screen starts.
				getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE)
						.edit()
						.putBoolean("islogin", false)
						.apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent intent = new Intent(getActivity(),
						Act_Login.class);
				startActivity(intent);
			}
		});

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	/**
	 * 显示图片 (未获取到图片时，设置默认图片)
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_qy)
			.showImageOnFail(R.drawable.ic_qy).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片的缩放类型，该方法可以有效减少内存的占用
			.build();

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadDataDialog != null && loadDataDialog.isShowing()) {
			loadDataDialog.dismiss();
		}
		if (submitDialog != null && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}
	}
}
