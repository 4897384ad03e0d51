/*
 * Shows one feedback post with its photos, like count and reply thread, and lets the user like it,
 * reply to it or reply to a specific reply. onCreate reads the post from the launching intent,
 * requests the first page of replies, then builds the views; network results come back through
 * three UiHandler callbacks (like, reply list, submit reply), which update the shared dataList,
 * the adapter and the two counter TextViews. Clicking a reply records a reply target in replyId,
 * toAuthor and memberId, which the submit button sends and then resets. On leaving, getBackData
 * packs the current counts and the first two replies into the activity result.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.PhotoGraphsBean;
import com.garlerel.employee.bean.ReplyBean;
import com.garlerel.employee.bean.ServantBean;
import com.garlerel.employee.bean.TenantBean;
import com.garlerel.employee.bean.TweetContent;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.ResizeLayout;
import com.garlerel.employee.view.XFixedListView;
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
 * 吐槽详情
 * 
 */
public class Act_TweetDetail extends BaseActivity implements
		View.OnFocusChangeListener, XFixedListView.IXListViewListener {
	/**
	 * Pull-to-refresh list holding the replies; its listener is this activity through onRefresh
	 * and onLoadMore.
	 */
	private XFixedListView tweetContentListView;
	/**
	 * Post passed in under the "item" extra; its id becomes feedbackId and its fields fill the
	 * header views.
	 */
	private TweetContent tweetContent;

	/** 点赞的变量 */
	private long feedbackId;

	/**
	 * Both counters are parsed back to integers when a like or reply succeeds and copied into the
	 * result by getBackData, so their text must stay a plain number.
	 */
	private TextView tweetApproveNum, tweetApplyNum;

	private TweetApplyAdapter adapter;
	/** 接口返回的 回复列表 数据源 */
	ArrayList<ReplyBean> dataList = new ArrayList<ReplyBean>();
	/**
	 * Rebuilt on every getBackData call and returned under "content"; it holds at most two "author
	 * :content" lines.
	 */
	ArrayList<String> backDataList = new ArrayList<String>();
	/** 页码 */
	private int pageNum = 1;
	/** 下拉刷新的 变量 */
	private Handler mHandler;
	/** 页面条数 */
	private int pageSize = 20;
	/** 图片加载框架 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 头像显示配置 */
	private DisplayImageOptions options;
	/** 回复的变量 */
	private Long replyId = null;
	private EditText etComment;
	private InputMethodManager imm;
	/** 输入框的清除、发送按钮及输入图标 */
	private View clearBtn, sendBtn, ic_sr;
	/** 加载中的DIALOG */
	private LoadDataDialog loadDialog, submitDialog;
	/**
	 * Raw JSON text of the "replys" field from the last list response, or null when that field
	 * could not be read.
	 */
	private String replys;
	private LinearLayout layImg;
	private ImageView tweetDetailPic1, tweetDetailPic2, tweetDetailPic3;
	/**
	 * Full-size image addresses for the first three photos; a null entry means that slot has no
	 * photo, and the click handler then ignores taps on it.
	 */
	private String picPath1 = null, picPath2 = null, picPath3 = null;
	/**
	 * Filled by setUrls in slot order, so the index passed to imageBrower (0, 1 or 2) matches the
	 * position of that photo in this list.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * True until the first "start loading" message, so the loading dialog appears only for the
	 * initial list request.
	 */
	private boolean isFirst;
	private ResizeLayout resizelayout;
	/**
	 * MSG_RESIZE is the message type InputHandler matches as 3; BIGGER and SMALLER travel in arg1
	 * to say whether the root layout grew or shrank.
	 */
	private final static int MSG_RESIZE = 3, BIGGER = 1, SMALLER = 2;
	/** 布局大小变化时切换焦点 */
	private InputHandler inputHandler = new InputHandler();

	/**
	 * Name of the reply's author, sent as toAuthor only when the clicked reply carries no member
	 * object.
	 */
	private String toAuthor = null;
	/**
	 * Member id of the clicked reply's author; stays null when the reply has no member or the
	 * member has no id.
	 */
	private Long memberId = null;

	/**
	 * Adapter over dataList; each row is one top-level reply plus a nested block with its child
	 * replies, and both the row text and each child line are clickable reply targets.
	 */
	public class TweetApplyAdapter extends BaseAdapter {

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
			ViewCache viewCache;
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = View.inflate(Act_TweetDetail.this,
						R.layout.item_tweetdetail_content, null);
				viewCache.name = (TextView) convertView.findViewById(R.id.name);
				viewCache.content = (TextView) convertView
						.findViewById(R.id.content);
				viewCache.date = (TextView) convertView.findViewById(R.id.date);
				viewCache.commenterHeadPic = (ImageView) convertView
						.findViewById(R.id.tweet_header_pic);
				viewCache.replyContent = (LinearLayout) convertView
						.findViewById(R.id.replyContent);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			ReplyBean content = dataList.get(position);
			// Loading a null address first makes the view show the empty-address placeholder, so a
			// recycled row never keeps the previous reply's avatar when this reply has no member
			// or no photo.
			imageLoader.displayImage(null, viewCache.commenterHeadPic, options);
			// A servant's head photo takes precedence over a tenant's logo when both are present.
			if (content.member != null) {
				if (content.member.servant != null) {
					ServantBean servant = content.member.servant;
					imageLoader.displayImage("http://images.example/image_show?url=" + servant.headPhoto,
							viewCache.commenterHeadPic, options);
				} else if (content.member.tenant != null) {
					TenantBean tenant = content.member.tenant;
					imageLoader.displayImage("http://images.example/image_show?url=" + tenant.logo,
							viewCache.commenterHeadPic, options);
				}
			}

			// Authors that are null or empty show the anonymous label; otherwise the trimmed name
			// is followed by a full-width colon.
			if (content.author != null && content.author.length() > 0) {
				viewCache.name.setText(new StringBuilder()
						.append(content.author.trim()).append("：").toString());
			} else {
				viewCache.name.setText("匿名 :");
			}

			viewCache.content.setText(content.content);
			// The ReplyBean is stored as the tag so the click handler can read the reply target
			// back from the view.
			viewCache.content.setTag(content);
			viewCache.content.setOnClickListener(click);
			viewCache.date.setText(content.createDate);
			// Child lines are re-inflated on every call, so the container is emptied first;
			// otherwise a recycled row would keep the lines of the reply it showed before.
			viewCache.replyContent.removeAllViews();
			viewCache.replyContent.setVisibility(View.GONE);

			// A non-null but empty children list still makes the container visible, just with no
			// lines in it.
			if (content.children != null) {
				viewCache.replyContent.setVisibility(View.VISIBLE);
				for (int i = 0; i < content.children.size(); i++) {
					View reply = View.inflate(Act_TweetDetail.this,
							R.layout.item_tweet_reply, null);
					TextView rContent = (TextView) reply
							.findViewById(R.id.content);

					String replyText = null;
					ReplyBean tweetApply = new ReplyBean();
					tweetApply = content.children.get(i);

					// Builds the "A 回复 B :" prefix. Traced: author "Li", target "Wang" gives "Li
					// 回复  Wang :"; author null with target "Wang" gives the anonymous label for
					// the author; author null with an empty target gives anonymous on both sides;
					// a null target always puts the anonymous label on the right, with the author
					// untrimmed.
					if (tweetApply.replyToAuthor != null) {

						if (tweetApply.author != null
								&& tweetApply.replyToAuthor != null) {
							replyText = new StringBuilder()
									.append(tweetApply.author.trim())
									.append(" 回复  ")
									.append(tweetApply.replyToAuthor.trim())
									.append(" :").toString();
						} else if (tweetApply.author != null
								&& tweetApply.author.length() > 0
								|| tweetApply.replyToAuthor != null
								&& tweetApply.replyToAuthor.length() > 0) {
							if (tweetApply.author != null
									&& tweetApply.replyToAuthor == null) {

								replyText = new StringBuilder()
										.append(tweetApply.author.trim())
										.append(" 回复  ").append("匿名 :")
										.toString();
							} else {
								replyText = "匿名 回复  "
										+ tweetApply.replyToAuthor.trim() + " :";
							}

						} else {

							replyText = "匿名 回复  匿名 :";
						}
					} else {

						if (tweetApply.author != null) {
							replyText = new StringBuilder()
									.append(tweetApply.author)
									.append(" 回复  ").append("匿名 :").toString();
						} else {
							replyText = "匿名 回复  匿名 :";
						}

					}

					// The reply content is appended straight after the prefix, so the text always
					// contains " :" for setColor to find.
					replyText = new StringBuilder().append(replyText)
							.append(tweetApply.content.toString().trim())
							.toString();
					// Each child line remembers its parent's id, so replying to a child still
					// posts under the top-level reply.
					tweetApply.topId = content.id;
					// Colors the prefix up to and including the first " :"; for "Li 回复  Wang :hi"
					// the span covers everything before "hi".
					rContent.setText(setColor(replyText));
					rContent.setTag(tweetApply);
					rContent.setOnClickListener(click);
					viewCache.replyContent.addView(reply);
				}
			}

			return convertView;
		}

	}

	/**
	 * Holds the inflated row's views in the row tag so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewCache {
		ImageView commenterHeadPic;
		TextView name, content, date;
		LinearLayout replyContent;
	}

	/**
	 * Order matters here: initData must run before loadData because loadData reads feedbackId from
	 * the intent's post, and initView must run before the "write" extra check because it assigns
	 * etComment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDialog = new LoadDataDialog(this);
		submitDialog = new LoadDataDialog(this, "数据提交中......");
		isFirst = true;
		// Avatar options: placeholder for empty or failed loads, memory and disk caching, and a
		// rounded display with radius 90.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_tx)
				.showImageOnFail(R.drawable.ic_tx).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		setContentView(R.layout.act_tweet_detail_new);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initData();
		loadData(pageNum, pageSize, feedbackId);
		initView();
		if (getIntent().getBooleanExtra("write", false)) {
			etComment.requestFocus();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取吐槽数据
		tweetContent = (TweetContent) getIntent().getSerializableExtra("item");
		// Throws if the "item" extra is missing, since tweetContent would be null.
		feedbackId = tweetContent.id;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		initTitle("详情");
		etComment = (EditText) findViewById(R.id.et_comment);
		etComment.setOnFocusChangeListener(this);
		sendBtn = findViewById(R.id.btn_submit);
		sendBtn.setOnClickListener(click);
		tweetContentListView = (XFixedListView) findViewById(R.id.tweet_detail_replyContent);

		final ImageView picHeader = (ImageView) findViewById(R.id.img_header);
		final TextView tweeterName = (TextView) findViewById(R.id.tweet_detail_name);
		final TextView tweetContentDetail = (TextView) findViewById(R.id.tweet_detail_content);
		final TextView tweetDate = (TextView) findViewById(R.id.tweet_detail_date);

		// 点赞 回复
		LinearLayout llApprove = (LinearLayout) findViewById(R.id.ll_hit);
		LinearLayout llApply = (LinearLayout) findViewById(R.id.ll_replay);
		llApprove.setOnClickListener(click);
		llApply.setOnClickListener(click);

		this.tweetApproveNum = (TextView) findViewById(R.id.tweet_detail_approveNum);
		this.tweetApplyNum = (TextView) findViewById(R.id.tweet_detail_applyNum);

		clearBtn = findViewById(R.id.btn_clear);
		ic_sr = findViewById(R.id.ic_sr);
		clearBtn.setOnClickListener(click);

		// 设置图片
		layImg = (LinearLayout) findViewById(R.id.img_tweet);
		tweetDetailPic1 = (ImageView) findViewById(R.id.tweet_detial_pic1);
		tweetDetailPic2 = (ImageView) findViewById(R.id.tweet_detial_pic2);
		tweetDetailPic3 = (ImageView) findViewById(R.id.tweet_detial_pic3);
		tweetDetailPic1.setOnClickListener(click);
		tweetDetailPic2.setOnClickListener(click);
		tweetDetailPic3.setOnClickListener(click);

		findViewById(R.id.img_back).setOnClickListener(click);

		// Only the first three photos are displayed; slot i gets the thumbnail while the full-size
		// source is kept in picPath1..3 for the image pager.
		PhotoGraphsBean photoBean = new PhotoGraphsBean();
		if (tweetContent.photographs != null
				&& tweetContent.photographs.size() > 0) {
			layImg.setVisibility(View.VISIBLE);

			Logger.i("lzy", "tweetContent.photographs.size()====="
					+ tweetContent.photographs.size());

			for (int i = 0; i < tweetContent.photographs.size(); i++) {
				photoBean = tweetContent.photographs.get(i);

				if (i == 0) {
					imageLoader.displayImage("http://images.example/image_show?url=" + photoBean.thumbnail, tweetDetailPic1);
					picPath1 = "http://images.example/image_show?url=" + photoBean.source;
				} else if (i == 1) {
					imageLoader.displayImage("http://images.example/image_show?url=" + photoBean.thumbnail, tweetDetailPic2);
					picPath2 = "http://images.example/image_show?url=" + photoBean.source;
				} else if (i == 2) {
					imageLoader.displayImage("http://images.example/image_show?url=" + photoBean.thumbnail, tweetDetailPic3);
					picPath3 = "http://images.example/image_show?url=" + photoBean.source;
				}
			}

			// Called once, after all slots are filled, so urls holds only the photos that actually
			// exist.
			setUrls();

		} 

		if(tweetContent.member!=null){
			if(tweetContent.member.servant != null){
				ServantBean servant = tweetContent.member.servant;
				imageLoader.displayImage("http://images.example/image_show?url=" + servant.headPhoto,
						picHeader, options);
			}
			else if(tweetContent.member.tenant != null){
				TenantBean tenant = tweetContent.member.tenant;
				imageLoader.displayImage("http://images.example/image_show?url=" + tenant.logo, picHeader,
						options);
			}	
		}
		
		if (tweetContent.author != null && tweetContent.author.length() > 0) {
			tweeterName.setText(tweetContent.author.trim());
		} else {
			tweeterName.setText("匿名");
		}

		tweetContentDetail
				.setText(tweetContent.content != null
						&& !tweetContent.content.isEmpty() ? tweetContent.content
						.trim() : "");
		tweetDate.setText(tweetContent.createDate != null
				&& !tweetContent.createDate.isEmpty() ? tweetContent.createDate
				.trim() : "");
		// 初始化点赞 回复数 文本
		tweetApproveNum.setText(String.valueOf(tweetContent.hit));
		tweetApplyNum.setText(String.valueOf(tweetContent.reply));
		// Loading more stays off until the first response brings 20 or more replies.
		tweetContentListView.setPullLoadEnable(false);
		tweetContentListView.setXListViewListener(this);

		adapter = new TweetApplyAdapter();
		tweetContentListView.setAdapter(adapter);
		mHandler = new Handler();

		resizelayout = (ResizeLayout) findViewById(R.id.ll_root);
		resizelayout.setOnClickListener(click);
		// A shrinking height (for example 1200 to 700 when the soft keyboard opens) posts SMALLER,
		// a growing one posts BIGGER; the focus change happens in InputHandler rather than inside
		// this callback.
		resizelayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;

				if (h < oldh) {
					change = SMALLER;
				}

				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				inputHandler.sendMessage(msg);

			}
		});

	}

	/**
	 * Opens the image pager on the full-size list with position as the starting index.
	 */
	protected void imageBrower(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Single listener shared by the back buttons, reply texts, clear and send buttons, photos,
	 * like, reply and root layout, dispatched by view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
			case R.id.img_again:
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(etComment.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// The result must be set before finish so the caller receives the updated counts
				// and preview lines.
				getBackData();
				finish();
				break;
			// 吐槽回复
			case R.id.content:
				ReplyBean contentBean = new ReplyBean();
				toAuthor = null;
				memberId = null;
				contentBean = (ReplyBean) v.getTag();
				// A reply with a member is targeted by memberId only; one without a member is
				// targeted by its author name only.
				if (contentBean.member != null) {
					if (contentBean.member.id != null) {
						memberId = contentBean.member.id;
					}
				} else {
					toAuthor = contentBean.author;
				}

				// A top-level reply has no topId yet, so its own id is used; children already got
				// their parent's id in getView, so replyId always names a top-level reply.
				if (contentBean.topId == null) {
					contentBean.topId = contentBean.id;
				}
				replyId = contentBean.topId;

				String hintName = null;

				if (contentBean.author != null && !contentBean.author.isEmpty()) {
					hintName = "对 " + contentBean.author + " 回复";
				}

				// The hint changes only when the target has a non-empty author name; otherwise the
				// previous hint stays.
				if (hintName != null) {
					etComment.setHint("对 " + contentBean.author + " 回复");
				}
				etComment.requestFocus();
				imm.showSoftInput(etComment, 0);
				break;
			// 输入框清除
			case R.id.btn_clear:
				etComment.setText("");
				break;
			case R.id.btn_submit:
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(etComment.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				/**
				 * 吐槽回复
				 */
				String comment = etComment.getText().toString().trim();
				// Whitespace-only input counts as empty and only shows a prompt.
				if (comment != null && comment.length() > 0) {
					// Sends with the target set by the last reply-text click, or as a top-level
					// reply if none is set; the target fields are cleared right after so the next
					// message starts top-level again.
					reply(feedbackId, replyId, toAuthor, memberId, comment);
					etComment.setText(" ");
					replyId = null;
					toAuthor = null;
					memberId = null;

					tweetContentListView.requestFocus();
				} else {
					ProjectUtil.showTextToast(Act_TweetDetail.this, "请输入评论");
				}
				etComment.setText("");
				break;
			// 吐槽图片
			case R.id.tweet_detial_pic1:
				// Photo slots without an address do nothing when tapped.
				if (picPath1 != null) {
					imageBrower(0);
				}
				break;
			case R.id.tweet_detial_pic2:
				if (picPath2 != null) {
					imageBrower(1);
				}
				break;
			case R.id.tweet_detial_pic3:
				if (picPath3 != null) {
					imageBrower(2);
				}
				break;
			// 我要点赞
			case R.id.ll_hit:
				// Each tap sends a new like request; the counter rises only when the server
				// answers with success.
				nice(feedbackId);
				break;
			// 回复
			case R.id.ll_replay:
				// The reply target is cleared here, which makes the next message a top-level reply.
				replyId = null;
				toAuthor = null;
				memberId = null;

				etComment.setHint("请输入评论内容");
				etComment.requestFocus();

				imm.showSoftInput(etComment, 0);
				break;
			// 根布局
			case R.id.ll_root:
				// Tapping empty space on the root only hides the keyboard; the ScrollView lookup
				// has no effect on what happens.
				ScrollView view = (ScrollView) findViewById(R.id.scrollview);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(etComment.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			}
		}
	};

	/** 点赞的Handler */
	UiHandler niceHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {

			if (Act_TweetDetail.this == null
					|| Act_TweetDetail.this.isFinishing()) {
				return;
			}
			Logger.e("lzrtest",
					"吐槽点赞： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2
							+ "---\n" + msg.obj.toString());
			// arg1 carries the request phase (500 response received, 700 network error); arg2 then
			// carries the result code of a received response.
			switch (msg.arg1) {
			// 加载内容后
			case 500:

				// Success adds one to the displayed count instead of reloading the post.
				if (msg.arg2 == 1) {
					// 接口成功返回 ++ 防止刷新
					int approveNum = Integer.valueOf(tweetApproveNum.getText()
							.toString().trim()) + 1;
					tweetApproveNum.setText(approveNum + "");
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_TweetDetail.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_TweetDetail.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
					}
				}else if(msg.arg2 == 5){//未登录
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
					Logger.i("lzrtest", "吐槽点赞：" + msg.obj.toString());
				}
				break;
			// 网络获取数据错误
			case 700:
				// After the error toast the case falls through into default, which does nothing.
				ProjectUtil.showTextToast(Act_TweetDetail.this,
						getString(R.string.taskerror));
			default:
				break;
			}
		}
	};
	/** 加载回复列表的Handler */
	UiHandler loadDataHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {

			if (Act_TweetDetail.this == null
					|| Act_TweetDetail.this.isFinishing()) {
				return;
			}
			Logger.e("lzyLog", "吐槽评论列表： " + msg.what + "---" + msg.arg1 + "---"
					+ msg.arg2 + "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			case 500:// 加载内容后
				// The dialog is dismissed on any received response, before the result code is
				// checked.
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					// 接口成功返回
					String result = msg.obj.toString();

					try {
						// A missing or non-string "replys" field leaves replys null, and Gson then
						// returns a null list, so dataList is left untouched.
						JSONObject resultJson = new JSONObject(result);
						replys = resultJson.getString("replys");
					} catch (JSONException e) {
						e.printStackTrace();
						replys = null;
					}

					Gson gson = new Gson();
					ArrayList<ReplyBean> list = gson
							.fromJson(
									replys,
									new TypeToken<ArrayList<ReplyBean>>() {
									}.getType());

					// Page 1 replaces the list and later pages are appended; pageNum is read here
					// when the response arrives, not when the request was made.
					if (list != null) {
						if (pageNum == 1) {
							dataList.clear();
						}
						dataList.addAll(list);
					}
					adapter.notifyDataSetChanged();
					// More than 19 held replies, i.e. at least one full page of 20, turns on
					// loading the next page.
					if (dataList != null && dataList.size() > 19) {
						tweetContentListView.setPullLoadEnable(true);
					}
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_TweetDetail.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_TweetDetail.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
					}
				}else if(msg.arg2 == 5){//未登录
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
					Logger.i("lzrtest", "吐槽评论列表：" + msg.obj.toString());
				}

				break;
			case 100:// 开始加载
				// Later requests (refresh, more pages, reload after a reply) do not show this
				// dialog.
				if (isFirst && loadDialog != null
						&& !loadDialog.isShowing()) {
					isFirst = false;
					loadDialog.show();
				}
				break;
			case 600:// 加载结束
				if (loadDialog != null
						&& loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				break;
			case 700:// 网络获取数据错误
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_TweetDetail.this,
						getString(R.string.taskerror));
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		getBackData();
		finish();
	}

	// 回复完成后的Handler
	UiHandler replyHandler = new UiHandler() {
		@SuppressLint("UseSparseArrays")
		@Override
		public void receiverMessage(Message msg) {
			if (Act_TweetDetail.this == null
					|| Act_TweetDetail.this.isFinishing()) {
				return;
			}
			Logger.e("lzyLog", "提交评论： " + msg.what + "---" + msg.arg1 + "---"
					+ msg.arg2 + "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			case 100:// 开始提交
				if(submitDialog != null && !submitDialog.isShowing()){
					submitDialog.show();
				}
				break;
			case 500:// 加载内容后
				// Success reloads page 1 so the new reply appears in place, and adds one to the
				// displayed reply count.
				if (msg.arg2 == 1) {
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					// 接口成功返回 加载分页数据
					pageNum = 1;
					loadData(1, pageSize, feedbackId);
					// 回复 增加
					int applyNum = Integer.valueOf(tweetApplyNum.getText()
							.toString().trim()) + 1;
					tweetApplyNum.setText(applyNum + "");
				} else if (msg.arg2 == 3) {
					// For code 3 the submit dialog is dismissed only in the generic-failure
					// branch; code 4 dismisses it in both branches.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_TweetDetail.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
						if (submitDialog != null && submitDialog.isShowing()) {
							submitDialog.dismiss();
						}
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_TweetDetail.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
					}
					if (submitDialog != null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
				} else if(msg.arg2 == 5){//未登录
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_TweetDetail.this, "数据请求失败");
					Logger.i("lzrtest", "吐槽评论回复：" + msg.obj.toString());
				}

				break;
			case 600:// 提交结束
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				break;
			case 700:// 网络获取数据错误
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_TweetDetail.this,
						getString(R.string.taskerror));
			default:
				break;
			}
		}
	};

	/**
	 * Adds only the non-null paths, in slot order, so urls has between one and three entries after
	 * a post with photos.
	 */
	private void setUrls() {
		if (picPath1 != null) {
			urls.add(picPath1);
		}
		if (picPath2 != null) {
			urls.add(picPath2);
		}
		if (picPath3 != null) {
			urls.add(picPath3);
		}

	}

	/**
	 * 点赞的请求岗
	 * 
	 * @param feedbackId
	 */
	private void nice(long feedbackId) {
		try {
			// The task is built for niceHandler, which receives the phase and result messages on
			// the UI side.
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
	 * 加载回复列表
	 * 
	 * @param pageNumber
	 * @param pageSize
	 * @param feedbackId
	 */
	private void loadData(int pageNumber, int pageSize, long feedbackId) {
		// Requests one page of replies for this post; the result reaches loadDataHandler, which
		// decides from pageNum whether to replace or append.
		try {
			HttpTask uploadDataTask = (HttpTask) TaskFactory.getInstance(this)
					.produceNetTask(116, loadDataHandler);
			uploadDataTask.addParam("pageNumber", String.valueOf(pageNumber));
			uploadDataTask.addParam("pageSize", String.valueOf(pageSize));
			uploadDataTask.addParam("feedbackId", String.valueOf(feedbackId));
			uploadDataTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(uploadDataTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String backHitNum;
	private String backReplyNum;

	/**
	 * Builds the activity result from the displayed counters and up to two preview lines; with
	 * five replies held it adds two lines, with one reply only one, with none an empty list.
	 */
	private void getBackData() {
		backHitNum = tweetApproveNum.getText().toString().trim();
		backReplyNum = tweetApplyNum.getText().toString().trim();

		backDataList.clear();
		if (dataList != null) {
			int s = 2;
			if (dataList.size() < 2) {
				s = dataList.size();
			}

			for (int i = 0; i < s; i++) {
				backDataList
						.add(new StringBuilder().append(
								dataList.get(i).author != null ? dataList.get(i).author
										: "匿名").append(" :")
								.append(dataList.get(i).content).toString());
			}
		}

		Intent backIntent = new Intent();
		Bundle back = new Bundle();
		back.putString("hit", backHitNum);
		back.putString("reply", backReplyNum);
		back.putStringArrayList("content", backDataList);

		backIntent.putExtras(back);
		setResult(Activity.RESULT_OK, backIntent);
	}

	/**
	 * 提交回复的请求岗
	 * 
	 * @param toAuthor
	 * @param content
	 * @param replyId
	 * @param feedbackId
	 *            1. feedbackId 反馈ID 2. replyId 回复ID 3. content 内容 4. toAuthor 被回复人
	 *            5. memberId 被回复人ID
	 */
	private void reply(long feedbackId, Long replyId, String toAuthor,
			Long memberId, String content) {
		// Optional fields are added only when set, so a top-level reply carries just feedbackId
		// and content.
		try {
			HttpTask replyTask = (HttpTask) TaskFactory.getInstance(this)
					.produceNetTask(21, replyHandler);
			replyTask.addParam("feedbackId", String.valueOf(feedbackId));
			if (replyId != null) {
				replyTask.addParam("replyId", String.valueOf(replyId));
			}

			if (toAuthor != null) {
				replyTask.addParam("toAuthor", toAuthor);
			}

			if (memberId != null) {
				replyTask.addParam("memberId", String.valueOf(memberId));
			}
			replyTask.addParam("content", content);
			replyTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(replyTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 停止刷新并更新刷新时间 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Ends both the refresh and load-more indicators and stamps the current time as the last
		// refresh time.
		tweetContentListView.stopRefresh();
		tweetContentListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		tweetContentListView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// The half-second delay runs the refresh on mHandler; dataList is cleared at once, so the
		// list shows empty until page 1 arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// pageNum is reset to 1 after the request is queued; the page-1 response then also
				// clears the list before adding.
				dataList.clear();
				loadData(1, pageSize, feedbackId);
				adapter.notifyDataSetChanged();
				onLoad();
				pageNum = 1;
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// pageNum is raised before the request, so the first load-more asks for page 2 and
				// its response is appended.
				loadData(++pageNum, pageSize, feedbackId);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Buttons and icon swap only while the input is empty, so text already typed keeps the
		// send and clear buttons visible after focus leaves.
		if (etComment.getText().toString().trim().length() <= 0) {
			clearBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			sendBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			ic_sr.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
			findViewById(R.id.ll_edit_comment).setSelected(hasFocus);
		}
		// Losing focus always restores the default hint, dropping any "reply to" hint from a
		// clicked reply.
		if (!hasFocus) {
			etComment.setHint("请输入评论");
		}
	}

	public SpannableStringBuilder setColor(String text) {

		// If " :" is absent, indexOf gives -1 and fend becomes 1, so only the first character is
		// colored.
		int fstart = text.indexOf(" :");

		int fend = fstart + " :".length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.blue)),
				0, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return style;
	}
	
	/**
	 * Shown when a request reports an expired login; confirming clears the "islogin" flag in the
	 * "spfconfig" preferences and opens the login screen, cancelling just closes the dialog.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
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
				alertDialog.dismiss();
				SharedPreferences sharedPreferences = getSharedPreferences("spfconfig",
						MODE_PRIVATE);
				sharedPreferences.edit().putBoolean("islogin", false).apply();
				Intent intent = new Intent(Act_TweetDetail.this,Act_Login.class);
				startActivity(intent);
			}
		});

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is 90% of the screen width, for example 972 pixels on a 1080-pixel-wide
		// screen.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the keyboard and closes any dialog still showing, since both are tied to this
		// activity's window.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(etComment.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		if (submitDialog != null && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}

	}

	/**
	 * Handles layout-resize messages on the looper of the thread that builds the activity, so
	 * focus changes run after the resize callback returns.
	 */
	@SuppressLint("HandlerLeak")
	class InputHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3:
				// When the layout grows back and the input is empty, focus moves to the list so
				// onFocusChange hides the send and clear buttons; a shrink gives focus to the
				// input.
				if (msg.arg1 == BIGGER) {

					if (etComment.getText().toString().trim().length() <= 0) {
						tweetContentListView.requestFocus();
					}
				} else {
					etComment.requestFocus();

				}
			}
			super.handleMessage(msg);
		}

	}
}
