/*
 * Shows one leaderboard entry's profile, rank badge and value, along with a paged list of replies
 * that can be refreshed, extended and added to. onCreate reads the entry, the board type and an
 * edit flag from the launching Intent, fills the header through updateUI and requests page 1 with
 * loadReply. The result returns to loadReplyHandler, which merges it into replayList for the inner
 * Adapter to render. Posting goes through reply and replyHandler, which reloads page 1 on success.
 * The fields pageNum and refresh link the list callbacks to both handlers, and onReplyLoadFailed
 * rolls them back when a load does not succeed.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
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
import com.garlerel.employee.bean.LeaderboardBean;
import com.garlerel.employee.bean.ReplyBean;
import com.garlerel.employee.bean.ServantBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.ResizeLayout;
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

public class Act_DeranDetail extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Board type codes passed as the "type" extra, which updateUI uses to pick the value format; a
	 * type matching none of these codes leaves tvNum unchanged.
	 */
	public static final int RICH_WEEK = 11;
	public static final int RICH_MONTH = 12;
	public static final int RICH_YEAR = 13;

	public static final int KUBI_WEEK = 21;
	public static final int KUBI_MONTH = 22;
	public static final int KUBI_YEAR = 23;
	public static final int SHARE = 3;//分享
	/**
	 * BIGGER and SMALLER travel in Message.arg1 and MSG_RESIZE in Message.what for InputHandler,
	 * so MSG_RESIZE sharing the value 3 with SHARE never collides, as the two are read in
	 * different places.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int MSG_RESIZE = 3;

	/**
	 * Backing list for the adapter; each successful load appends to it, and it is cleared first
	 * only when refresh is set.
	 */
	private ArrayList<ReplyBean> replayList = new ArrayList<ReplyBean>();

	private ImageView imgPhoto, imgRank,imgSubmit;
	private TextView tvSchool, tvName, tvSex, tvNum, tvNiceNum, tvCommentNum;
	private EditText etComment1;
	private RelativeLayout llPl;
	private LinearLayout llShowPl;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Adapter adapter;
	private XListView lvComment;
	/**
	 * pageNum is the last page requested: onLoadMore raises it before the request and
	 * onReplyLoadFailed lowers it on failure, so it settles on the last page that loaded.
	 */
	private int pageNum =  1, pageSize = 20;
	private LeaderboardBean item;
	private int type;
	private Intent intent;
	/**
	 * isFirst limits the loading dialog to the first load after creation or after a successful
	 * post, so refreshes and extra pages load without it.
	 */
	private boolean isEdit,isFirst;
	private LoadDataDialog loadDialog, submitDialog;
	private InputMethodManager imm;
	private ResizeLayout layout;
	private Handler mHandler;
	/**
	 * Built during construction, so it binds to the main thread's Looper and runs its resize
	 * messages there.
	 */
	private InputHandler inputHandler  = new InputHandler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_daren_detail);
		loadDialog = new LoadDataDialog(this);

		submitDialog = new LoadDataDialog(this, "数据提交中......");

		isFirst = true;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_tx)
		.showImageOnFail(R.drawable.ic_tx)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(90))
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// The adapter must exist before initView attaches it to lvComment.
		adapter = new Adapter();
		intent = getIntent();
		type = intent.getIntExtra("type", 0);
		item = (LeaderboardBean) intent.getSerializableExtra("item");
		isEdit = intent.getBooleanExtra("isEdit", false);
		mHandler = new Handler();

		// initView must run before updateUI and the resize listener because both use the views it
		// looks up; item must be non-null, since updateUI and loadReply dereference it.
		initView();
		updateUI(type);

		// The response arrives asynchronously in loadReplyHandler.
		loadReply(pageNum, pageSize, item.id);

		//虚拟键盘的监听
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A height drop is read as the keyboard opening; any other change, including equal
				// height, counts as BIGGER. For example, 1920 to 1100 gives SMALLER.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				// The change is posted to inputHandler, so the visibility swap runs as a separate
				// main-thread message rather than inside the resize callback.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				inputHandler.sendMessage(msg);
			}
		});

	}

	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.img_again).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvNum = (TextView) findViewById(R.id.tv_num);
		imgRank = (ImageView) findViewById(R.id.img_rank);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvNiceNum = (TextView) findViewById(R.id.tv_nice_num);
		tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		imgSubmit = (ImageView) findViewById(R.id.btn_submit);
		lvComment = (XListView) findViewById(R.id.lv_comment);
		
		llPl = (RelativeLayout) findViewById(R.id.ll_pl);
		etComment1 = (EditText) findViewById(R.id.et_comment_1);
		llShowPl = (LinearLayout) findViewById(R.id.ll_show_pl);
		layout = (ResizeLayout) findViewById(R.id.ll_root);
		
		llShowPl.setOnClickListener(this);
		imgSubmit.setOnClickListener(this);
		lvComment.setAdapter(adapter);
		lvComment.setXListViewListener(this);
		// Load more stays off until a page comes back with at least 20 replies.
		lvComment.setPullLoadEnable(false);
		layout.setOnClickListener(this);
		// With isEdit the input bar and keyboard open at once; otherwise only the collapsed bar
		// shows.
		if (isEdit) {
			llShowPl.setVisibility(View.GONE);
			llPl.setVisibility(View.VISIBLE);
			etComment1.requestFocus();
			imm.showSoftInput(etComment1, 0);
		} else {
			llShowPl.setVisibility(View.VISIBLE);
			llPl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stops both the refresh and load-more indicators and stamps the time; it runs just after the
	 * request is queued, not when the response arrives.
	 */
	private void onLoad() {
		lvComment.stopRefresh();
		lvComment.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = sdf.format(date);
		lvComment.setRefreshTime(time);
	}

	//刷新加载更多
	private boolean refresh;
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The refresh flag blocks a second pull from queuing another page-1 request,
				// because it is cleared only when a result comes back, in loadReplyHandler or
				// onReplyLoadFailed.
				if (!refresh) {
					refresh = true;
					loadReply(1, pageSize, item.id);
					adapter.notifyDataSetChanged();
					// Reset so the next load more asks for page 2.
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
				// Pre-increment: with pageNum 1 this requests page 2 and leaves pageNum at 2, and
				// a failed load returns it to 1.
				loadReply( ++pageNum, pageSize, item.id);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);

	}

	private void updateUI(int type) {
		ServantBean servant = item.servant;
		// Without a servant the request still goes out with the text null appended, and the
		// options show the fallback drawable if the image fails to load.
		imageLoader.displayImage("http://img.example/image_show?url=" + (servant != null ? servant.headPhoto : null), imgPhoto, options);
		if(servant != null){
			tvName.setText(servant.nickname);
			// Only the exact value "male" gives the male label; null, empty or any other value
			// shows the female label.
			if(servant.gender != null && servant.gender.length() > 0 && servant.gender.equals("male")){
				tvSex.setText(getString(R.string.male));
			}else{
				tvSex.setText(getString(R.string.female));
			}
			if(servant.university != null){
				tvSchool.setText(servant.university.name);
			}
		}
		int rank = item.sequenze;
		// Ranks 1 to 3 get a badge; zero, negative or higher ranks hide it with INVISIBLE, which
		// keeps its space in the layout.
		if (rank > 0 && rank < 4) {
			imgRank.setVisibility(View.VISIBLE);
			if (rank == 1) {
				imgRank.setImageResource(R.drawable.new_no1_icon);
			} else if (rank == 2) {
				imgRank.setImageResource(R.drawable.new_no2_icon);
			} else if (rank == 3) {
				imgRank.setImageResource(R.drawable.new_no3_icon);
			}
		} else {
			imgRank.setVisibility(View.INVISIBLE);
		}

		// For a billValue of 25 this shows "￥25" for RICH_MONTH, "25h" for KUBI_WEEK and "25" for
		// SHARE.
		switch (type) {
		case SHARE:
			tvNum.setText(String.valueOf(item.billValue));
			break;
		case RICH_WEEK:
		case RICH_MONTH:
		case RICH_YEAR:
			tvNum.setText("￥" + item.billValue);
			break;
		case KUBI_WEEK:
		case KUBI_MONTH:
		case KUBI_YEAR:
			tvNum.setText(String.valueOf(item.billValue) + "h");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the back and the again buttons simply close the screen.
		case R.id.img_back:
		case R.id.img_again:
			this.finish();
			break;
		case R.id.ll_root:
            // Hiding needs the window token of a focused view, so nothing happens when no view has
            // focus.
            if (imm.isActive() && getCurrentFocus() != null){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
		case R.id.ll_show_pl:
			llShowPl.setVisibility(View.GONE);
			llPl.setVisibility(View.VISIBLE);
			etComment1.requestFocus();
			imm.showSoftInput(etComment1, 0);
			break;
		case R.id.btn_clear:
			etComment1.setText("");
			break;
		case R.id.btn_submit:
			//点击提交按钮，就隐藏输入框
			if (imm.isActive()){
                // The keyboard is hidden before the text is checked, so it closes even when the
                // comment is empty.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
			String comment = etComment1.getText().toString().trim();
			if(comment!=null&&comment.length() > 0){
				reply( item.id,comment);
			}else{
				ProjectUtil.showTextToast(Act_DeranDetail.this,"请输入评论");
			}
			// The bar collapses whether or not a reply was sent; the typed text stays in
			// etComment1 until a successful post clears it.
			llPl.setVisibility(View.GONE);
			llShowPl.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Reads replayList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replayList.size();
		}

		@Override
		public Object getItem(int position) {
			return replayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// On first inflation the row's TextViews are cached in its tag, and recycled rows
			// reuse them instead of searching again.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(Act_DeranDetail.this).inflate(R.layout.item_comment, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// A null or empty author shows the anonymous placeholder, and empty content is set to
			// blank, so a recycled row never keeps text from an earlier reply.
			if(replayList.get(position).author != null && replayList.get(position).author.length() > 0){
				holder.tvName.setText(replayList.get(position).author.trim());
			}else{
				holder.tvName.setText("匿名");
			}
			if(replayList.get(position).content != null && replayList.get(position).content.length() > 0){
				holder.tvComment.setText(replayList.get(position).content.trim());
			}else{
				holder.tvComment.setText("");
			}
			return convertView;
		}
	}
	
	private static class HolderView {
		TextView tvName, tvComment;
	}
		
	//加载评论信息
	UiHandler loadReplyHandler = new UiHandler() {
		
		@SuppressLint("UseSparseArrays")
		@Override
		public void receiverMessage(Message msg) {
			if (Act_DeranDetail.this == null || Act_DeranDetail.this.isFinishing()) {
				return;
			}
			Logger.e("lzrtest",  "财富——周回复列表信息： " + msg.what + "---" + msg.arg1 + "---"  + msg.arg2 + "---\n" + msg.obj.toString());
			// arg1 drives the flow: 100 shows the loading dialog on the first load only, 500
			// carries a finished request whose outcome is in arg2, and 600 and 700 end the load as
			// failed, with 700 also showing an error toast.
			switch (msg.arg1) {
			case 100:
				if(isFirst){
					if (loadDialog != null && !loadDialog.isShowing()) {
						loadDialog.show();
						isFirst = false;
					}
				}
				break;
			case 500:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String replys = "";
					String hit = "";
					String reply = "";
					JSONObject resultJson;
					// If a key is missing, the JSONException leaves it and every later key as
					// empty strings; for example, a missing "hit" leaves both hit and reply blank.
					try {
						resultJson = new JSONObject(result);
						replys = resultJson.getString("replys");
						hit = resultJson.getString("hit");
						reply = resultJson.getString("reply");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Gson gson = new Gson();
					tvNiceNum.setText(hit);
					tvCommentNum.setText(reply);
					// Gson returns null for an empty string, so a missing "replys" adds no rows
					// instead of throwing.
					ArrayList<ReplyBean> list = gson.fromJson(replys,
							new TypeToken<ArrayList<ReplyBean>>() {
							}.getType());
					// The old rows are dropped only once a refresh succeeds, so a failed refresh
					// keeps the replies already on screen.
					if(refresh){
						replayList.clear();
						refresh = false;
					}
					if(list != null){
						replayList.addAll(list);
					}
					adapter.notifyDataSetChanged();
					//如果返回的数据大于19则显示底部加载更多，否则不加载更多;19是因为每页数据为20
					if(list != null && list.size() > 19 ){
						lvComment.setPullLoadEnable(true);
					}else{
						lvComment.setPullLoadEnable(false);
					}
				}else if(msg.arg2 ==3){
					// Server text is shown only when it contains Chinese characters; otherwise the
					// generic failure text is used.
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						ProjectUtil.showTextToast(Act_DeranDetail.this, msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(Act_DeranDetail.this, "数据请求失败");
					}
				}else if(msg.arg2 ==4){
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						ProjectUtil.showTextToast(Act_DeranDetail.this, msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(Act_DeranDetail.this, "数据请求失败");
					}
				}else if(msg.arg2 ==5){//重新登录
					if(ProjectUtil.isContainChinese(msg.obj.toString())){
						reLoginDialog(msg.obj.toString());
					}else{
						reLoginDialog("当前用户登录已失效，请重新登录！");	
					}
				}else{
					ProjectUtil.showTextToast(Act_DeranDetail.this, "数据请求失败");
					Logger.i("lzrtest","达人详情：" + msg.obj.toString());
				}
				// Every outcome other than 1 rolls back the paging state so the next pull or load
				// more repeats the same page.
				if (msg.arg2 != 1) {
					onReplyLoadFailed();
				}
				break;
			case 600:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// A 600 result closes the dialog and rolls back paging without telling the user.
				onReplyLoadFailed();
				break;
			case 700:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				onReplyLoadFailed();
				ProjectUtil.showTextToast(Act_DeranDetail.this, getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};

	
	//提交回复信息
	UiHandler replyHandler = new UiHandler() {
		
		@SuppressLint("UseSparseArrays")
		@Override
		public void receiverMessage(Message msg) {
			if (Act_DeranDetail.this == null
					|| Act_DeranDetail.this.isFinishing()) {
				return;
			}
			Logger.e("lzrtest",  "回复信息： " + msg.what + "---" + msg.arg1 + "---"  + msg.arg2 + "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			case 100:
				// Unlike the load handler, the submit dialog shows on every post.
				if (submitDialog != null && !submitDialog.isShowing()) {
					submitDialog.show();
				}
				break;
			case 500:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					// After a successful post, the typed text is cleared and page 1 is reloaded
					// with a clear. isFirst is reset so the loading dialog shows again.
					etComment1.setText("");
					// Setting refresh before the reload makes the success branch of
					// loadReplyHandler clear the old list before adding page 1.
					isFirst = true;
					refresh = true;
					pageNum = 1;
					loadReply(1, pageSize, item.id);
					
					// Counts the new reply locally and relies on tvCommentNum holding a plain
					// integer such as "12", which becomes "13". Non-numeric text makes
					// Integer.valueOf throw, and the count is then left as is.
					try {
						tvCommentNum.setText(new StringBuilder(String.valueOf(Integer.valueOf(tvCommentNum.getText().toString().trim())+1)).toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					// A failure text containing the same re-login phrase used on the dialog's
					// confirm button opens the re-login dialog; any other text goes through the
					// Chinese-text check for the toast.
					String msgStr = msg.obj.toString();
					if (msgStr.contains("重新登陆")) {
						reLoginDialog(msgStr);
					} else {
						ProjectUtil.showTextToast(Act_DeranDetail.this, ProjectUtil.isContainChinese(msgStr) ? msgStr : "数据请求失败");
					}
				}
				break;
			case 600:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				// A 600 result only closes the dialog; no toast appears, and the typed text is
				// kept.
				break;
			case 700:
				if (submitDialog != null && submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_DeranDetail.this, getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}

	};

	
	/**
	 * 加载评论信息
	 */
	private void loadReply(int pageNumber,int pageSize, long leaderboardId) {
		// If creating or queuing the task throws, the exception is only printed and no handler
		// message follows, so refresh and pageNum stay as the caller set them.
		try {
			HttpTask loadReplyTask = (HttpTask) TaskFactory.getInstance(
					this).produceNetTask(117, loadReplyHandler);
			loadReplyTask.addParam("pageNumber", String.valueOf(pageNumber));
			loadReplyTask.addParam("pageSize", String.valueOf(pageSize));
			loadReplyTask.addParam("leaderboardId", String.valueOf(leaderboardId));
			loadReplyTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(loadReplyTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed refresh only clears the flag, since pageNum is already 1; a failed load more undoes
	 * its increment, for example from 3 back to 2, and pageNum never drops below 1.
	 */
	private void onReplyLoadFailed() {
		if (refresh) {
			refresh = false;
		} else if (pageNum > 1) {
			pageNum--;
		}
	}

	/**
	 * 回复
	 * @param leaderboardId
	 * @param content
	 */
	private void reply(long leaderboardId, String content) {
		// onClick calls this only with trimmed, non-empty text; the result goes to replyHandler.
		try {
			HttpTask replyTask = (HttpTask) TaskFactory
					.getInstance(this).produceNetTask(23, replyHandler);
			replyTask.addParam("leaderboardId", String.valueOf(leaderboardId));
			replyTask.addParam("content", content);
			replyTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(replyTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//重新登录的dialog
	private void reLoginDialog(String alert){
		// Cancel only closes the dialog; confirm logs the user out and goes to the login screen.
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		//指定布局
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);//alert内容
		//取消按钮
		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		//确定按钮
		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The login flag is cleared before the application exits, so the login screen
				// started next sees the user as logged out.
				getSharedPreferences("spfconfig", MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				Act_DeranDetail.this.finish();
				Intent intent = new Intent(Act_DeranDetail.this, Act_Login.class);
				startActivity(intent);
			}
		});
		//点击dialog之外的地方dialog是不回消失的
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog is 90 percent of the screen width, for example 972 pixels on a 1080-pixel
		// screen.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Open dialogs are dismissed here so they do not outlive their activity's window.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		if (submitDialog != null && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}
	}
	
	@SuppressLint("HandlerLeak")
	class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    // When the keyboard closes, the bar collapses only if the field is empty, so a
                    // draft stays visible; when it opens, the bar expands and the field takes
                    // focus.
                    if (msg.arg1 == BIGGER) {
                    	//避免点击其它页面输入框消失,但是不占位置的问题，只是，输入框里面没有内容的时候消失
                    	if(etComment1.getText().toString().trim().length() <= 0){
                    		llPl.setVisibility(View.GONE);
                    		llShowPl.setVisibility(View.VISIBLE);
                    	}
                    } else {
                    	llPl.setVisibility(View.VISIBLE);
                		llShowPl.setVisibility(View.GONE);
                		etComment1.requestFocus();
                    }
                    break;
            }
            super.handleMessage(msg);
        }


    }
}
