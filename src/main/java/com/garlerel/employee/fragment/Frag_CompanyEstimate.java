/*
 * Shows a paged list of reviews for one tenant. onCreateView reads functionId and tenantId back
 * from the arguments and calls getCompanyEstimate for the first page, and uiHandler receives each
 * reply on the UI thread with its phase in arg1. A successful reply's tenantReviews JSON is parsed
 * with Gson into TenantEvaluation rows, which are appended to dataList and drawn by the inner
 * Adapter. Pull-to-refresh resets pageNumber to 1 and sets refresh, so the next successful reply
 * replaces the rows instead of adding to them, while load-more advances pageNumber. A
 * session-expired reply opens a dialog that clears the login flag and returns to the login screen.
 */
package com.garlerel.employee.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.TenantEvaluation;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业评价fragment
 */
public class Frag_CompanyEstimate extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView listView;
	private ArrayList<TenantEvaluation> dataList = new ArrayList<TenantEvaluation>(); // 数据

	/**
	 * 1-based page sent with each request; it goes back to 1 on refresh and is incremented before
	 * each load-more.
	 */
	private int pageNumber = 1;// 当前页数
	/**
	 * Also the load-more threshold: only a page with at least this many rows turns
	 * pull-to-load-more on.
	 */
	private int pageSize = 20;// 分页大小
	private Adapter mAdapter = new Adapter();
	private Handler mHandler = null;
	/**
	 * Set by onRefresh and cleared by the success, empty and error replies, so a second pull
	 * cannot start another refresh until the first one is answered.
	 */
	private boolean refresh = false;// 刷页页面的"刷新"标志
	private LinearLayout layoutNull;
	private LoadDataDialog loadDialog;// 加载等待动画
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Set only in the constructor and cleared once the dialog has been shown, so the loading
	 * dialog appears for this instance's first request only.
	 */
	private boolean isFirst;// 第一次网络请求
	/**
	 * Chooses which network task TaskFactory builds for the request.
	 */
	private int functionId;
	private TextView tvText;
	private long tenantId;

	/**
	 * The system restores the fragment through this constructor; both values then come back from
	 * its arguments.
	 */
	public Frag_CompanyEstimate() {
		this(0, 0);
	}

	/**
	 * Both values also go into the arguments bundle, because onCreateView reads them from there
	 * rather than from the fields.
	 */
	public Frag_CompanyEstimate(int functionId, long tenantId) {
		super();
		this.functionId = functionId;
		this.tenantId = tenantId;
		Bundle bundle = new Bundle();
		bundle.putInt("functionId", functionId);
		bundle.putLong("tenantId", tenantId);
		setArguments(bundle);
		isFirst = true;
		// Head photos that are missing or fail to load fall back to ic_tx; images are cached in
		// memory and on disk and drawn with rounded corners of radius 90.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_tx).showImageOnFail(R.drawable.ic_tx).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_company_estimate, null, false);
		functionId = getArguments().getInt("functionId");
		tenantId = getArguments().getLong("tenantId");

		this.loadDialog = new LoadDataDialog(getActivity());
		listView = (XListView) view.findViewById(R.id.lv_pingjia);
		layoutNull = (LinearLayout) view.findViewById(R.id.layout_null);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("暂无评价信息");

		listView.setAdapter(mAdapter);
		listView.setXListViewListener(this);
		// Load-more stays off until a full page has arrived.
		listView.setPullLoadEnable(false);
		// Created on the UI thread in onCreateView and used only to delay refresh and load-more by
		// 500 ms.
		mHandler = new Handler();

		getCompanyEstimate();

		return view;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 企业评价请求回调
	 */
	UiHandler uiHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Replies that arrive after the fragment is no longer added are dropped so that they do
			// not touch its views.
			if (Frag_CompanyEstimate.this == null || !Frag_CompanyEstimate.this.isAdded()) {
				return;
			}
			// arg1 holds the task phase; for phase 500, arg2 holds the result code.
			switch (msg.arg1) {
			// 100-前 500-成功 600-空数据 700-错误
			case 100:
				// isFirst limits the dialog to the first request, so later pages and refreshes
				// load without it.
				if (isFirst && loadDialog != null && !loadDialog.isShowing()) {
					loadDialog.show();
					isFirst = false;
				}
				break;
			case 500:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) {// 成功
					String result = msg.obj.toString();
					// If the reply is not JSON or lacks tenantReviews, this stays empty and the
					// reply is only logged in the else branch below.
					String tenantReviews = "";
					try {
						JSONObject json = new JSONObject(result);
						tenantReviews = json.getString("tenantReviews");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!"".equals(tenantReviews)) {
						// Old rows are cleared only when the refreshed page arrives, so the list
						// stays filled while it waits.
						if (refresh) {
							dataList.clear();
							refresh = false;
						}
						Gson gson = new Gson();
						ArrayList<TenantEvaluation> list = gson.fromJson(tenantReviews, new TypeToken<ArrayList<TenantEvaluation>>() {
						}.getType());
						if (list != null) {
							dataList.addAll(list);
						}
						// With pageSize 20, a page of 20 rows turns load-more on; a page of 19
						// means nothing follows, so load-more is turned off.
						if (list != null && list.size() > pageSize - 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}

						// layoutNull is the empty-state view whose text is set in onCreateView; it
						// is shown only while dataList has no rows.
						if (dataList != null && dataList.size() > 0) {
							layoutNull.setVisibility(View.GONE);
						} else {
							layoutNull.setVisibility(View.VISIBLE);
						}

						mAdapter.notifyDataSetChanged();
					} else {
						Logger.e("----------test--------\n", "dateList is null");
					}
				} else if (msg.arg2 == 5) {// 重新登陆
					// A server message that contains Chinese text is shown as it is; any other
					// message is replaced with a fixed expiry notice.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {// 判断有没有中文
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					Logger.i("lzrtest", "企业评价： " + msg.obj.toString());
				}
				// Every 500 reply ends a pending refresh, even one that added no rows, so the next
				// pull can start a new one.
				refresh = false;
				break;
			case 600:
				refresh = false;
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// An empty reply keeps the rows already loaded and shows the placeholder only when
				// there are none.
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				break;
			case 700:
				refresh = false;
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				// A failed task keeps the rows already loaded and also shows a toast.
				ProjectUtil.showTextToast(getActivity(), R.string.taskerror);// 任务执行错误
				break;
			default:
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * 获取企业评价
	 */
	public void getCompanyEstimate() {
		// Load-more is off while a request is in flight; a successful full page turns it back on.
		listView.setPullLoadEnable(false);
		try {
			// functionId picks the task type and uiHandler receives its replies; any exception
			// while building or queuing the task is printed and leaves the list unchanged.
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(functionId, uiHandler);
			httpTask.addParam("pageNumber", pageNumber + "");
			httpTask.addParam("pageSize", pageSize + "");
			httpTask.addParam("tenantId", tenantId + "");
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// The request runs 500 ms later, and onLoad closes the pull header and footer right away,
		// without waiting for the reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// While an earlier refresh still awaits its reply, another pull only closes the
				// header.
				if (!refresh) {
					refresh = true;
					pageNumber = 1;
					getCompanyEstimate();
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
				// Because the increment comes before the request, the first load-more after page 1
				// asks for page 2.
				pageNumber++;
				getCompanyEstimate();
				onLoad();
			}
		}, 500);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The time shown in the pull header is the moment the request was sent, in yyyy-MM-dd
		// HH:mm:ss form.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = dateFormat.format(curDate);
		listView.setRefreshTime(str);
	}

	// 自定义弹出框
	private void reLoginDialog(String alert) {
		// Builds a confirm dialog from the dialog_hit layout, showing the alert text with a cancel
		// button and a re-login button.
		final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);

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
				// Confirming writes islogin false to the spfconfig preferences, calls exit on the
				// application, finishes the host activity and then starts Act_Login from this
				// fragment.
				alertDialog.dismiss();
				SharedPreferences spfconfig = getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
				spfconfig.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		});

		// Touches outside the dialog do not close it, so the user has to choose one of the two
		// buttons.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9); // 设置产生的宽度 为屏幕宽度的0.9
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that is still showing, so it does not stay up after the
		// fragment is destroyed.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	/**
	 * Reads dataList directly, so each change to the list has to be followed by
	 * notifyDataSetChanged, as uiHandler does.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache cache;
			// A row is inflated only when no recycled view is given; a recycled row reuses the
			// child views stored in its tag.
			if (convertView == null) {
				cache = new ViewCache();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_company_estimate, null);
				cache.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
				cache.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				cache.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				cache.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(cache);
			} else {
				cache = (ViewCache) convertView.getTag();
			}

			TenantEvaluation tenantEvaluation = dataList.get(position);
			if (tenantEvaluation.servant != null) {
				// headPhoto counts as absent when it is null or the literal text "null"; a present
				// value is appended as the url parameter of the image service.
				if (tenantEvaluation.servant.headPhoto != null && !tenantEvaluation.servant.headPhoto.equals("null")) {
					imageLoader.displayImage("http://www.images.example/image_show?url=" + tenantEvaluation.servant.headPhoto, cache.imgPhoto, options);
				} else {
					imageLoader.displayImage("drawable://2130837613", cache.imgPhoto, options);
				}
				// An empty or null fullName shows the anonymous label instead.
				if (tenantEvaluation.servant.fullName != null && !tenantEvaluation.servant.fullName.equals("")) {
					cache.tvName.setText(tenantEvaluation.servant.fullName);
				} else {
					cache.tvName.setText("匿名");
				}
			}

			cache.tvContent.setText(tenantEvaluation.content);
			// Shows only the first ten characters of createDate, so createDate must be at least
			// ten characters long.
			cache.tvDate.setText(tenantEvaluation.createDate.substring(0, 10));

			return convertView;
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewCache {
		ImageView imgPhoto;
		TextView tvName;
		TextView tvDate;
		TextView tvContent;
	}
}
