/*
 * Shows a paged list of subscribed jobs fetched through an asynchronous network task. onResume and
 * the pull actions set pageNumber and call getData, which queues the request. uiHandler receives
 * the reply, parses the "jobs" JSON array with Gson into dataList, and SubJobAdapter draws those
 * rows. pageNumber, refresh and dataList are shared between the request side and the reply side.
 * Page 1 and a pending pull refresh replace the rows, while later pages append to them. An expired
 * session leads to a dialog that clears the saved login flag and returns to the login screen.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.JobBean;
import com.garlerel.employee.bean.JobSearchBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.employee.view.XListView.IXListViewListener;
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
 * 订阅兼职
 */
public class Act_SubJob extends BaseActivity implements OnClickListener, OnItemClickListener, IXListViewListener {
	private Button btn_right;
	/**
	 * Rows shown by SubJobAdapter. They are filled only by the reply handler and cleared when page
	 * 1 arrives, on a pull refresh, by selectJob or notifySelChange, and in onDestroy.
	 */
	public ArrayList<JobBean> dataList = new ArrayList<JobBean>();
	private XListView lv_subJob;
	private SubJobAdapter subJobAdapter;
	private LoadDataDialog loadDialog;
	private SharedPreferences spf;
	private TextView tvText;
	/**
	 * Used by both the list rows and the logo popup. Empty or failing URIs fall back to ic_qy,
	 * images are cached in memory and on disc, drawn with a 90-pixel corner radius and downsampled
	 * by powers of two.
	 */
	private DisplayImageOptions options;
	private JobSearchBean jobSearchBean;
	private LinearLayout layoutNull;
	private ImageLoader imageLoader = ImageLoader.getInstance();// 缓存
	/**
	 * True while a pull refresh is pending. It blocks a second refresh and makes the reply clear
	 * the list before adding rows. Each end-of-task branch of the handler resets it.
	 */
	private boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sub_job);
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_qy)
				.showImageOnFail(R.drawable.ic_qy).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		spf = this.getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to the screen reloads from the first page, so the list is rebuilt after any
		// screen opened from here, such as Act_AddSubJob, closes.
		pageNumber = 1;
		getData();
		refresh = false;

	}

	/**
	 * Limits the loading dialog to the first start message it sees. Later requests load without a
	 * dialog.
	 */
	private boolean isFirst = true;

	/**
	 * Results come back through uiHandler, not as a return value. Load-more is turned off first
	 * and turned back on only when a full page arrives, which stops a second load-more while this
	 * one is in flight. If building the task throws, the exception is printed and the list keeps
	 * its current rows.
	 */
	private void getData() {
		try {
			lv_subJob.setPullLoadEnable(false);
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(
					6001, uiHandler);
			httpTask.addParam("pageNumber", pageNumber + "");
			httpTask.addParam("pageSize", pageSize + "");
			// The saved MyLocationY value is sent as longitude and MyLocationX as latitude. A
			// missing value is sent as an empty string.
			httpTask.addParam("longitude", spf.getString("MyLocationY", ""));
			httpTask.addParam("latitude", spf.getString("MyLocationX", ""));
			httpTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		initTitle("订阅兼职");
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("订阅");
		btn_right.setOnClickListener(this);

		loadDialog = new LoadDataDialog(this);
		spf = this.getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
		jobSearchBean = new JobSearchBean(this);
		layoutNull = (LinearLayout) findViewById(R.id.layout_null);
		tvText = (TextView) findViewById(R.id.tv_text);
		tvText.setText("没有找到您订阅的职位");
		lv_subJob = (XListView) findViewById(R.id.lv_subJob);
		subJobAdapter = new SubJobAdapter();
		lv_subJob.setAdapter(subJobAdapter);
		lv_subJob.setOnItemClickListener(this);
		lv_subJob.setXListViewListener(this);
		lv_subJob.setPullLoadEnable(false);

	}

	// 公司logo 点击弹窗
	public void company_logo_click(View v) {
		final JobBean jobBean = (JobBean) v.getTag();
		View viewContent = View.inflate(this, R.layout.companyinfo_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(viewContent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		String logoUrl = jobBean.logo;
		// A null or empty logo loads the bundled drawable instead of the remote image.
		if (logoUrl != null && logoUrl.length() > 0) {
			imageLoader.displayImage("http://img.example/image_show?url=" + logoUrl, (ImageView) viewContent.findViewById(R.id.imgLogo),
					options);
		} else {
			imageLoader.displayImage("drawable://2130837611",
					(ImageView) viewContent.findViewById(R.id.imgLogo), options);
		}
		TextView companyName = (TextView) viewContent.findViewById(R.id.company_name);
		companyName.setText(jobBean.name);
		TextView description = (TextView) viewContent.findViewById(R.id.description);
		description.setText(jobBean.description);
		viewContent.findViewById(R.id.close_dialog).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			Intent intent = new Intent(this, Act_AddSubJob.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JobBean jobBean = (JobBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, Act_JobInfo.class);
		// putExtra with an object compiles only because JobBean is Serializable or Parcelable.
		// Act_JobInfo reads it under the key jobBean.
		intent.putExtra("jobBean", jobBean);
		startActivity(intent);
	}

	/**
	 * Reads dataList directly, so notifyDataSetChanged must follow each change to the list for the
	 * rows to match.
	 */
	class SubJobAdapter extends BaseAdapter {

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
			// Child views are looked up once per inflated row and cached in the row's tag.
			// Recycled rows reuse the cached views.
			ViewCache viewHolder;
			if (convertView == null) {
				viewHolder = new ViewCache();
				convertView = LayoutInflater.from(Act_SubJob.this).inflate(R.layout.item_job_basetitle, null);
				viewHolder.bao = (ImageView) convertView.findViewById(R.id.bao);
				viewHolder.zheng = (ImageView) convertView.findViewById(R.id.zheng);
				viewHolder.jian = (ImageView) convertView.findViewById(R.id.jian);
				viewHolder.tv_jobTitle = (TextView) convertView.findViewById(R.id.tv_jobTitle);
				viewHolder.add_long = (TextView) convertView.findViewById(R.id.add_long);
				viewHolder.tv_peoplenum = (TextView) convertView.findViewById(R.id.tv_peoplenum);
				viewHolder.tv_mark = (TextView) convertView.findViewById(R.id.tv_mark);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.salaryUnit = (TextView) convertView.findViewById(R.id.salaryUnit);
				viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.isfull = (ImageView) convertView.findViewById(R.id.isfull);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewCache) convertView.getTag();
			}
			JobBean itemBean = dataList.get(position);
			String logoUrl = itemBean.logo;
			// The logo is looked up on every bind and its tag is reset to this row's bean. This
			// way a recycled row opens the popup for the job it now shows.
			viewHolder.com_logo = (ImageView) convertView.findViewById(R.id.com_logo);
			viewHolder.com_logo.setTag(itemBean);
			viewHolder.com_logo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					company_logo_click(v);
				}
			});
			// Both null and the literal text "null" count as no logo and show the bundled
			// drawable.
			if (logoUrl != null && !logoUrl.equals("null")) {
				imageLoader.displayImage("http://img.example/image_show?url=" + logoUrl,
						(ImageView) convertView.findViewById(R.id.com_logo), options);
			} else {
				imageLoader.displayImage("drawable://2130837611",
						(ImageView) convertView.findViewById(R.id.com_logo), options);
			}
			// A flag equal to 1 shows the coloured badge and any other value shows the grey one.
			// The background is set in both branches, so a recycled row never keeps the previous
			// job's badge.
			if (itemBean.insurance == 1) {
				viewHolder.bao.setBackgroundResource(R.drawable.bao);
			} else {
				viewHolder.bao.setBackgroundResource(R.drawable.graybao);
			}
			if (itemBean.certification == 1) {
				viewHolder.zheng.setBackgroundResource(R.drawable.zheng);
			} else {
				viewHolder.zheng.setBackgroundResource(R.drawable.grayzheng);
			}
			if (itemBean.bidding == 1) {
				viewHolder.jian.setBackgroundResource(R.drawable.jian);
			} else {
				viewHolder.jian.setBackgroundResource(R.drawable.grayjian);
			}
			viewHolder.tv_jobTitle.setText(itemBean.title);
			viewHolder.add_long.setText(itemBean.distanceName);
			// Only an insufficiency of exactly 0 shows "0". Otherwise numbers is shown, including
			// when insufficiency is null. For example, insufficiency 0 with numbers 5 gives "0",
			// and insufficiency 2 with numbers 5 gives "5".
			viewHolder.tv_peoplenum.setText(itemBean.insufficiency != null && itemBean.insufficiency == 0 ? "0" : itemBean.numbers + "");
			viewHolder.tv_mark.setText(itemBean.score + "");
			viewHolder.tv_money.setText(itemBean.salary + "");
			viewHolder.salaryUnit.setText(itemBean.salaryUnit + "");
			viewHolder.tv_date.setText(itemBean.createDate + "");
			// The full marker shows only for a non-null insufficiency of zero or less. Null is
			// tested first because unboxing it would throw.
			if (itemBean.insufficiency != null) {
				if (itemBean.insufficiency <= 0) {
					viewHolder.isfull.setVisibility(View.VISIBLE);
				} else {
					viewHolder.isfull.setVisibility(View.GONE);
				}
			} else {
				viewHolder.isfull.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	private static class ViewCache {
		ImageView com_logo;
		TextView add_long;
		TextView tv_date;
		ImageView bao;
		ImageView zheng;
		ImageView jian;
		ImageView isfull;
		TextView tv_jobTitle;
		TextView tv_peoplenum;
		TextView tv_mark;
		TextView tv_money;
		TextView salaryUnit;
	}

	/**
	 * pageNumber is read by getData and by the reply handler, where page 1 means the rows are
	 * replaced. pageSize 20 matches the size check in the handler that turns load-more back on.
	 */
	private int pageNumber = 1;
	private int pageSize = 20;

	@Override
	public void onRefresh() {
		// The work is deferred 500 ms on the main thread. If a refresh is already pending, only
		// the header is stopped. Otherwise it restarts from page 1 and marks the refresh so the
		// reply clears the old rows.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!refresh) {
					refresh = true;
					pageNumber = 1;
					getData();
					subJobAdapter.notifyDataSetChanged();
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
				// Moves on one page, so the reply appends because pageNumber is no longer 1. The
				// header and footer are stopped right away, before the data arrives.
				pageNumber++;
				getData();
				subJobAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);

	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		lv_subJob.stopRefresh();
		lv_subJob.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = sdf.format(date);
		lv_subJob.setRefreshTime(time);
	}

	/**
	 * Created while the activity is constructed on the main thread, so the refresh and load-more
	 * Runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	public void selectJob(JobSearchBean bean) {
		dataList.clear();
		getData();
	}

	public JobSearchBean getJobSearchBean() {
		return jobSearchBean;
	}

	/**
	 * Resets both the activity's page and the search bean's page to 1 before fetching, so the
	 * reply replaces the list instead of appending.
	 */
	public void notifySelChange() {
		dataList.clear();
		jobSearchBean.pageNumber = 1;
		pageNumber = 1;
		getData();
	}

	/*************** 网络请求访问返回的结果 **********************/
	UiHandler uiHandler = new UiHandler() {
		// For arg1 100, the loading dialog is shown only the first time. For 500, the message
		// carries a result whose kind is in arg2. For 600 and 700, the dialog is closed, and 700
		// also toasts the task error string. Every branch except 100 shows layoutNull when
		// dataList is empty.
		public void receiverMessage(Message msg) {
			if (Act_SubJob.this != null) {
				switch (msg.arg1) {
				case 100:
					if (isFirst) {
						if (loadDialog != null && !loadDialog.isShowing()) {
							isFirst = false;
							loadDialog.show();
						}
					}
					break;
				case 500:
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					// arg2 1 is the data path: msg.obj holds a JSON object whose jobs field is
					// parsed into JobBean rows.
					if (msg.arg2 == 1) {
						// The first page replaces the list; later pages are appended.
						if (pageNumber == 1) {
							dataList.clear();
						}
						String result = msg.obj.toString();
						String jobResult = "";
						// A body or jobs value equal to the text "null" is treated as no data.
						// After a JSON error jobResult stays empty, Gson turns that into null, and
						// nothing is added.
						if (!"null".equals(result)) {
							try {
								jobResult = new JSONObject(result).getString("jobs");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (!"null".equals(jobResult)) {
								// A pending pull refresh clears the rows here as well, so its
								// results replace the rows instead of extending them.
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
								if (dataList == null || dataList.isEmpty()) {
									tvText.setText("没有找到您订阅的职位");
								}
								subJobAdapter.notifyDataSetChanged();
								// Twenty or more rows (the pageSize) turn load-more on, and a
								// shorter page turns it off. For example, 20 rows turn it on and 7
								// rows leave it off.
								if (list != null && list.size() > 19) {
									lv_subJob.setPullLoadEnable(true);
								} else {
									lv_subJob.setPullLoadEnable(false);
								}

							} else {
								// With no jobs, the message depends on the saved isSubJob flag.
								// Subscribed users see the no-match text, and others are told to
								// use the subscribe button.
								SharedPreferences sp = Act_SubJob.this.getSharedPreferences("spfconfig",
										MODE_PRIVATE);
								boolean isSub = sp.getBoolean("isSubJob", false);
								if (isSub) {
									tvText.setText("没有找到您订阅的职位");
								} else {
									tvText.setText("您还没有订阅岗位，请点击右上角的订阅按钮");
								}
								subJobAdapter.notifyDataSetChanged();
							}
						} else {
							SharedPreferences sp = Act_SubJob.this.getSharedPreferences("spfconfig",
									MODE_PRIVATE);
							boolean isSub = sp.getBoolean("isSubJob", false);
							if (isSub) {
								tvText.setText("没有找到您订阅的职位");
							} else {
								if (dataList == null || dataList.isEmpty()) {
									tvText.setText("您还没有订阅岗位，请点击右上角的订阅按钮");
								}
							}
						}
					} else if (msg.arg2 == 3) {
						// For arg2 3 and 4, server text that contains Chinese is toasted as it is.
						// Anything else becomes a generic failure toast.
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_SubJob.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_SubJob.this, "数据请求失败");
						}
					} else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(Act_SubJob.this, msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(Act_SubJob.this, "数据请求失败");
						}
					} else if (msg.arg2 == 5) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							// For arg2 5, the re-login dialog opens with the server text when it
							// contains Chinese, and with a fixed message otherwise.
							reLoginDialog(msg.obj.toString());
						} else {
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						ProjectUtil.showTextToast(Act_SubJob.this, "数据请求失败");
						Logger.i("subjobtest", "职位列表：" + msg.obj.toString());
					}
					// Cleared on every result so the next pull refresh is accepted.
					refresh = false;
					if (dataList != null && dataList.size() > 0) {
						layoutNull.setVisibility(View.GONE);
					} else {
						layoutNull.setVisibility(View.VISIBLE);
					}
					break;
				case 600:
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
					ProjectUtil.showTextToast(Act_SubJob.this, R.string.taskerror);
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
	};

	private void reLoginDialog(String alert) {
		// The dialog is modal and cannot be closed by tapping outside it. Cancel only closes it.
		// Confirm clears the islogin flag, calls ProjectApplaction.exit, finishes this screen and
		// opens login.
		final Dialog alertDialog = new Dialog(Act_SubJob.this, R.style.dialog4style);
		View rootView = LayoutInflater.from(Act_SubJob.this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				SharedPreferences sp = Act_SubJob.this.getSharedPreferences("spfconfig", MODE_PRIVATE);
				// apply updates the in-memory preferences at once, so the flag is already false
				// when login starts, even if the disc write is still pending.
				sp.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				Act_SubJob.this.finish();
				Intent intent = new Intent(Act_SubJob.this, Act_Login.class);
				Act_SubJob.this.startActivity(intent);

			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog takes 90% of the screen width, for example 648 pixels on a 720-pixel screen.
		lp.width = (int) (SystemUtil.getScreenWidth(Act_SubJob.this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dataList.clear();
		// Dismissing a showing dialog here stops its window from outliving the destroyed activity.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

}
