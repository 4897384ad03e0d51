/*
 * Shows a paged, pull-to-refresh list of posts for the feedback type given in the launching
 * intent, with a like and a reply action on each post. loadData queues a network request, and its
 * status messages come back through loadDataHandler, which merges the parsed page into dataList
 * and lets TweetContentAdapter redraw it. pageNum, refresh, isRemove, isLoadMore and iscompleted
 * are flags shared between the request side and that callback, and they must be set before each
 * request. Likes go through nice and niceHandler, which raise the count locally instead of
 * reloading the list. Returning from the post screen reloads from page one, while returning from
 * the detail screen patches a single row from the result extras.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
 * Implements the button, row-click and pull listeners itself, so the post button and the list
 * report straight back to this activity.
 */
public class Act_WatchMsg extends BaseActivity implements
		OnClickListener, OnItemClickListener, IXListViewListener {

	private XListView tweetContentListView;
	private TweetContentAdapter adapter;
	private Intent intent;
	private Handler mHandler;
	private TextView tvText;
	/**
	 * Every loaded page, appended in arrival order; the adapter reads it directly, so a change
	 * only shows after notifyDataSetChanged.
	 */
	private ArrayList<TweetContent> dataList = new ArrayList<TweetContent>();
	/**
	 * Copy of the most recent page received; when isRemove is set, the next successful response
	 * first removes these entries from dataList, so reloading the current page replaces it instead
	 * of appending it twice.
	 */
	ArrayList<TweetContent> dataTempList = new ArrayList<TweetContent>();
	// 当前页
	private int pageNum = 1;
	// 每页条数
	private int pageSize = 20;
	private LoadDataDialog loadDialog;
	// 标题
	private String title;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 请求码
	public static final int POST_REQUEST_CODE = 1;
	public static final int TWEET_REQUEST_CODE = 2;
	// 是否为刷新
	private boolean refresh = false;
	/**
	 * Stays true only until the first onPause, so onResume skips a reload on first start, when
	 * onCreate has already made the request.
	 */
	private boolean isFirst = true;
	// 当前条目的顺序
	private int itemIndex = -1;
	// 点击打开详情的条目在列表中的位置
	private int detailIndex = -1;
	private LinearLayout layoutNull;
	// 点击的类型Id
	private long feedbackTypeId;
	/**
	 * Raw JSON text of the feedbacks array from the latest successful response, handed to Gson
	 * right after it is read.
	 */
	private String feedbacks;
	// 是否为返回刷新
	private boolean isBackRefresh = false;
	// 是否移除上次加载的数据
	private boolean isRemove = false;
	// 是否为上拉加载更多
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tweet);
		loadDialog = new LoadDataDialog(this);
		// Built once and reused by both row clicks and reply clicks, which overwrite its extras
		// each time.
		intent = new Intent(this, Act_TweetDetail.class);

		// Avatar options: ic_tx stands in for a null or failing URI, images are cached in memory
		// and on disk, and RoundedBitmapDisplayer(90) rounds the corners with a 90-pixel radius.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_tx).showImageOnFail(R.drawable.ic_tx).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// 得到页面传递过来的参数
		title = getIntent().getStringExtra("title");
		// Falls back to -1 when the extra is missing; the value is sent as is with every list
		// request and passed on to the post screen.
		feedbackTypeId = getIntent().getLongExtra("feedbackTypeId", -1);
		initView();
		// First page load; the onResume that follows skips its own reload because isFirst is still
		// true.
		loadData(pageNum, pageSize);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After coming back from another screen the current page is requested again; isLoadMore is
		// cleared so a failure does not step pageNum back, and isRemove set in onPause makes the
		// success handler swap out the old copy of that page.
		if (!isFirst) {
			isLoadMore = false;
			loadData(pageNum, pageSize);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Arms both the reload in onResume and the replacement of the last page in
		// loadDataHandler.
		isFirst = false;
		isRemove = true;
	}

	private void initView() {
		this.initTitle(title);
		goneRightView();
		tweetContentListView = (XListView) findViewById(R.id.tweetContent);
		tweetContentListView.setOnItemClickListener(this);
		// Loading more stays off until a response brings a full page.
		tweetContentListView.setPullLoadEnable(false);
		tweetContentListView.setXListViewListener(this);
		adapter = new TweetContentAdapter();
		tweetContentListView.setAdapter(adapter);
		mHandler = new Handler();
		Button postTweet = (Button) findViewById(R.id.postTweet);
		// The leading space of the label is replaced by the ic_ft icon through an ImageSpan over
		// characters 0 to 1, so the button shows the icon followed by the text.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ft);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		SpannableString spannableString = new SpannableString(" 发布");
		spannableString.setSpan(imageSpan, 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		postTweet.setText(spannableString);
		postTweet.setOnClickListener(this);
		layoutNull = (LinearLayout) findViewById(R.id.layout_null);
		tvText = (TextView) findViewById(R.id.tv_text);
		// layoutNull with this text is shown by the handlers whenever dataList is empty.
		tvText.setText("暂无发布信息");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == POST_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {// 发布后返回，重新加载列表
				// Clearing isBackRefresh sends onRefresh down its page-one branch, so the new post
				// appears after a full reload.
				isBackRefresh = false;
				onRefresh();
			}
		}
		if (requestCode == TWEET_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {// 更改后单条信息跟这条详细信息上的相同
				// The detail screen returns the hit and reply counts as strings and the reply
				// lines as a string list; the counts are parsed with Integer.valueOf in
				// updateItemView, so they must be numeric.
				String backHitNum = data.getStringExtra("hit");
				String backReplyNum = data.getStringExtra("reply");
				ArrayList<String> backList = new ArrayList<String>();
				backList.clear();
				backList = data.getStringArrayListExtra("content");
				updateItemView(detailIndex, backHitNum, backReplyNum, backList);
			}
		}

	}

	// 返回刷新
	public void updateItemView(int position, String backHitNum,
			String backReplyNum, ArrayList<String> backList) {
		// Redraws only the row that was opened in the detail screen. position is a list position:
		// the child index is position minus the first visible position, and the data index is
		// position minus one. For example, position 5 with first visible position 2 updates child
		// 3 and dataList entry 4. A row above the visible window is skipped entirely, data
		// included.
		int visiblePosition = tweetContentListView.getFirstVisiblePosition();
		if ((position - visiblePosition) >= 0) {
			View view = tweetContentListView.getChildAt(position - visiblePosition);
			ViewCache holder = (ViewCache) view.getTag();
			holder.hit = (TextView) view.findViewById(R.id.approveNum);
			holder.reply = (TextView) view.findViewById(R.id.applyNum);
			holder.hit.setText(backHitNum);
			holder.reply.setText(backReplyNum);
			// The data entry changes too, so the next time getView binds this row it shows the
			// returned counts.
			dataList.get(position - 1).hit = Integer.valueOf(backHitNum);
			dataList.get(position - 1).reply = Integer.valueOf(backReplyNum);
			holder.replyContent = (LinearLayout) view.findViewById(R.id.replyContent);
			holder.replyContent.setVisibility(View.GONE);
			// Old reply lines are removed and the container hidden; it becomes visible again only
			// when the returned list has at least one line, and each line is colored through
			// setColor.
			holder.replyContent.removeAllViews();
			if (backList != null) {
				for (int i = 0; i < backList.size(); i++) {
					holder.replyContent.setVisibility(View.VISIBLE);
					View reply = View.inflate(this, R.layout.item_tweet_reply, null);
					TextView rContent = (TextView) reply.findViewById(R.id.content);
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
			Intent intent = new Intent(this, Act_PostTweet.class);
			// The type id goes along, and POST_REQUEST_CODE routes the result back to the page-one
			// reload in onActivityResult.
			intent.putExtra("feedbackTypeId", feedbackTypeId);
			//做返回刷新
			startActivityForResult(intent, POST_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the list's own adapter for the clicked position, while detailIndex
		// keeps that raw position for updateItemView.
		TweetContent tweetContent = (TweetContent) ((Adapter) parent.getAdapter()).getItem(position);
		// The list position is kept apart from the like button's data index, so a pending like
		// still updates its own item.
		detailIndex = position;
		intent.putExtra("item", tweetContent);
		// false opens the detail screen for reading; the reply button sends true instead.
		intent.putExtra("write", false);
		startActivityForResult(intent, TWEET_REQUEST_CODE);
	}

	/**
	 * 加载数据
	 * 
	 * @param pageNumber
	 *            页码
	 * @param pageSize
	 *            每页条数
	 */
	private void loadData(int pageNumber, int pageSize) {
		try {
			// Each call builds a new task wired to loadDataHandler; page, size and type id go as
			// string parameters, and every result, including the loading state, arrives later
			// through that handler. A throw while building or queuing is only printed.
			HttpTask uploadDataTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(6009, loadDataHandler);
			uploadDataTask.addParam("pageNumber", String.valueOf(pageNumber));
			uploadDataTask.addParam("pageSize", String.valueOf(pageSize));
			uploadDataTask.addParam("feedbackTypeId", "" + feedbackTypeId);
			uploadDataTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(uploadDataTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 数据请求失败时减少页数
	private void subtractPageNum() {
		// Undoes the increment made by onLoadMore after a failed page request; only load-more
		// requests roll back, and page 1 is the floor. For example, pageNum 3 after a failed load
		// more returns to 2, while a failed refresh leaves pageNum unchanged.
		if (isLoadMore && pageNum > 1) {
			--pageNum;
		}
	}

	/**
	 * 上拉，下拉监听回调
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Ends both pull animations and records the current time, formatted as year-month-day
		// hours:minutes:seconds, as the last refresh time.
		tweetContentListView.stopRefresh();
		tweetContentListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		tweetContentListView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// iscompleted is cleared here and set again only when loadDataHandler finishes, so a
		// second pull while a request is pending just closes the pull header.
		if (iscompleted) {
			iscompleted = false;
			// Runs 500 ms later on mHandler; loadData only queues the request, so
			// notifyDataSetChanged and onLoad here act on the old list, and the new rows come in
			// through the handler.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// This branch reloads the current page with isRemove set, so the handler
					// replaces that page's previous copy instead of appending a duplicate.
					if (isBackRefresh) {// 返回刷新 应该刷新原有的数据
						refresh = false;
						isLoadMore = false;
						isRemove = true;
						loadData(pageNum, pageSize);
						adapter.notifyDataSetChanged();
						onLoad();
						isBackRefresh = false;
					} else {
						// refresh makes the handler clear dataList before adding page 1, and
						// pageNum is reset so the next load more asks for page 2.
						refresh = true;
						loadData(1, pageSize);
						adapter.notifyDataSetChanged();
						onLoad();
						pageNum = 1;
					}
				}
			}, 500);
		} else {
			tweetContentListView.stopRefresh();
		}

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// pageNum is incremented before the request, so the failure paths call
				// subtractPageNum to step it back; isLoadMore must be true for that rollback to
				// apply.
				isLoadMore = true;
				loadData(++pageNum, pageSize);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);

	}

	/**
	 * Adapter straight over dataList; the item id is just the position.
	 */
	public class TweetContentAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled: the ViewCache stored as the view's tag keeps the child
			// lookups from the first inflate, and every visibility and text below is reset on each
			// bind so nothing carries over from the row the view showed last.
			final ViewCache viewCache;
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = View.inflate(Act_WatchMsg.this, R.layout.item_tweet_content, null);
				viewCache.author = (TextView) convertView.findViewById(R.id.name);
				viewCache.content = (TextView) convertView.findViewById(R.id.content);
				viewCache.createDate = (TextView) convertView.findViewById(R.id.date);
				viewCache.hit = (TextView) convertView.findViewById(R.id.approveNum);
				viewCache.reply = (TextView) convertView.findViewById(R.id.applyNum);
				viewCache.replyContent = (LinearLayout) convertView.findViewById(R.id.replyContent);
				viewCache.tweet_header_pic = (ImageView) convertView.findViewById(R.id.tweet_header_pic);
				viewCache.llHit = (LinearLayout) convertView.findViewById(R.id.ll_hit);
				viewCache.llReplay = (LinearLayout) convertView.findViewById(R.id.ll_replay);
				viewCache.llImg = (LinearLayout) convertView.findViewById(R.id.img_tweet);
				viewCache.imgOne = (ImageView) convertView.findViewById(R.id.tweet_detial_pic1);
				viewCache.imgTwo = (ImageView) convertView.findViewById(R.id.tweet_detial_pic2);
				viewCache.imgThree = (ImageView) convertView.findViewById(R.id.tweet_detial_pic3);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			final TweetContent content = dataList.get(position);
			// A null URI first shows the ic_tx placeholder, so a recycled view loses its previous
			// avatar when the member has no photo; a servant's headPhoto is used ahead of a
			// tenant's logo.
			imageLoader.displayImage(null, viewCache.tweet_header_pic, options);
			if (content.member != null) {
				if (content.member.servant != null) {
					ServantBean servant = content.member.servant;
					imageLoader.displayImage("http://images.example/image_show?url=" + servant.headPhoto, viewCache.tweet_header_pic, options);
				} else if (content.member.tenant != null) {
					TenantBean tenant = content.member.tenant;
					imageLoader.displayImage("http://images.example/image_show?url=" + tenant.logo, viewCache.tweet_header_pic, options);
				}
			}
			// An empty or null author shows "匿名"; the length is checked before trimming, so an
			// author of only spaces ends up as empty text.
			if (content.author != null && content.author.length() > 0) {
				viewCache.author.setText(content.author.trim());
			} else {
				viewCache.author.setText("匿名");
			}
			viewCache.llImg.setVisibility(View.GONE);
			viewCache.imgOne.setVisibility(View.GONE);
			viewCache.imgTwo.setVisibility(View.GONE);
			viewCache.imgThree.setVisibility(View.GONE);
			// Only the first three photographs get a thumbnail; later entries are looped over and
			// ignored. These thumbnails use the loader's default options, not the rounded avatar
			// options.
			if (content.photographs != null && content.photographs.size() > 0) {
				viewCache.llImg.setVisibility(View.VISIBLE);
				for (int i = 0; i < content.photographs.size(); i++) {
					PhotoGraphsBean photoBean = new PhotoGraphsBean();
					photoBean = content.photographs.get(i);
					if (i == 0) {
						viewCache.imgOne.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								"http://images.example/image_show?url="
										+ photoBean.thumbnail, viewCache.imgOne);
					} else if (i == 1) {
						viewCache.imgTwo.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								"http://images.example/image_show?url="
										+ photoBean.thumbnail, viewCache.imgTwo);
					} else if (i == 2) {
						viewCache.imgThree.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								"http://images.example/image_show?url="
										+ photoBean.thumbnail,
								viewCache.imgThree);
					}
				}
			}
			viewCache.content.setText((content.content != null && !content.content.isEmpty()) ? content.content.trim() : "");
			viewCache.createDate.setText((content.createDate != null && !content.createDate.isEmpty()) ? content.createDate.trim() : "");
			// A null count shows as 0.
			viewCache.hit.setText((content.hit != null) ? String.valueOf(content.hit) : "0");
			viewCache.reply.setText((content.reply != null) ? String.valueOf(content.reply) : "0");
			// 回复
			viewCache.replyContent.setVisibility(View.GONE);
			// Up to two reply previews follow, replyfc then replysc, each built as "author
			// :content" with "匿名 :" when the author is empty, then colored by setColor.
			viewCache.replyContent.removeAllViews();
			ReplyBean tweetApply;
			String replyFirst;
			String replySecond;
			if (content.replyfc != null) {
				viewCache.replyContent.setVisibility(View.VISIBLE);
				View reply = View.inflate(Act_WatchMsg.this, R.layout.item_tweet_reply, null);// item_tweet_reply为回复条
				TextView rContent = (TextView) reply.findViewById(R.id.content);
				rContent.setBackgroundDrawable(null);
				viewCache.replyContent.removeAllViews();
				ReplyBean replyfc = new ReplyBean();
				tweetApply = content.replyfc;
				if (tweetApply.author != null && tweetApply.author.length() > 0) {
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
			if (content.replysc != null) {
				View reply = View.inflate(Act_WatchMsg.this, R.layout.item_tweet_reply, null);
				TextView rContent = (TextView) reply.findViewById(R.id.content);
				rContent.setBackgroundDrawable(null);
				ReplyBean replysc = new ReplyBean();
				tweetApply = content.replysc;
				if (tweetApply.author != null && tweetApply.author.length() > 0) {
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
			// A fresh HolderTag per bind records this row's position on both buttons, so the
			// listeners of a recycled view act on the item it currently shows.
			HolderTag tag = new HolderTag(position);
			viewCache.llHit.setTag(tag);
			viewCache.llReplay.setTag(tag);
			viewCache.llHit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					// Remembers which row was liked, so niceHandler can raise its count once the
					// server answers.
					itemIndex = tag.position;
					nice(dataList.get(tag.position).id);
				}
			});
			viewCache.llReplay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					TweetContent c = dataList.get(tag.position);
					// Reuses the shared detail intent with write set to true and starts it without
					// a request code, so onActivityResult does not patch this row afterwards.
					intent.putExtra("item", c);
					intent.putExtra("write", true);// 表示要目前是要回复
					startActivity(intent);
				}
			});
			return convertView;
		}

		public void updateView(int itemIndex) {
			// itemIndex is a dataList index here; the matching child is itemIndex minus the first
			// visible position plus one, and the count is redrawn only when that child exists. For
			// example, itemIndex 4 with first visible position 2 targets child 3. The shown number
			// is read back from the TextView and parsed, so it must hold digits.
			int visiblePosition = tweetContentListView.getFirstVisiblePosition();
			if (itemIndex - visiblePosition + 1 >= 0
					&& itemIndex - visiblePosition + 1 < tweetContentListView.getChildCount()) {
				View view = tweetContentListView.getChildAt(itemIndex - visiblePosition + 1);
				ViewCache holder = (ViewCache) view.getTag();
				holder.hit = (TextView) view.findViewById(R.id.approveNum);
				int niceNum = Integer.valueOf(holder.hit.getText().toString().trim());
				holder.hit.setText(String.valueOf(++niceNum));
			}
			// The data is raised even when the row is off screen, with a null hit counted as 0, so
			// the next bind shows the new total.
			TweetContent content = dataList.get(itemIndex); // 数据
			content.hit = (content.hit != null ? content.hit : 0) + 1;
		}
	}

	/**
	 * Child views of one row, looked up once at inflate time and kept as the row's tag.
	 */
	private static class ViewCache {
		public TextView author;
		public TextView createDate;
		public TextView content;
		public TextView reply;
		public TextView hit;
		public LinearLayout replyContent;
		private ImageView tweet_header_pic;
		LinearLayout llHit;
		LinearLayout llReplay;
		LinearLayout llImg;
		ImageView imgOne;
		ImageView imgTwo;
		ImageView imgThree;
	}

	/**
	 * True while no list request started by onRefresh is pending; loadDataHandler sets it back
	 * after every outcome other than the loading stage.
	 */
	private boolean iscompleted = true;

	// 列表请求回调
	UiHandler loadDataHandler = new UiHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void receiverMessage(Message msg) {
			// When the activity is finishing the message is dropped, but the guard is still
			// released so it does not stay false.
			if (Act_WatchMsg.this == null || isFinishing()) {
				iscompleted = true;
				return;
			}
			Logger.e("lzyLog", "吐槽列表： " + msg.what + "---" + msg.arg1 + "---"
					+ msg.arg2 + "---\n" + msg.obj.toString());
			// arg1 carries the request stage and arg2 the kind of result of a completed request;
			// arg2 of 1 is handled as success, 5 asks for a new login, and the other values show a
			// toast and step the page back.
			switch (msg.arg1) {
			case 100:
				// 显示加载框
				if (loadDialog != null && !loadDialog.isShowing()) {
					loadDialog.show();
				}
				// Returning here skips the flag reset at the end, so the guard stays held until
				// the request completes.
				return;

			case 500:
				// 请求完成 解析数据
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					try {
						JSONObject resultJson = new JSONObject(result);
						feedbacks = resultJson.getString("feedbacks");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The previous page is removed before a refresh clears everything, so on a
					// resume reload the new copy of the current page takes the old one's place;
					// the new page then becomes dataTempList.
					if (isRemove) {
						dataList.removeAll(dataTempList);
						isRemove = false;
					}
					if (refresh) { // 刷新 清空数据
						dataList.clear();
						refresh = false;
					}
					Gson gson = new Gson();
					// Gson turns the feedbacks array into TweetContent objects; a null result adds
					// nothing but still empties dataTempList.
					ArrayList<TweetContent> list = gson.fromJson(
							feedbacks,
							new TypeToken<ArrayList<TweetContent>>() {
							}.getType());
					dataTempList.clear();
					if (list != null) {
						dataTempList.addAll(list);
						dataList.addAll(list);
					}
					adapter.notifyDataSetChanged();
					// More than 19 items, that is a full page when pageSize is 20, enables pulling
					// for more; a shorter page turns it off. For example, 20 items enable it and 7
					// disable it.
					if (list != null && list.size() > 19) {
						tweetContentListView.setPullLoadEnable(true);
					} else {
						tweetContentListView.setPullLoadEnable(false);
					}
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil
								.showTextToast(Act_WatchMsg.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_WatchMsg.this, "数据请求失败");
					}
					subtractPageNum();
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil
								.showTextToast(Act_WatchMsg.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_WatchMsg.this, "数据请求失败");
					}
					subtractPageNum();
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("用户登录已失效，请重新登录！");
					}
					subtractPageNum();
				} else {
					ProjectUtil.showTextToast(Act_WatchMsg.this, "数据请求失败");
					Logger.i("lzrtest", "吐槽列表：" + msg.obj.toString());
					subtractPageNum();
				}
				// The empty-state layout follows dataList after every completed request, so a
				// failed refresh with no rows still shows the placeholder.
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				break;

			// Transport failure hides the dialog, updates the empty state and rolls back a
			// load-more page, without a toast.
			case 600:
				// 网络传输失败刷新
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				subtractPageNum();
				break;

			// Same as the transport failure, plus a toast with the taskerror string.
			case 700:
				// 网络状态异常时 刷新
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (dataList != null && dataList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
				}
				subtractPageNum();
				ProjectUtil.showTextToast(Act_WatchMsg.this,
						getString(R.string.taskerror));
				break;

			default:
				break;
			}
			// Every outcome except the loading status reaches here, ends any pending refresh and
			// reopens onRefresh.
			refresh = false;
			iscompleted = true;
		}
	};

	// 点赞请求回调
	UiHandler niceHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if (Act_WatchMsg.this == null || isFinishing()) return;
			Logger.e("lzrtest", "吐槽点赞： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2
					+ "---\n" + msg.obj.toString());
			// Only the completion and network-error stages are handled; other stages show nothing
			// for likes.
			switch (msg.arg1) {
			case 500:
				// 请求完成
				if (msg.arg2 == 1) {
					// -1 means no row has been liked yet; otherwise the stored row gets a local
					// increase of one.
					if (itemIndex != -1) {
						adapter.updateView(itemIndex);
					}
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil
								.showTextToast(Act_WatchMsg.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_WatchMsg.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil
								.showTextToast(Act_WatchMsg.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_WatchMsg.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_WatchMsg.this, "数据请求失败");
					Logger.i("lzrtest", "吐槽点赞：" + msg.obj.toString());
				}
				break;

			case 700:
				// 网络状态异常时 刷新
				ProjectUtil.showTextToast(Act_WatchMsg.this,
						getString(R.string.taskerror));
				break;

			default:
				break;
			}

		}
	};

	// 对回复字段修改
	public SpannableStringBuilder setColor(String content) {
		// Colors everything up to and including the first " :" blue, so only the author prefix
		// built in getView is highlighted. For "Ann :hi", fstart is 3 and fend 5, coloring "Ann
		// :". If a non-empty text has no " :", fstart is -1 and fend 1, so only the first
		// character is colored. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take
		// the color.
		int fstart = content.indexOf(" :");
		int fend = fstart + " :".length();
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.blue)), 0, fend,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	// 网络请求点赞
	private void nice(long feedbackId) {
		try {
			// The result goes to niceHandler and only the post id is sent; a throw while building
			// or queuing is printed and no request goes out.
			HttpTask niceTask = (HttpTask) TaskFactory.getInstance(this)
					.produceNetTask(30, niceHandler);
			niceTask.addParam("feedbackId", String.valueOf(feedbackId));
			niceTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(niceTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position holder set as the tag of a row's like and reply buttons.
	 */
	class HolderTag {
		int position;

		public HolderTag(int position) {
			this.position = position;
		}
	}
	
	/**
	 * 重新登录弹框
	 * 
	 * @param content
	 *            提示内容
	 */
	private void reLoginDialog(String content) {
		// Cancel only closes the dialog; confirming clears the islogin flag in the private
		// spfconfig preferences, calls the application's exit, finishes this screen and opens
		// Act_Login. Touching outside the dialog does not close it.
		final Dialog alertDialog = new Dialog(this, com.garlerel.employee.R.style.dialog4style);
		View mView = LayoutInflater.from(this).inflate(com.garlerel.employee.R.layout.dialog_hit, null);
		TextView tvContext = (TextView) mView.findViewById(com.garlerel.employee.R.id.tv_content);
		tvContext.setText(content);
		Button btnCacel = (Button) mView.findViewById(com.garlerel.employee.R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		mView.findViewById(com.garlerel.employee.R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) mView.findViewById(com.garlerel.employee.R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// 修改SharedPreferences配置文件中islogin的值，改为false
				SharedPreferences sp = getSharedPreferences("spfconfig",MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putBoolean("islogin", false);
				editor.apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_WatchMsg.this, Act_Login.class);
				startActivity(intent);
			}
		});

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(mView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		int width = SystemUtil.getScreenWidth(this);
		// The dialog is 90 percent of the screen width, for example 972 pixels on a 1080-pixel
		// screen.
		lp.width = (int) (width * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the loading dialog here keeps it from outliving the activity window it
		// belongs to.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
}
