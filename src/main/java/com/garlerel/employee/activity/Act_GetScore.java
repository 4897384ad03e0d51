/*
 * Shows the user's point balance, the bonus rule text and a paged list of shareable articles, and
 * lets each article be shared to earn points. onResume resets to page 1 and queues network task
 * 6002, whose replies arrive in uiHandler. The handler fills tv_score and tv_score_rule, appends
 * the parsed articles to dataList and toggles the empty-state layout. dataList is shared by
 * reference with ShareAdapter. Pull-to-refresh and load-more change pageNumber and the refresh
 * flag before asking again, and onRequestFailed undoes those changes when a reply fails. A
 * completed share through ShareDialog queues a separate task 6019, whose reply only shows a toast.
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.ShareArticleBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.ShareDialog;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分，获取积分
 * 
 */
public class Act_GetScore extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	
	/**
	 * Empty-state container; every reply branch of uiHandler except 100 shows it when dataList is
	 * empty and hides it otherwise.
	 */
	private LinearLayout layoutNull;
	private TextView tvText;
	private ShareAdapter shareAdatper;
	/**
	 * One-based page sent as the "pageNumber" parameter. Load-more raises it, onResume and refresh
	 * reset it to 1, and onRequestFailed lowers it again after a failed load-more.
	 */
	private int pageNumber = 1;
	private int pageSize = 20;
	/**
	 * The same instance is handed to ShareAdapter, so it is only changed in place with clear and
	 * addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<ShareArticleBean> dataList = new ArrayList<ShareArticleBean>();
	/**
	 * True while a pull-refresh request is pending. The success path then clears the list before
	 * appending, and the failure path only resets the flag instead of touching pageNumber.
	 */
	private boolean refresh = false;
	private boolean isFirst;
	/**
	 * Parses the server's createDate strings in ShareAdapter.getView; one instance serves every
	 * row.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private XListView lv_share;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LoadDataDialog loadDialog;
	private LinearLayout ll_score;
	private TextView tv_score;
	private TextView tv_score_rule;
	public ShareAdapter shareAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_get_score);
		imageLoader = ImageLoader.getInstance();
		loadDialog = new LoadDataDialog(this);
		// Rounded corners with radius 10, ic_qy for an empty URI or a failed load, and caching in
		// memory and on disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_qy).showImageOnFail(R.drawable.ic_qy)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// Runs after setContentView because it looks views up by id, and before onResume queues
		// the request whose reply writes into those views.
		InitView();
		initTitle("我的积分");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is emptied and the request starts again from the first page.
		dataList.clear();
		pageNumber = 1;
		GetScoreAndShareData();

	}

	/**
	 * Created in InitView; delays refresh and load-more by 500 ms.
	 */
	private Handler mHandler;

	/**
	 * Builds task 6002 through TaskFactory with pageNumber and pageSize as string parameters and
	 * routes its messages to uiHandler. An exception while producing or queuing the task is only
	 * printed.
	 */
	private void GetScoreAndShareData() {

		try {
			HttpTask getScore6002 = (HttpTask) TaskFactory.getInstance(Act_GetScore.this).produceNetTask(6002, uiHandler);
			getScore6002.addParam("pageNumber", "" + pageNumber);
			getScore6002.addParam("pageSize", "" + pageSize);
			getScore6002.setSingleTaskFlag(true);
			SortNetWork.addNetTask(getScore6002);

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Rolls back whatever the failed request changed. A pending refresh just clears its flag.
	 * Otherwise a load-more's increment is undone: if page 3 fails, pageNumber returns to 2, so
	 * the next load-more asks for page 3 again. Page 1 is never lowered.
	 */
	private void onRequestFailed() {
		if (refresh) {
			refresh = false;
		} else if (pageNumber > 1) {
			pageNumber = pageNumber - 1;
		}
	}

	/**
	 * Wires the list to this activity for item clicks and refresh or load-more, and makes the
	 * score row open Act_ScoreDetail.
	 */
	private void InitView() {
		mHandler = new Handler();
		ll_score = (LinearLayout) findViewById(R.id.ll_score);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_score_rule = (TextView) findViewById(R.id.tv_score_rule);
		layoutNull = (LinearLayout) findViewById(R.id.layout_null);
		tvText = (TextView) findViewById(R.id.tv_text);
		tvText.setText("暂无分享信息");
		lv_share = (XListView) findViewById(R.id.lv_share);
		 shareAdatper = new ShareAdapter(dataList);
		lv_share.setAdapter(shareAdatper);
		lv_share.setOnItemClickListener(this);
		lv_share.setXListViewListener(this);

		ll_score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Act_GetScore.this, Act_ScoreDetail.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Dispatches on msg.arg1. 100 shows the loading dialog. 500 carries a reply whose status is in
	 * arg2. 600 and 700 dismiss the dialog and roll back, and 700 also toasts taskerror. The
	 * isFinishing check stops view updates once the activity is finishing.
	 */
	UiHandler uiHandler = new UiHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void receiverMessage(Message msg) {
			if (!(Act_GetScore.this == null || Act_GetScore.this.isFinishing())) {
				switch (msg.arg1) {

					case 100:
						if (loadDialog != null && !loadDialog.isShowing()) {
							loadDialog.show();
						}
						break;

					case 500:
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						// Any status other than 1 rolls back pageNumber or the refresh flag before
						// the status-specific message is shown.
						if (msg.arg2 != 1) {
							onRequestFailed();
						}
						if (msg.arg2 == 1) {
							// The payload is a JSON object holding articles, pointBalance and
							// bonusRule. getString throws on a missing key. If articles is
							// missing, deposits stays "" and neither text view changes. If only
							// pointBalance is missing, the articles are still appended but both
							// text views keep their old text.
							String result = msg.obj.toString();
							String deposits = "";
							try {//articles  pointBalance bonusRule
								JSONObject jsonObject= new JSONObject(result);
								deposits =  jsonObject.getString("articles");
								String points =  jsonObject.getString("pointBalance");
								tv_score.setText(points);
								String bonusRule =  jsonObject.getString("bonusRule");
								tv_score_rule.setText(bonusRule);
							} catch (JSONException e) {
								e.printStackTrace();
							}


							// deposits stays empty when the response cannot be parsed or lacks
							// "articles", so the list is left untouched and the request state is rolled back.
							// Otherwise a pending pull-refresh empties the list before this page
							// is appended.
							if (!"".equals(deposits)) {
								if (refresh) {
									dataList.clear();
									refresh = false;
								}

								Gson gson = new Gson();
								java.lang.reflect.Type type = new TypeToken<ArrayList<ShareArticleBean>>() {
								}.getType();
								// Gson reads the articles string as a JSON array of
								// ShareArticleBean; a null result skips addAll but still notifies
								// the adapter.
								ArrayList<ShareArticleBean> list = gson.fromJson(deposits, type);
								if (list != null) {
									dataList.addAll(list);
								}
								shareAdatper.notifyDataSetChanged();

								// Load-more stays enabled only when this page held more than 10
								// items: a page of 20 enables it, a page of 8 disables it.
								if (list != null && list.size() > 10) {
									lv_share.setPullLoadEnable(true);
								} else {
									lv_share.setPullLoadEnable(false);
								}
							} else {
								Logger.e("----------test--------\n", "dateList is null");
								onRequestFailed();

							}
						} else if (msg.arg2 == 3) {
							// For statuses 3 and 4 the server text is shown only if it contains
							// Chinese; otherwise a generic failure text is shown.
							if (ProjectUtil.isContainChinese(msg.obj.toString())) {
								ProjectUtil.showTextToast(Act_GetScore.this, msg.obj.toString());
							} else {
								ProjectUtil.showTextToast(Act_GetScore.this, "数据请求失败");
							}
						} else if (msg.arg2 == 4) {
							if (ProjectUtil.isContainChinese(msg.obj.toString())) {
								ProjectUtil.showTextToast(Act_GetScore.this, msg.obj.toString());
							} else {
								ProjectUtil.showTextToast(Act_GetScore.this, "数据请求失败");
							}
						} else if (msg.arg2 == 5) {
							// Status 5 opens the re-login dialog, again preferring the server's
							// text when it contains Chinese.
							if (ProjectUtil.isContainChinese(msg.obj.toString())) {
								reLoginDialog(msg.obj.toString());
							} else {
								reLoginDialog("当前用户登录已失效，请重新登录！");
							}
						} else {
							ProjectUtil.showTextToast(Act_GetScore.this, "数据请求失败");
							Logger.i("scoretest", "获取个人信息：" + msg.obj.toString());
						}

						if (dataList == null || dataList.size() <= 0) {
							layoutNull.setVisibility(View.VISIBLE);
						} else {
							layoutNull.setVisibility(View.GONE);
						}

						break;

					case 600:
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						onRequestFailed();

						if (dataList == null || dataList.size() <= 0) {
							layoutNull.setVisibility(View.VISIBLE);
						} else {
							layoutNull.setVisibility(View.GONE);
						}

						break;

					case 700:
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}

						if (dataList == null || dataList.size() <= 0) {
							layoutNull.setVisibility(View.VISIBLE);
						} else {
							layoutNull.setVisibility(View.GONE);
						}
						ProjectUtil.showTextToast(Act_GetScore.this, R.string.taskerror);
						onRequestFailed();

						break;

					default:
						if (dataList == null || dataList.size() <= 0) {
							layoutNull.setVisibility(View.VISIBLE);
						} else {
							layoutNull.setVisibility(View.GONE);
						}

						break;
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the bean's id as a string and its title to Act_Detail.
		ShareArticleBean  articleBean = (ShareArticleBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, Act_Detail.class);
		intent.putExtra("articleId", articleBean.id+"");
		intent.putExtra("title",articleBean.title);
		startActivity(intent);
	}

	/**
	 * Renders dataList rows, each with a title, a date, an image and a share button.
	 */
	class ShareAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ArrayList<ShareArticleBean> dataList;

		public ShareAdapter(ArrayList<ShareArticleBean> dataList) {
			super();
			this.dataList = dataList;

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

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
			return dataList.get(position).id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewCache viewCache;

			// Inflates a row once and keeps its child views in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = mInflater.inflate(R.layout.share_article_item, parent, false);
				viewCache.iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
				viewCache.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewCache.tv_createDate = (TextView) convertView.findViewById(R.id.tv_createTime);
				viewCache.btn_share = (Button) convertView.findViewById(R.id.btn_share);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			final ShareArticleBean shareArticleBean = dataList.get(position);
			viewCache.tv_title.setText(shareArticleBean.title);
			try {
				// Reformats the date from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM.dd". If parsing fails,
				// the date view keeps the text last set on this recycled row.
				Date date = sdf.parse(shareArticleBean.createDate);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM.dd");
				viewCache.tv_createDate.setText(sdf.format(date));

			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			String logoUrl = shareArticleBean.path;
			// A null path, or the literal text "null", gets the built-in drawable. Any other path
			// is passed as the url query of the image endpoint.
			if (logoUrl != null && !logoUrl.equals("null")) {
				imageLoader.displayImage("http://www.share-portal.example/image_show?url="+logoUrl, (ImageView) convertView.findViewById(R.id.iv_title), options);
			} else {
				imageLoader.displayImage("drawable://2130837611", (ImageView) convertView.findViewById(R.id.iv_title), options);
			}

			//按钮分享
			viewCache.btn_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareArticle(shareArticleBean);

				}
			});

			return convertView;
		}

		private class ViewCache {
			ImageView iv_title;
			TextView tv_title;
			TextView tv_createDate;
			Button btn_share;
		}

	}


	/**
	 * A null bean gives an empty id and title. The article id goes into both the share URL and the
	 * share title. The callback is attached after show. Only onComplete acts, by queuing
	 * shareTask; errors and cancels are ignored.
	 */
	private void ShareArticle(ShareArticleBean shareArticleBean) {
					ShareDialog shareDialog=new ShareDialog(Act_GetScore.this);
					String articleId="";
					String title="";
					if(shareArticleBean!=null){
						articleId=shareArticleBean.id+"";
						title=shareArticleBean.title;
					}
					shareDialog.setUrl("http://www.share-portal.example/share/article/detail.jhtml?articleId="+articleId);
					shareDialog.setTitle(title);
					shareDialog.setShareTitle("http://www.share-portal.example/share/article/detail.jhtml?articleId="+articleId);
					shareDialog.setHit(true);
					shareDialog.setShareText(title);
					shareDialog.setImgResId(0);
				    shareDialog.show();
		shareDialog.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {

			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				//发送分享成功后，积分增加任务
				shareTask();
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {

			}
		});

	}


	/**
	 * 分享后，积分增加任务
	 */
	public void shareTask() {
		try {
			// Task 6019 carries no parameters and is built with the application context; its
			// messages go to shareHandler.
			HttpTask getShareTask6019 = (HttpTask) TaskFactory.getInstance(this.getApplicationContext()).produceNetTask(6019, shareHandler);

			SortNetWork.addNetTask(getShareTask6019);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Reacts only to arg1 500 with arg2 1, by showing a success toast; every other outcome is
	 * silent.
	 */
	UiHandler shareHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
				switch (msg.arg1) {
					case 500:
						if (msg.arg2 == 1) {
							ProjectUtil.showTextToast(Act_GetScore.this, "分享成功");
						}
						break;
					default:
						break;
			}
		}
	};


	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Blocks a second refresh until a response clears the flag. While it is
				// set, a pull only stops the header animation.
				if (!refresh) {
					refresh = true;
					pageNumber = 1;
					GetScoreAndShareData();
					shareAdatper.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 500);

	}

	/**
	 * After 500 ms, advances to the next page and requests it. Nothing blocks a second load-more
	 * before the reply arrives, so each one advances pageNumber again.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNumber = pageNumber + 1;
				GetScoreAndShareData();
				shareAdatper.notifyDataSetChanged();

				onLoad();
			}
		}, 500);

	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		lv_share.stopRefresh();
		lv_share.stopLoadMore();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date(System.currentTimeMillis());
		String currentTimeString = sdf.format(currentTime);
		lv_share.setRefreshTime(currentTimeString);
	}

	/**
	 * Cancel only closes the dialog. Confirm writes islogin=false to the "spfconfig" preferences,
	 * calls the application's exit, finishes this activity and opens Act_Login. The dialog is 90%
	 * of the screen width and ignores outside touches.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View _view = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) (_view.findViewById(R.id.tv_content));
		tvContext.setText(alert);

		Button btnCacel = (Button) _view.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		_view.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) _view.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				SharedPreferences share = Act_GetScore.this.getSharedPreferences("spfconfig", MODE_PRIVATE);
				share.edit().putBoolean("islogin", false).apply();

				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_GetScore.this, Act_Login.class);
				startActivity(intent);
			}
		});

		alertDialog.setContentView(_view);
		alertDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	/**
	 * Dismisses a loading dialog that is still showing, so it is not left attached to the
	 * destroyed activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

}
