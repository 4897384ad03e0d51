/*
 * Shows the current user's hired part-time stations as a paged, pull-to-refresh list, and lets the
 * user mark one as finished. loadData queues a network task of type 120, and loadDataHandler later
 * parses the "stations" array with Gson into stationList, which the inner Adapter renders. Pulling
 * to refresh or load more is posted 500 ms later, and pageNum and refresh are shared with the
 * handler, which rolls pageNum back on failure. A finish button asks for confirmation, keeps the
 * chosen station in finishItem and queues a task of type 26, whose handler marks that row complete
 * or reports the error.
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
 * [我的日程--已录用--兼职任务]
 */

public class Frag_EmployedOfPartTime extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Backs the adapter directly. Only loadDataHandler adds to or clears it, and
	 * finishJobTaskHandler changes the status of one element in place.
	 */
	private ArrayList<StationBean> stationList = new ArrayList<StationBean>();// 存放兼职列表数据

	/**
	 * One-based number of the last page requested. onLoadMore increments it before the request,
	 * and the handler decrements it on failure so the next attempt asks for the same page again.
	 */
	private int pageNum = 1;

	/**
	 * Sent as the page size and also used by loadDataHandler to decide whether a full page came
	 * back.
	 */
	private int pageSize = 20;

	private XListView listView;

	private Adapter adapter;

	private Handler mHandler;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built once here and reused for every item tap; each tap overwrites the same extras keys
	 * before the detail screen starts.
	 */
	private Intent intent;

	private LinearLayout llNoMess;// 没数据

	private TextView tvText;// 提示文字

	/**
	 * Station confirmed in alter; finishJobTaskHandler sets its status to "complete" when the
	 * finish request succeeds.
	 */
	private StationBean finishItem;

	private LoadDataDialog submitDialog; // 数据提交框

	/**
	 * Recreated on every getJobDate call, which then changes its pattern while formatting.
	 */
	private SimpleDateFormat sdf = null;

	/**
	 * True while a page-1 refresh is pending. It blocks another refresh and makes loadDataHandler
	 * clear stationList before adding results. Every end, 600 or 700 message resets it.
	 */
	private boolean refresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_part_time, null, false);

		submitDialog = new LoadDataDialog(getActivity(), "数据提交中......");

		intent = new Intent(getActivity(), Act_JobInfoDetail.class);

		llNoMess = (LinearLayout) view.findViewById(R.id.layout_null);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("暂无已录用信息");

		listView = (XListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// Loading more stays off until loadDataHandler sees a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		mHandler = new Handler();

		// Only queues the request; the rows appear when loadDataHandler fills stationList and
		// notifies the adapter set just below.
		loadData(pageNum, pageSize);// 加载兼职信息数据

		adapter = new Adapter();
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Takes the item from the list's own adapter, so position is read the way that adapter
		// counts it.
		StationBean station = (StationBean) parent.getAdapter().getItem(
				position);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("fixStationDays", station.fixStationDays);
		bundle.putInt("index", 1);
		bundle.putLong("id", station.id);
		bundle.putString("createDate", station.createDate);
		bundle.putString("settleAmount", station.settleAmount.toString());
		bundle.putString("status", station.status);
		bundle.putSerializable("job", station.job);
		bundle.putSerializable("servant", station.servant);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Stops both the refresh and the load-more indicators, whichever was running, and stamps
		// the header with the current time.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		listView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// While a refresh is already pending, no second request is sent, but the indicator
				// is still stopped.
				if (!refresh) {
					refresh = true;
					// Asks for page 1 directly; pageNum is reset afterwards so the next load-more
					// requests page 2.
					loadData(1, pageSize);
					// Only redraws the current rows; the new data arrives later through
					// loadDataHandler.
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
				// Pre-increment: with pageNum at 3 this requests page 4, and if it fails the
				// handler sets pageNum back to 3.
				loadData(++pageNum, pageSize);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	/**
	 * 加载数据
	 * 
	 * @param pageNumber
	 * @param pageSize
	 */
	private void loadData(int pageNumber, int pageSize) {
		try {
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity())
					.produceNetTask(120, loadDataHandler);
			task.addParam("pageNumber", String.valueOf(pageNumber));
			task.addParam("pageSize", String.valueOf(pageSize));
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 完成工作任务
	 * 
	 * @param stationId
	 */
	private void finishJob(long stationId) {
		try {
			// Shown before queuing; finishJobTaskHandler shows it again on a start message if
			// needed and dismisses it on messages 500, 600 and 700.
			submitDialog.show();
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity())
					.produceNetTask(26, finishJobTaskHandler);
			task.addParam("stationId", String.valueOf(stationId));
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据任务
	 */
	UiHandler loadDataHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Messages are ignored once the activity is gone or finishing, because every branch
			// below touches views.
			if (getActivity() != null && !getActivity().isFinishing()) {
				Logger.e("lzrtest", "已录用信息： " + msg.what + "---" + msg.arg1 + "---"
						+ msg.arg2 + "---" + "\n" + msg.obj.toString());
				// arg1 is the task phase (100 start, 500 end, as noted below). On an end message,
				// arg2 == 1 means success.
				switch (msg.arg1) {
				case 100: // 任务开始执行的消息通知
					return;
				case 500: // 任务执行结束的消息通知
					if (msg.arg2 == 1) { // 请求成功
						String result = msg.obj.toString(); // 获取返回的数据
						// If the response is not an object with "stations", this stays empty, Gson
						// yields null, and load-more is turned off.
						String stations = "";
						try {
							JSONObject jsonObject = new JSONObject(result);
							stations = jsonObject.getString("stations");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Gson gson = new Gson();
						ArrayList<StationBean> list = gson.fromJson(stations,
								new TypeToken<ArrayList<StationBean>>() {
								}.getType());
						// The list is cleared only after a response arrives, so old rows stay
						// visible during a refresh.
						if(refresh){
							stationList.clear();
							refresh = false;
						}
						if (list != null) {
							stationList.addAll(list);
						}
						adapter.notifyDataSetChanged();
						if (list != null) {
							// Full-page test: with pageSize 20, a page of 20 items enables
							// load-more, and 19 or fewer disables it.
							if (list.size() > (pageSize - 1)) { // 满一页
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
						} else {
							listView.setPullLoadEnable(false);
						}
					} else {
						Logger.i("lzrtest", "我的日程——已录用：" + msg.obj.toString());
						// Failure rollback applies only to load-more, never during a refresh, and
						// never takes pageNum below 1.
						if (!refresh && pageNum > 1) {
							pageNum--;
						}
						refresh = false;
					}
					break;
				case 600:
				case 700:
					if (!refresh && pageNum > 1) {
						pageNum--;
					}
					refresh = false;
					break;
				default:
					break;
				}
				// Runs after every message except the start message, which returns early, so the
				// empty placeholder tracks the list.
				if (stationList != null && stationList.size() > 0) {
					llNoMess.setVisibility(View.GONE);
				} else {
					llNoMess.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 完成工作任务
	 */
	UiHandler finishJobTaskHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				Logger.e("lzrtest", "完成工作信息： " + msg.what + "---" + msg.arg1 + "---"
						+ msg.arg2 + "---" + "\n" + msg.obj.toString());
				switch (msg.arg1) {
				case 100: // 任务开始执行的消息通知
					if (submitDialog != null && !submitDialog.isShowing()) {
						submitDialog.show();
					}
					break;
				case 500: // 任务执行结束的消息通知
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					if (msg.arg2 == 1) { // 请求成功
						// Updates the row locally instead of reloading; getView then hides the
						// button and shows the finished mark.
						finishItem.status = "complete";
						adapter.notifyDataSetChanged();
					} else if(msg.arg2 == 3){
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else if(msg.arg2 == 4){
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else if (msg.arg2 == 5) { // 登录失效
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							// Opens the re-login dialog with the server text, or with a default
							// message when that text has no Chinese.
							reLoginDialog(msg.obj.toString());
						} else {
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						Logger.i("lzrtest", "我的日程——已录用：" + msg.obj.toString());
					}
					break;
				case 600:
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					break;
				case 700: // 任务执行失败
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Logos fall back to ic_qy when the URI is empty or loading fails, are cached in memory and on
	 * disk, and are drawn rounded with radius 90.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_qy)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_qy)
			// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(90))
			// 设置成圆角图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	class Adapter extends BaseAdapter {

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
			ViewCache cache;
			// View-holder reuse: the child views are looked up once per inflated row and kept in
			// its tag.
			if (convertView == null) {
				cache = new ViewCache();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_employed_part_time, null);
				cache.imgLogo = (ImageView) convertView
						.findViewById(R.id.img_logo);
				cache.tvDate = (TextView) convertView
						.findViewById(R.id.tv_space_date);
				cache.tvJobTitle = (TextView) convertView
						.findViewById(R.id.tv_jobTitle);
				cache.btnFinish = (Button) convertView
						.findViewById(R.id.btn_finish);
				cache.finished = (View) convertView.findViewById(R.id.finished);
				convertView.setTag(cache);
			} else {
				cache = (ViewCache) convertView.getTag();
			}
			StationBean station = stationList.get(position);
			// Shows an empty date when the station has no job.
			cache.tvDate.setText(station.job != null ? getJobDate(station.job) : "");
			JobDetailBean job = station.job;
			if (job != null) {
				cache.tvJobTitle.setText(job.title);
				TenantDetailBean tenant = job.tenant;
				if (tenant != null) {
					// The logo URL is a fixed host and path with the tenant's logo value appended
					// as the url parameter.
					imageLoader.displayImage("http://www.jobs.example"
							+ "/image_show?url=" + tenant.logo, cache.imgLogo,
							options);
				}
			}
			// Only the exact status "complete" counts as finished; any other value shows the
			// finish button.
			if (stationList.get(position).status.equals("complete")) {
				cache.finished.setVisibility(View.VISIBLE);
				cache.btnFinish.setVisibility(View.GONE);
			} else {
				cache.finished.setVisibility(View.GONE);
				cache.btnFinish.setVisibility(View.VISIBLE);
				// The station rides on the button tag so alter can recover it after confirmation;
				// the click listener is rebound on every bind.
				cache.btnFinish.setTag(station);
				cache.btnFinish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alter(view);
					}
				});
			}
			return convertView;
		}
	}

	private static class ViewCache {
		ImageView imgLogo;// 头像
		TextView tvDate;// 时间
		TextView tvJobTitle; // 岗位
		Button btnFinish; // 完成
		View finished;
	}

	/**
	 * 格式化日期
	 * 
	 * @param job
	 */
	private CharSequence getJobDate(JobDetailBean job) {
		// Parses begin and end as yyyy-MM-dd. Begin is written as yyyy-MM.dd, and end as MM.dd
		// when both fall in the same year, otherwise as yyyy-MM.dd.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder sBuilder = new StringBuilder();
		try {
			Date beginDate = sdf.parse(job.beginDate);
			Date endDate = sdf.parse(job.endDate);
			sdf.applyPattern("yyyy-MM.dd");
			sBuilder.append(sdf.format(beginDate)).append("/");
			// 同一年内结束日期省略年份
			if (beginDate.getYear() == endDate.getYear()) {
				sdf.applyPattern("MM.dd");
			}
			sBuilder.append(sdf.format(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sBuilder.toString();
	}

	/**
	 * 提醒框
	 * 
	 * @param view
	 */
	private void alter(final View view) {
		final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_alert, null);
		TextView content = (TextView) layout.findViewById(R.id.tv_content);
		content.setText("确认完成工作？");
		layout.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		layout.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The station is read from the clicked button's tag at the moment of confirmation,
				// not when the dialog opened.
				finishItem = (StationBean) ((Button) view).getTag();
				finishJob(finishItem.id);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(layout);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is sized to 90% of the screen width.
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	/**
	 * 重新登陆提醒
	 * 
	 * @param alert
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(getActivity(),
				R.style.dialog4style);
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_hit, null);
		// 提示信息
		TextView tvContext = (TextView) layout.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		Button btnCacel = (Button) layout.findViewById(R.id.cancel); // 取消
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// 设置字体内容
		layout.findViewById(R.id.line).setVisibility(View.VISIBLE); // 分隔符
		Button btnSure = (Button) layout.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Logs the user out: clears the login flag in "spfconfig", exits through the
				// application object, finishes this activity and opens the login screen.
				getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit()
						.putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(layout);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a submit dialog still showing when the fragment is destroyed, so it does not
		// outlive its window.
		if (submitDialog != null && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}
	}

	class HolderTag {
		int position;

		public HolderTag(int position) {
			super();
			this.position = position;
		}
	}
}
