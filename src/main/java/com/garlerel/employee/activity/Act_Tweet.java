/*
 * Shows a paged list of feedback posts loaded through a queued network task, and lets the user
 * open a post, like it, reply to it, or write a new one. onCreate and the pull-refresh and
 * load-more callbacks set state flags and call loadData, and loadDataHandler reads those flags
 * when the response arrives to decide whether to clear, replace or append to dataList, which backs
 * the adapter. Results from the post screen trigger a refresh from page 1, and results from the
 * detail screen patch one visible row in place. Likes go through nice and niceHandler, which bumps
 * the count with adapter.updateView.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.PhotoGraphsBean;
import com.garlerel.employee.bean.ReplyBean;
import com.garlerel.employee.bean.ServantBean;
import com.garlerel.employee.bean.TenantBean;
import com.garlerel.employee.bean.TweetContent;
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
 * 吐槽
 * 
 */
public class Act_Tweet extends BaseActivity implements
		android.view.View.OnClickListener, OnItemClickListener,
		IXListViewListener {

	/**
	 * onActivityResult uses these two codes to tell a finished post from a return out of the
	 * detail screen.
	 */
	public static final int POST_REQUEST_CODE = 1;// 发帖请求的requestCode
	public static final int TWEET_REQUEST_CODE = 2;// 从帖子详情返回的requestCode

	/**
	 * Created in initView; it delays each refresh and load-more request by 500 ms.
	 */
	private Handler this_RefreshHandler;

	/**
	 * Backs the adapter. Rows are bound by dataList index, while list positions from the view are
	 * treated as one greater.
	 */
	private ArrayList<TweetContent> dataList = new ArrayList<TweetContent>(); // 展示的整体数据

	private XListView tweetContentListView; // 吐槽内容列表
	private TweetContentAdapter adapter; // 吐槽列表适配器
	/**
	 * Built once and reused for both row clicks and reply clicks, so each use overwrites the
	 * "item" and "write" extras.
	 */
	private Intent intent;// 跳转至帖子详情的intent
	private LoadDataDialog loadDialog;

	/**
	 * Last page requested. onLoadMore raises it before sending, and subtractPageNum lowers it
	 * again when that request fails.
	 */
	private int pageNum = 1;
	private int pageSize = 20;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout layoutNull;
	private String feedbacks;
	/**
	 * dataList index of the row whose like request is pending; stays -1 until the first like.
	 */
	private int itemIndex = -1;
	/**
	 * Raw list position of the row last opened for detail, read when that screen returns a result.
	 */
	private int detailIndex = -1;
	/**
	 * When true, the next successful response clears dataList before appending, so the list
	 * restarts from page 1.
	 */
	private boolean refresh = false;
	/**
	 * True until the first onResume finishes; the loading dialog is only shown while it is true.
	 */
	private boolean isFirst = true;
	/**
	 * Makes onRefresh reload the current page in place instead of going back to page 1.
	 */
	private boolean isBackRefresh = false;
	/**
	 * When true, the next successful response first removes the last loaded batch (dataTempList),
	 * so a reloaded page replaces that batch instead of duplicating it.
	 */
	private boolean isRemove = false;
	/**
	 * Set after a successful post so the following onResume skips its own reload.
	 */
	private boolean isPostBack = false;
	/**
	 * Lets subtractPageNum roll pageNum back only for requests that advanced it.
	 */
	private boolean isLoadMore = false;
	private TextView tvText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tweet);

		loadDialog = new LoadDataDialog(Act_Tweet.this);

		// Avatars use a round displayer and fall back to the same placeholder for an empty or
		// failed URI.
		intent = new Intent(this, Act_TweetDetail.class);
		// 设置本地头像显示
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_tx)
				.showImageOnFail(R.drawable.ic_tx)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		initView();
		// First request, for page 1; refresh is false, so the rows are appended to the empty list.
		loadData(pageNum, pageSize);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already started the first load, so only later resumes, such as returning
		// from the detail screen, reload the current page. After a successful post the refresh
		// comes from onActivityResult instead.
		if(!isFirst && !isPostBack){
			isBackRefresh = true;
			onRefresh();
		}
		// Both flags are cleared after every resume, so the post-back skip lasts for one resume
		// only.
		isPostBack = false;
		isFirst = false;
	}
	

	private void initView() {

		initTitle("吐槽");
		goneRightView();

		tweetContentListView = (XListView) findViewById(R.id.tweetContent);
		tweetContentListView.setOnItemClickListener(this);
		// Load-more stays off until a full page arrives; loadDataHandler switches it on.
		tweetContentListView.setPullLoadEnable(false);
		tweetContentListView.setXListViewListener(this);
		adapter = new TweetContentAdapter();
		tweetContentListView.setAdapter(adapter);
		this_RefreshHandler = new Handler();

		Button postTweet = (Button) findViewById(R.id.postTweet);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_ft);// 转换成bitmap
		ImageSpan imageSpan = new ImageSpan(this, bitmap);// 需要处理的资源文件
		// The leading space is a placeholder that the image span below replaces, covering
		// characters 0 to 1.
		SpannableString spannableString = new SpannableString(" 发帖吐槽");
		spannableString.setSpan(imageSpan, 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		postTweet.setText(spannableString);
		postTweet.setOnClickListener(this);
		
		// 空白页面
		layoutNull = (LinearLayout) findViewById(R.id.layout_null);
		tvText = (TextView) findViewById(R.id.tv_text);
		tvText.setText("暂无吐槽信息");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Act_Tweet.POST_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			// isBackRefresh false sends onRefresh down the page-1 branch, and isPostBack stops the
			// onResume that follows this callback from queuing a second refresh.
			isBackRefresh = false;
			isPostBack = true;
			onRefresh();
		}
		if (requestCode == Act_Tweet.TWEET_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			
			// The detail screen returns counts as strings; updateItemView passes them to
			// Integer.valueOf, so they must be numeric.
			String backHitNum = data.getStringExtra("hit");
			String backReplyNum = data.getStringExtra("reply");
			
			ArrayList<String> backList = new ArrayList<String>();
			backList.clear();
			backList = data.getStringArrayListExtra("content");
			
			// detailIndex is the list position saved in onItemClick.
			updateItemView(detailIndex, backHitNum, backReplyNum, backList);
		}

	}

	public void updateItemView(int position, String backHitNum, String backReplyNum, ArrayList<String> backList){
		
		// Converts the list position to a child index among the rendered rows. Example: first
		// visible 3 and position 5 give child 2 and dataList index 4.
		int visiblePosition = tweetContentListView.getFirstVisiblePosition();
		if (position - visiblePosition >= 0) {
			View view = tweetContentListView.getChildAt(position - visiblePosition );
			ViewCache holder = (ViewCache) view.getTag();
			// The row views are looked up again from the child instead of trusting the cached
			// holder fields.
			holder.hit = (TextView) view.findViewById(R.id.approveNum);
			holder.reply = (TextView) view.findViewById(R.id.applyNum);
			holder.hit.setText(backHitNum);
			holder.reply.setText(backReplyNum);
			// The counts are also written to the backing data, so the next bind shows the values
			// returned from detail.
			dataList.get(position - 1).hit = Integer.valueOf(backHitNum);
			dataList.get(position - 1).reply = Integer.valueOf(backReplyNum);
			holder.replyContent = (LinearLayout) view
					.findViewById(R.id.replyContent);
			// The reply area is cleared and stays hidden unless backList has entries, in which
			// case each entry becomes one blue-prefixed reply line.
			holder.replyContent.setVisibility(View.GONE);
			holder.replyContent.removeAllViews();
			if (backList != null) {
				for (int i = 0; i < backList.size(); i++) {
					holder.replyContent.setVisibility(View.VISIBLE);
					View reply = View.inflate(Act_Tweet.this,
							R.layout.item_tweet_reply, null);
					TextView rContent = (TextView) reply
							.findViewById(R.id.content);
					rContent.setBackgroundDrawable(null);
					rContent.setText(setColor(backList.get(i)));
					holder.replyContent.addView(reply);
				}

			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postTweet:
			// 跳转至发帖界面
			Intent intentPost = new Intent(Act_Tweet.this, Act_PostTweet.class);
			// The result comes back as POST_REQUEST_CODE; only RESULT_OK triggers a refresh.
			startActivityForResult(intentPost, Act_Tweet.POST_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	// 列表点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The item is read through the parent's adapter with the raw position, while detailIndex
		// keeps that same raw position for the later row update.
		TweetContent tweetContent = (TweetContent) ((Adapter) parent
				.getAdapter()).getItem(position);
		detailIndex = position;
		intent.putExtra("item", tweetContent);
		// "write" is false here and true from the reply button in getView.
		intent.putExtra("write", false);
		startActivityForResult(intent, Act_Tweet.TWEET_REQUEST_CODE);

	}

	// 加载数据
	private void loadData(int pageNumber, int pageSize) {
		try {
			// The request's outcome reaches loadDataHandler; an exception while building or
			// queuing is only printed, and no message follows.
			HttpTask uploadDataTask = (HttpTask) TaskFactory.getInstance(this)
					.produceNetTask(115, loadDataHandler);
			uploadDataTask.addParam("pageNumber", String.valueOf(pageNumber));
			uploadDataTask.addParam("pageSize", String.valueOf(pageSize));
			// Not a single task, so an overlapping refresh and load-more can both be queued.
			uploadDataTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(uploadDataTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler loadDataHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Drops responses that arrive after the screen has started to finish, so no views or
			// dialogs are touched.
			if (Act_Tweet.this == null || Act_Tweet.this.isFinishing()) {
				return;
			}
			Logger.e("lzyLog", "吐槽列表： " + msg.what + "---" + msg.arg1 + "---"
					+ msg.arg2 + "---\n" + msg.obj.toString());

			// arg1 carries the request stage: start, completion, failure or task error.
			switch (msg.arg1) {
			case 100: // 开始请求，打开对话框
				// The progress dialog appears only while isFirst is true, so later refreshes rely
				// on the list's own indicators.
				if (isFirst && loadDialog != null && !loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case 500: // 请求完成
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) { // 成功
					String result = msg.obj.toString();
					try {
						JSONObject resultJson = new JSONObject(result);
						feedbacks = resultJson.getString("feedbacks");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					// Order matters: the previous batch is removed first, then the list is cleared
					// for a full refresh, then the new rows are appended. Example: pages 1 to 3
					// loaded (60 rows) and a back refresh of page 3 removes the 20 rows of page 3
					// and appends the fresh 20.
					if(isRemove){
						dataList.removeAll(dataTempList);
						isRemove = false;
					}
					
					if (refresh) {
						dataList.clear();
						refresh = false;
					}
					Gson gson = new Gson();
					// Gson returns null when feedbacks is null, and the null check below then
					// appends nothing.
					ArrayList<TweetContent> list = gson.fromJson(feedbacks,new TypeToken<ArrayList<TweetContent>>(){}.getType());
					
					// dataTempList becomes exactly this batch, so a later back refresh can remove
					// it.
					dataTempList.clear();
					if (list != null) {
						dataTempList.addAll(list);
						dataList.addAll(list);
					}
					
					adapter.notifyDataSetChanged();
					// 页数
					if (list != null && list.size() > 19) {
						tweetContentListView.setPullLoadEnable(true);
					} else {
						tweetContentListView.setPullLoadEnable(false);
					}
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_Tweet.this,msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_Tweet.this,"数据请求失败");
					}
					subtractPageNum();// 失败页数减1
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_Tweet.this,msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_Tweet.this,"数据请求失败");
					}
					subtractPageNum();// 失败页数减1
				} else if (msg.arg2 == 5) { // 登录已失效
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("用户登录已失效，请重新登录！");
					}
					subtractPageNum();// 失败页数减1
				} else {
					ProjectUtil.showTextToast(Act_Tweet.this,"数据请求失败");
					Logger.i("lzrtest", "吐槽列表：" + msg.obj.toString());
					subtractPageNum();// 失败页数减1
				}
				// Runs after every completed response, so the empty view follows whatever dataList
				// now holds.
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				break;
			case 600: // 请求失败
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				// A failed request also rolls back the page advanced by load-more.
				subtractPageNum();// 失败页数减1
				break;
			case 700: // 任务出错
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				subtractPageNum();// 失败页数减1
				ProjectUtil.showTextToast(Act_Tweet.this,
						getString(R.string.taskerror));
				break;
			}
		}
	};

	// 失败页数减1
	private void subtractPageNum() {
		// Only a load-more request raised pageNum, and the page never drops below 1. Example:
		// pageNum 3 after a failed load-more becomes 2, so the next pull asks for page 3 again.
		if (isLoadMore && pageNum > 1) {
			--pageNum;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Called right after the request is queued, so the header and footer indicators stop
		// before the response arrives.
		tweetContentListView.stopRefresh();
		tweetContentListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		tweetContentListView.setRefreshTime(time);
	}

	/**
	 * The rows of the most recent successful response; isRemove uses it to take that batch out
	 * again.
	 */
	ArrayList<TweetContent> dataTempList = new ArrayList<TweetContent>(); // 最近一次加载的数据
	// 刷新
	@Override
	public void onRefresh() {
		// The runnable checks isBackRefresh when it runs, after the 500 ms delay.
		this_RefreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This flag is read when the runnable runs, not when it is posted. After a
				// successful post only onActivityResult posts a refresh, because onResume then
				// skips its reload.
				if (isBackRefresh) {
					refresh = false;
					isLoadMore = false;
					// Reloads the current pageNum, replacing its batch (isRemove) rather than
					// clearing the list.
					isRemove = true;
					loadData(pageNum, pageSize);
					// This redraws the existing data only; the new rows arrive later through
					// loadDataHandler.
					adapter.notifyDataSetChanged();
					onLoad();
					isBackRefresh = false;
				} else {
					// Full refresh: page 1 is requested with refresh set, and pageNum is reset to
					// 1 after the request has been queued.
					refresh = true;
					loadData(1, pageSize);
					adapter.notifyDataSetChanged();
					onLoad();
					pageNum = 1;
				}
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		this_RefreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Marks the request so subtractPageNum can undo the increment if it fails.
				isLoadMore = true;
				// Pre-increment, so pageNum 1 requests page 2 and keeps 2.
				loadData(++pageNum, pageSize);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	// 列表-adapter
	public class TweetContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int pos) {
			return dataList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Row ids are the plain dataList index.
			return pos;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewCache viewCache;
			// Rows are recycled: a new row builds its ViewCache and stores it as the view's tag,
			// and a reused row reads it back.
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = View.inflate(Act_Tweet.this,
						R.layout.item_tweet_content, null);
				viewCache.author = (TextView) convertView
						.findViewById(R.id.name);
				viewCache.content = (TextView) convertView
						.findViewById(R.id.content);
				viewCache.createDate = (TextView) convertView
						.findViewById(R.id.date);
				viewCache.hit = (TextView) convertView
						.findViewById(R.id.approveNum);
				viewCache.reply = (TextView) convertView
						.findViewById(R.id.applyNum);
				viewCache.replyContent = (LinearLayout) convertView
						.findViewById(R.id.replyContent);
				viewCache.tweet_header_pic = (ImageView) convertView
						.findViewById(R.id.tweet_header_pic);
				// 赞和回复
				viewCache.llHit  = (LinearLayout) convertView.findViewById(R.id.ll_hit);
				viewCache.llReplay = (LinearLayout) convertView.findViewById(R.id.ll_replay);
				// 多张图片
				viewCache.llImg = (LinearLayout) convertView.findViewById(R.id.img_tweet);
				viewCache.imgOne = (ImageView) convertView.findViewById(R.id.tweet_detial_pic1);
				viewCache.imgTwo = (ImageView) convertView.findViewById(R.id.tweet_detial_pic2);
				viewCache.imgThree = (ImageView) convertView.findViewById(R.id.tweet_detial_pic3);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			
			TweetContent content = dataList.get(position);
			// Loading a null URI first resets a recycled avatar to the placeholder before any
			// member image is requested.
			imageLoader.displayImage(null, viewCache.tweet_header_pic, options);
			if (content.member != null) {
				// A servant's head photo takes precedence over a tenant logo; with neither, the
				// placeholder stays.
				if (content.member.servant != null) {
					ServantBean servant = content.member.servant;
					imageLoader.displayImage("http://www.photohost.example/image_show?url="+servant.headPhoto,
									viewCache.tweet_header_pic, options);
				} else if (content.member.tenant != null) {
					TenantBean tenant = content.member.tenant;
					imageLoader.displayImage("http://www.photohost.example/image_show?url="+tenant.logo,
									viewCache.tweet_header_pic, options);
				}
			} 

			if (content.author != null && content.author.length() > 0) {
				viewCache.author.setText(content.author.trim());
			} else {
				viewCache.author.setText("匿名");
			}
			
			//吐槽配图显示
			viewCache.llImg.setVisibility(View.GONE);
			viewCache.imgOne.setVisibility(View.GONE);
			viewCache.imgTwo.setVisibility(View.GONE);
			viewCache.imgThree.setVisibility(View.GONE);
			if (content.photographs != null && content.photographs.size() > 0) {
				viewCache.llImg.setVisibility(View.VISIBLE);
				// At most three thumbnails are shown, one per slot; entries past the third are
				// ignored.
				for (int i = 0; i < content.photographs.size(); i++) {
					PhotoGraphsBean photoBean = new PhotoGraphsBean();
					photoBean = content.photographs.get(i);
					if(i == 0){
						viewCache.imgOne.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.photohost.example/image_show?url=" + photoBean.thumbnail, viewCache.imgOne);
					}else if(i == 1){
						viewCache.imgTwo.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.photohost.example/image_show?url=" + photoBean.thumbnail, viewCache.imgTwo);
					}else if(i == 2){
						viewCache.imgThree.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.photohost.example/image_show?url=" + photoBean.thumbnail, viewCache.imgThree);
					}
				}
				
			}
			
			// 内容
			viewCache.content
					.setText(content.content != null && !content.content
							.isEmpty() ? content.content.trim() : "");
			// 日期
			viewCache.createDate
					.setText(content.createDate != null
							&& !content.createDate.isEmpty() ? content.createDate
							.trim() : "");
			// 赞
			viewCache.hit.setText(content.hit != null ? String
					.valueOf(content.hit) : "0");
			// 回复
			viewCache.reply.setText(content.reply != null ? String
					.valueOf(content.reply) : "0");

			// 第一次回复内容和第二次回复内容
			viewCache.replyContent.setVisibility(View.GONE);
			viewCache.replyContent.removeAllViews();
			if (content.replyfc != null) {
				viewCache.replyContent.setVisibility(View.VISIBLE);
				View reply = View.inflate(Act_Tweet.this,
						R.layout.item_tweet_reply, null);
				TextView rContent = (TextView) reply.findViewById(R.id.content);
				rContent.setBackgroundDrawable(null);
				viewCache.replyContent.removeAllViews();

				ReplyBean tweetApply = new ReplyBean();
				tweetApply = content.replyfc;
				// Builds "author :content" so setColor can color everything through " :".
				String replyFirst = "";
				if (tweetApply.author != null
						&& tweetApply.author.length() > 0) {
					replyFirst = tweetApply.author.trim() + " :";
				} else {
					replyFirst = "匿名 :";
				}
				if (tweetApply != null && tweetApply.content != null
						&& tweetApply.content.length() > 0) {
					replyFirst = replyFirst + tweetApply.content.trim();
				}
				rContent.setText(setColor(replyFirst));
				viewCache.replyContent.addView(reply);
			}

			// The second reply is appended after the first in the same container.
			if (content.replysc != null) {
				View reply = View.inflate(Act_Tweet.this,
						R.layout.item_tweet_reply, null);
				TextView rContent = (TextView) reply.findViewById(R.id.content);
				rContent.setBackgroundDrawable(null);

				ReplyBean tweetApply = new ReplyBean();
				tweetApply = content.replysc;
				String replySecond = "";
				if (tweetApply.author != null
						&& tweetApply.author.length() > 0) {
					replySecond = tweetApply.author.trim() + " :";
				} else {
					replySecond = "匿名 :";
				}
				if (tweetApply != null && tweetApply.content != null
						&& tweetApply.content.length() > 0) {
					replySecond = replySecond + tweetApply.content.trim();
				}
				rContent.setText(setColor(replySecond));
				viewCache.replyContent.addView(reply);
			}
			// Tags are reset on every bind so recycled rows' listeners act on the current
			// position.
			HolderTag tag = new HolderTag(position);
			viewCache.llHit.setTag(tag);
			viewCache.llReplay.setTag(tag);
			viewCache.llHit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					// Saved so niceHandler knows which row to bump once the like succeeds.
					itemIndex = tag.position;
					nice(dataList.get(tag.position).id);
				}
			});
			viewCache.llReplay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					TweetContent tweetContent = dataList.get(tag.position);
					intent.putExtra("item", tweetContent);
					intent.putExtra("write", true);
					// Started without a request code, so no result comes back here; the onResume
					// that follows reloads the current page instead.
					startActivity(intent);
					
				}
			});
			return convertView;
		}

		// 点赞成功
		public void updateView(int itemIndex) {
			int visiblePosition = tweetContentListView
					.getFirstVisiblePosition();
			// itemIndex is a dataList index; adding 1 gives the list position, and subtracting the
			// first visible position gives the child index, checked against both bounds. Example:
			// itemIndex 4 with first visible 2 gives child 3.
			if (itemIndex - visiblePosition + 1 >= 0
					&& itemIndex - visiblePosition + 1 < tweetContentListView.getChildCount()) {
				View view = tweetContentListView.getChildAt(itemIndex
						- visiblePosition + 1);
				ViewCache holder = (ViewCache) view.getTag();
				holder.hit = (TextView) view.findViewById(R.id.approveNum);
				// The new count is parsed from the displayed text, so that text must be numeric.
				int niceNum = Integer.valueOf(holder.hit.getText().toString()
						.trim());
				holder.hit.setText(String.valueOf(niceNum + 1));
			}
			// The data is updated even when the row is off screen, so the next bind shows the new
			// count.
			TweetContent content = dataList.get(itemIndex);
			content.hit = (content.hit != null ? content.hit : 0) + 1;

		}

	}

	// 列表Holder

	private static class ViewCache {
		/**
		 * Row views cached on a row's tag so getView and the update methods avoid repeated
		 * lookups.
		 */
		TextView author;
		TextView content;
		TextView createDate;
		TextView hit;
		TextView reply;
		LinearLayout replyContent;
		ImageView tweet_header_pic;
		LinearLayout llHit;
		LinearLayout llReplay;
		LinearLayout llImg;
		ImageView imgOne;
		ImageView imgTwo;
		ImageView imgThree;
	}
	
	class HolderTag {
		/**
		 * The dataList index the row was bound to when the tag was set.
		 */
		int position ;

		public HolderTag(int position) {
			this.position = position;
		}
	}

	/** 点赞 */
	UiHandler niceHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (Act_Tweet.this == null || Act_Tweet.this.isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "吐槽点赞： " + msg.what + "---" + msg.arg1 + "---"
					+ msg.arg2 + "---\n" + msg.obj.toString());

			// Only completion and task-error stages are handled; the start and failure stages are
			// ignored.
			switch (msg.arg1) {
			case 500: // 请求完成
				if (msg.arg2 == 1) { // 成功
					// itemIndex is -1 until a row has been liked, so a stray success
					// changes nothing.
					if(itemIndex != -1){
						adapter.updateView(itemIndex);
					}
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_Tweet.this,
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_Tweet.this, "数据请求失败");
					}
					
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_Tweet.this,
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_Tweet.this, "数据请求失败");
					}
					
				} else if (msg.arg2 == 5) { // 登录已失效
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
					
				} else {
					ProjectUtil.showTextToast(Act_Tweet.this, "数据请求失败");
					Logger.i("lzrtest", "吐槽点赞：" + msg.obj.toString());
					
				}

				break;
			case 700: // 任务出错
				ProjectUtil.showTextToast(Act_Tweet.this,
						getString(R.string.taskerror));

				break;
			}
		}
	};

	// 将“ :”及其之前的文字设为蓝色
	public SpannableStringBuilder setColor(String text) {
		// Example: "Tom :hi" gives fstart 3 and fend 5, so characters 0 to 5 turn blue. Without "
		// :", fstart is -1 and only the first character is colored.
		int fstart = text.indexOf(" :");
		int fend = fstart + " :".length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.blue)), 0, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	// 点赞请求
	private void nice(long feedbackId) {
		try {
			// The result of this like request reaches niceHandler.
			HttpTask niceTask = (HttpTask) TaskFactory.getInstance(this)
					.produceNetTask(30, niceHandler);
			niceTask.addParam("feedbackId", String.valueOf(feedbackId));
			niceTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(niceTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reLoginDialog(String alert) {
		// 重新登录对话框
		final Dialog alertDialog = new Dialog(Act_Tweet.this,
				R.style.dialog4style);
		View rootView = LayoutInflater.from(Act_Tweet.this).inflate(R.layout.dialog_hit,
				null);
		TextView tvContext = (TextView) rootView
				.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		View line = (View) rootView.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// 退出登录
				getSharedPreferences("spfconfig",
						Context.MODE_PRIVATE).edit()
						.putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				// 跳转至登录界面
				Intent intent = new Intent(Act_Tweet.this, Act_Login.class);
				startActivity(intent);
			}
		});

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		// 设置dialog width的代码
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is 90 percent of the screen width.
		lp.width = (int) (SystemUtil.getScreenWidth(Act_Tweet.this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog left showing after its activity is destroyed would leak the activity's window.
		if(loadDialog != null && loadDialog.isShowing()){
			loadDialog.dismiss();
		}
	}
}
