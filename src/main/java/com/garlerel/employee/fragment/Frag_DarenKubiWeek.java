/*
 * Shows a weekly leaderboard in a pull-to-refresh list, with the user's own rank in a bottom bar
 * and a share button. Pages of 20 entries are requested through a network task whose replies reach
 * loadDataHandler; it parses the JSON into the user's entry (read once) and a list that is
 * appended to lbList and drawn by the inner Adapter. pageNum and the refresh flag are shared by
 * onRefresh, onLoadMore, the handler and onLoadFailed, so a failed or repeated request keeps the
 * page count in step. A tap on a row's like area sends a separate request, and niceHandler bumps
 * that row's count by the index stored in itemIndex.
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
import android.widget.FrameLayout;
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
import com.garlerel.employee.activity.Act_DeranDetail;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.LeaderboardBean;
import com.garlerel.employee.bean.ReplyBean;
import com.garlerel.employee.bean.ServantBean;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苦逼达人的周排行榜
 */
@SuppressLint({"ValidFragment", "UseSparseArrays"})
public class Frag_DarenKubiWeek extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	// 苦逼达人控件
	private TextView tvPer, tvRank, tvNoRank, tvText;
	// llBottom holds the user's own rank, fraBottom wraps the bottom area and is shown only while
	// lbList has entries, and layoutNull is the empty-state view.
	private LinearLayout llBottom, layoutNull;
	private Button btnShare;
	private FrameLayout fraBottom;

	// listview
	private XListView listView;
	// Reads lbList directly, so every change to lbList must be followed by notifyDataSetChanged.
	private Adapter adapter;

	// 数据
	private LeaderboardBean myLeaderboard = null;
	// Backing list for the adapter: each successful page is appended, and it is cleared only when
	// a refresh response arrives.
	private ArrayList<LeaderboardBean> lbList = new ArrayList<LeaderboardBean>();

	// 判断第一次加载数据
	private boolean isFirst, isFirstPage;

	// 加载dialog
	private LoadDataDialog loadDialog;

	// intent
	private Intent intent;

	// 头像
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// Rounded avatars with radius 90; the ic_tx drawable stands in when the URI is empty or the
	// load fails, and images are cached in memory and on disk.
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_tx).showImageOnFail(R.drawable.ic_tx).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	// 分页
	private int pageNum = 1;
	// Also the full-page size behind the "more than 19" test in loadDataHandler that turns
	// pull-to-load on.
	private int pageSize = 20;
	private Handler mHandler;

	// Index of the row whose like request is in flight; -1 means none, so niceHandler skips the
	// row update.
	private int itemIndex = -1;

	// 刷新标识
	private boolean refresh = false;

	// The dialog, intent and gson are created before loadData because the response handler uses
	// loadDialog and gson.
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_daren_list, container, false);

		isFirst = true;
		loadDialog = new LoadDataDialog(getActivity());
		intent = new Intent(getActivity(), Act_DeranDetail.class);
		isFirstPage = true;

		gson = new Gson();
		initView(view);
		loadData(pageNum, pageSize);// 加载数据
		return view;
	}

	// Only the share button is handled; other ids fall through the switch.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:// 分享
			// These stay empty when the user has no ranking entry, so the share URL carries empty
			// parameters.
			String memo = "", billValue = "";
			String sequenze = "";

			if (myLeaderboard != null) {
				sequenze = String.valueOf(myLeaderboard.sequenze);

				billValue = myLeaderboard.billValue;
				memo = myLeaderboard.memo;
			}

			// 分享文本内容
			String text = "谁比谁更苦逼，本周我在苦逼达人中排名第" + tvRank.getText().toString().trim() + "名!";

			ShareDialog dialog = new ShareDialog(getActivity());
			// Each parameter goes through ProjectUtil.encodeParam; the share text uses tvRank,
			// which only updateUI fills, so before the first response it holds the layout's text.
			dialog.setUrl("http://www.app-server.example/share/leaderboard/kubition.jhtml?" + "sequenze=" + ProjectUtil.encodeParam(sequenze) + "&memo=" + ProjectUtil.encodeParam(memo) + "&billValue=" + ProjectUtil.encodeParam(billValue));
			dialog.setTitle(" ");
			dialog.setShareTitle(" ");
			dialog.setShareText(text);
			dialog.setImgResId(0);
			dialog.show();
			break;
		}
	}

	// Rows are read through parent.getAdapter() rather than lbList, and the one shared intent
	// field is reused, so each tap overwrites the previous extras.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LeaderboardBean item = (LeaderboardBean) parent.getAdapter().getItem(position);
		intent.putExtra("type", Act_DeranDetail.KUBI_WEEK);
		intent.putExtra("item", (Serializable) item);
		intent.putExtra("isEdit", false);
		startActivity(intent);
	}

	// The bottom bar, no-rank text and bottom container start hidden until a response decides what
	// to show, and pull-to-load stays off until a full page arrives.
	private void initView(View view) {
		// 初始化布局
		tvPer = (TextView) view.findViewById(R.id.tv_per);
		tvRank = (TextView) view.findViewById(R.id.tv_rank);
		btnShare = (Button) view.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		llBottom = (LinearLayout) view.findViewById(R.id.bottom);
		llBottom.setVisibility(View.GONE);
		tvNoRank = (TextView) view.findViewById(R.id.tv_no_rank);
		tvNoRank.setText("一周后再来看看吧");
		tvNoRank.setVisibility(View.GONE);
		fraBottom = (FrameLayout) view.findViewById(R.id.fra_bottom);
		fraBottom.setVisibility(View.GONE);

		listView = (XListView) view.findViewById(R.id.list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// onRefresh and onLoadMore post to this handler, so initView must run before any pull
		// gesture.
		mHandler = new Handler();

		layoutNull = (LinearLayout) view.findViewById(R.id.layout_null);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("暂无排榜信息");
	}

	// 加载完毕，停止进度条
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Stops both pull indicators and stamps the list header with the current local time, e.g.
		// 2024-01-05 09:30:00 as the pattern's shape.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		listView.setRefreshTime(time);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Runs 500 ms after the pull on the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// While a refresh is still pending, another pull does not start a second request;
				// the flag is cleared when the response or an error arrives.
				if (!refresh) {
					refresh = true;
					loadData(1, pageSize);// 加载数据
					adapter.notifyDataSetChanged();

					// Reset after page 1 is queued; onLoadFailed will not decrement while refresh
					// is true, and the clear of lbList waits for the response.
					pageNum = 1;
				}
				onLoad();
			}
		}, 500);
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Pre-increment: after page 2 has loaded, pageNum becomes 3 and page 3 is asked
				// for; if it fails, onLoadFailed steps it back to 2 so the next pull asks for page
				// 3 again.
				loadData(++pageNum, pageSize);// 加载数据
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	// Binds one row per lbList entry; the like and comment handlers it installs write to the
	// fragment's itemIndex and intent.
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lbList.size();
		}

		@Override
		public Object getItem(int position) {
			return lbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Holder pattern: child views are looked up once per inflated row and reused from the
			// tag on recycled rows.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_daren_list, null);

				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.imgMark = (ImageView) convertView.findViewById(R.id.img_mark);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				holder.imgRank = (ImageView) convertView.findViewById(R.id.img_rank);
				holder.llNice = (LinearLayout) convertView.findViewById(R.id.ll_nice);
				holder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
				holder.tvNice = (TextView) convertView.findViewById(R.id.tv_nice);
				holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.llShowComment = (LinearLayout) convertView.findViewById(R.id.ll_show_comment);
				holder.llReplyfc = (LinearLayout) convertView.findViewById(R.id.ll_replyfc);
				holder.llReplysc = (LinearLayout) convertView.findViewById(R.id.ll_replysc);
				holder.tvNameComment1 = (TextView) convertView.findViewById(R.id.tv_name_comment1);
				holder.tvNameComment2 = (TextView) convertView.findViewById(R.id.tv_name_comment2);
				holder.tvContentComment1 = (TextView) convertView.findViewById(R.id.tv_content_comment1);
				holder.tvContentComment2 = (TextView) convertView.findViewById(R.id.tv_content_comment2);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);

				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			// 数据展现
			if (lbList.get(position).servant != null) {
				ServantBean servant = lbList.get(position).servant;
				// headPhoto is appended to the image endpoint as given, without encoding.
				imageLoader.displayImage("http://www.app-server.example/image_show?url=" + servant.headPhoto, holder.imgPhoto, options);

				if (servant.nickname != null && servant.nickname.length() > 0) {
					holder.tvName.setText(servant.nickname.trim());
				} else {
					holder.tvName.setText("匿名");
				}
			} else {
				imageLoader.displayImage(null, holder.imgPhoto, options);
				holder.tvName.setText("匿名");
			}

			// Shown with an "h" suffix, e.g. billValue 12 displays as "12h".
			holder.tvNum.setText(String.valueOf(lbList.get(position).billValue) + "h");
			holder.tvDate.setText(lbList.get(position).createDate);

			// Only ranks 1 to 3 get a medal and mark; e.g. rank 4 or 0 hides both with INVISIBLE,
			// so the row layout keeps its spacing.
			int rank = lbList.get(position).sequenze;
			if (rank > 0 && rank < 4) {
				holder.imgRank.setVisibility(View.VISIBLE);
				holder.imgMark.setVisibility(View.VISIBLE);
				if (rank == 1) {
					holder.imgRank.setImageResource(R.drawable.new_no1_icon);
				} else if (rank == 2) {
					holder.imgRank.setImageResource(R.drawable.new_no2_icon);
				} else if (rank == 3) {
					holder.imgRank.setImageResource(R.drawable.new_no3_icon);
				}
			} else {
				holder.imgRank.setVisibility(View.INVISIBLE);
				holder.imgMark.setVisibility(View.INVISIBLE);
			}

			holder.tvNice.setText(String.valueOf(lbList.get(position).hit));
			holder.tvComment.setText(String.valueOf(lbList.get(position).reply));

			// All comment areas are reset on every bind because rows are recycled; each non-null
			// reply then reopens the container and its own line, e.g. only replysc set shows the
			// container and the second line while the first stays gone.
			holder.llShowComment.setVisibility(View.GONE);
			holder.llReplyfc.setVisibility(View.GONE);
			holder.llReplysc.setVisibility(View.GONE);

			if (lbList.get(position).replyfc != null) {
				ReplyBean replyf = lbList.get(position).replyfc;

				holder.llShowComment.setVisibility(View.VISIBLE);
				holder.llReplyfc.setVisibility(View.VISIBLE);

				if (replyf.author != null && replyf.author.length() > 0) {
					holder.tvNameComment1.setText(replyf.author.trim());
				} else {
					holder.tvNameComment1.setText("匿名");
				}
				holder.tvContentComment1.setText(replyf.content.trim());
			}

			if (lbList.get(position).replysc != null) {
				ReplyBean replys = lbList.get(position).replysc;

				holder.llShowComment.setVisibility(View.VISIBLE);
				holder.llReplysc.setVisibility(View.VISIBLE);

				if (replys.author != null && replys.author.length() > 0) {
					holder.tvNameComment2.setText(replys.author.trim());
				} else {
					holder.tvNameComment2.setText("匿名");
				}
				holder.tvContentComment2.setText(replys.content.trim());
			}

			// 点赞和评论业务
			HolderTag tag = new HolderTag(position);
			holder.llNice.setTag(tag);
			holder.llComment.setTag(tag);

			holder.llNice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					// Recorded before the request so niceHandler knows which row to bump when the
					// reply arrives.
					itemIndex = tag.position;
					nice(lbList.get(tag.position).id);
				}
			});

			holder.llComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the same detail screen as a row click, with isEdit true.
					HolderTag tag = (HolderTag) v.getTag();
					// Opens the same detail screen as a row click, but with isEdit true instead of
					// false.
					intent.putExtra("type", Act_DeranDetail.KUBI_WEEK);
					intent.putExtra("item", lbList.get(tag.position));
					intent.putExtra("isEdit", true);
					startActivity(intent);
				}
			});

			return convertView;
		}

		// 局部刷新
		public void updateView(int itemIndex) {
			// 得到第一个可显示控件的位置，
			int visiblePosition = listView.getFirstVisiblePosition();
			// The backing item is incremented first, so when this row is later rebound by getView
			// it shows the new count, whether or not its view is on screen now.
			lbList.get(itemIndex).hit++;
			// 只有当要更新的view在可见的位置的时候，才更新，不可见时，跳过不更新
			if (itemIndex - visiblePosition + 1 >= 0) {
				// 得到要更新的item的view
				View view = listView.getChildAt(itemIndex - visiblePosition + 1);
				// The child index adds 1 to the offset from the first visible position, e.g.
				// itemIndex 5 with first visible 2 gives child 4; when no child is there, only the
				// lbList count has changed and the row picks it up on its next bind.
				if (view == null) {
					return;
				}
				// 从view中取得holder
				HolderView holder = (HolderView) view.getTag();
				// Looked up again from the row view instead of relying on the holder's cached
				// field.
				holder.tvNice = (TextView) view.findViewById(R.id.tv_nice);

				// The count on screen is read back and raised by one, matching the hit value
				// already incremented in lbList.
				int niceNum = Integer.valueOf(holder.tvNice.getText().toString().trim());
				holder.tvNice.setText(String.valueOf(niceNum + 1));
			}
		}
	}

	// Per-row cache of child views, stored as the row view's tag.
	private static class HolderView {
		ImageView imgPhoto, imgRank, imgMark;
		TextView tvName, tvNum, tvNice, tvComment, tvNameComment1, tvNameComment2, tvContentComment1, tvContentComment2, tvDate;
		LinearLayout llNice, llComment, llShowComment, llReplyfc, llReplysc;
	}

	// Carries a row position in a view's tag so the shared click listeners know which entry was
	// tapped.
	class HolderTag {
		int position;

		public HolderTag(int position) {
			this.position = position;
		}
	}

	// Handles the replies of the leaderboard request by arg1: 100 may show the loading dialog, 500
	// carries a result with its status in arg2, and 600 and 700 end without data. Replies are
	// dropped once the activity is gone or finishing.
	UiHandler loadDataHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message message) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			Logger.e("debugtest", "苦逼——周信息： " + message.what + "---" + message.arg1 + "---" + message.arg2 + "---\n" + message.obj.toString());

			switch (message.arg1) {
			case 100:
				// Only the first request of this fragment shows the dialog; refreshes and later
				// pages load without it.
				if (isFirst && loadDialog != null && !loadDialog.isShowing()) {
					isFirst = false;
					loadDialog.show();
				}
				break;
			case 500:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				// 请求返回执行
				if (message.arg2 == 1) {// 成功操作
					String result = message.obj.toString();

					String leaderboard = "", leaderboards = "";
					// 获取信息参数
					try {
						JSONObject resultJson = new JSONObject(result);
						// If either key is missing, getString throws, both strings stay empty, and
						// "leaderboards" is not read even when it exists.
						leaderboard = resultJson.getString("leaderboard");
						leaderboards = resultJson.getString("leaderboards");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The user's own entry is taken from the first successful response only;
					// isFirstPage is never set back, so a refresh does not update it.
					if (isFirstPage) {
						myLeaderboard = gson.fromJson(leaderboard, LeaderboardBean.class);
						isFirstPage = false;
					}

					ArrayList<LeaderboardBean> list = gson.fromJson(leaderboards, new TypeToken<ArrayList<LeaderboardBean>>() {
					}.getType());

					// Clearing here, after a successful reply, keeps the old rows on screen until
					// the new page is ready.
					if (refresh) {
						lbList.clear();
						refresh = false;
					}
					if (list != null) {
						lbList.addAll(list);
					}
					updateUI();

					// A full page enables pull-to-load: e.g. 20 entries turns it on, 13 turns it
					// off because no further page is expected.
					if (list != null && list.size() > 19) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				} else if (message.arg2 == 3) {// 错误处理
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(), message.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				} else if (message.arg2 == 4) {// 错误处理
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						tvText.setText(message.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				} else if (message.arg2 == 5) {// 重新登录
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						reLoginDialog(message.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					Logger.i("debugtest", "苦逼——周：" + message.obj.toString());
				}
				// Any status other than success rolls the page number back and clears the refresh
				// flag.
				if (message.arg2 != 1) {
					onLoadFailed();
				}

				// The bottom area and the empty view swap on whether any rows are held, so rows
				// from earlier pages stay visible after a failed page.
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				break;
			// Same cleanup as a failed result, without a toast.
			case 600:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				onLoadFailed();
				break;
			case 700: // 请求出错误
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				onLoadFailed();

				// Unlike 600, this case also shows the task error string.
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			}
		}
	};

	// Handles the replies of the like request; it shows no dialog and on success bumps the row
	// stored in itemIndex.
	UiHandler niceHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message message) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			Logger.e("debugtest", "苦逼——周点赞： " + message.what + "---" + message.arg1 + "---" + message.arg2 + "---\n" + message.obj.toString());

			switch (message.arg1) {
			case 500:
				// 请求点赞返回执行
				if (message.arg2 == 1) {// 成功操作
					// itemIndex is not reset after use, so it still names the last liked row.
					if (itemIndex != -1) {
						adapter.updateView(itemIndex);
					}
				} else if (message.arg2 == 3) {// 错误处理
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(), message.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				} else if (message.arg2 == 4) {// 错误处理
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(), message.obj.toString());
					} else {
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				} else if (message.arg2 == 5) {// 重新登录
					if (ProjectUtil.isContainChinese(message.obj.toString())) {
						reLoginDialog(message.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					// Unknown statuses show a generic failure toast here, unlike in
					// loadDataHandler where they are only logged.
					ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					Logger.i("debugtest", "苦逼——周：" + message.obj.toString());
				}
				break;
			case 700: // 请求出错误
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			}
		}
	};

	// Set in onCreateView and used by loadDataHandler to parse both the user's entry and the list.
	private Gson gson;

	// A failed page load steps the page number back; the refresh flag is cleared.
	private void onLoadFailed() {
		// While refreshing, pageNum was already reset to 1, so only a failed later page is stepped
		// back; e.g. pageNum 3 fails and becomes 2, while pageNum 1 stays 1.
		if (!refresh && pageNum > 1) {
			pageNum--;
		}
		refresh = false;
	}

	private int getLeaderboardsT = 111; // 请求苦逼达人信息

	// 获取苦逼达人
	private void loadData(int pageNumber, int pageSize) {

		try {
			// Task id and handler go to TaskFactory; any exception while building or queuing is
			// only printed, so no handler message follows.
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(getLeaderboardsT, loadDataHandler);
			httpTask.addParam("pageNumber", String.valueOf(pageNumber));
			httpTask.addParam("pageSize", String.valueOf(pageSize));
			httpTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int niceT = 29; // 获取苦逼达人点赞

	// 点赞
	private void nice(long leaderboardId) {
		try {
			// The like request sends only the leaderboard entry id; its reply is routed to
			// niceHandler.
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(niceT, niceHandler);
			httpTask.addParam("leaderboardId", String.valueOf(leaderboardId));
			httpTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Shows the user's rank and memo when an own entry exists, else the no-rank text, then redraws
	// the list.
	private void updateUI() {
		if (myLeaderboard != null) {
			llBottom.setVisibility(View.VISIBLE);
			tvNoRank.setVisibility(View.GONE);

			tvRank.setText(String.valueOf(myLeaderboard.sequenze));
			tvPer.setText(myLeaderboard.memo);
		} else {
			llBottom.setVisibility(View.GONE);
			tvNoRank.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	// 重新登录的提示框
	private void reLoginDialog(String alert) {
		// Modal prompt sized to 90% of the screen width; it cannot be dismissed by touching
		// outside.
		final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) view.findViewById(R.id.tv_content);
		tvContext.setText(alert);

		Button btnCacel = (Button) view.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		view.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) view.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Marks the user as logged out in the spfconfig preferences, then exits through
				// ProjectApplaction and finishes before opening the login screen.
				getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();

				Intent intent = new Intent(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		});

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	// Dismisses a still-showing loading dialog so it does not outlive the fragment.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
}
