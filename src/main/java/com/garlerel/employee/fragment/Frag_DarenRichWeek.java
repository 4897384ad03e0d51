/*
 * Shows a paged weekly wealth leaderboard in a pull-to-refresh list, with the user's own rank in a
 * bottom strip they can share, and per-row like and comment actions. onCreateView builds the views
 * and requests page 1; loadData queues a network task whose replies reach loadDataHandler, which
 * parses the JSON into lbList and myLeaderboard, then updates the list, the own-rank strip and the
 * empty state. Refresh and load-more post a delayed request for page 1 or the next page; the
 * refresh flag tells the handler to clear lbList before appending, and onLoadFailed undoes that
 * flag or the page step. Liking a row sends a task through nice, and niceHandler either bumps that
 * row's count through Adapter.updateView or reports the error, offering re-login for an expired
 * session.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ValidFragment", "UseSparseArrays"})
public class Frag_DarenRichWeek extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	// Parses the own entry and the page list out of each successful load reply.
	private Gson gson;

	// Set in onCreateView and cleared by the first stage-100 message, so the loading dialog
	// appears for the initial load but not for later refreshes or pages.
	private boolean isFirst;
	private LoadDataDialog loadDialog;
	private Intent intent;
	// The own entry is read only from the first successful reply; later pages and refreshes keep
	// whatever was parsed then.
	private boolean isFirstPage;

	// HeaderView
	private TextView tvPer;
	private TextView tvRank;
	private Button btnShare;
	// Stays null until the first successful reply; while null, updateUI hides the rank strip and
	// shares send empty parameters.
	private LeaderboardBean myLeaderboard = null;
	private LinearLayout llBottom;
	private TextView tvNoRank;
	private FrameLayout fraButtom;

	// 财富波比榜
	private XListView listView;
	// Backing data for Adapter; each successful page is appended, and it is emptied only when a
	// refresh reply succeeds.
	private ArrayList<LeaderboardBean> lbList = new ArrayList<LeaderboardBean>();
	private Adapter adapter;
	private Handler mHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// Page last requested. Load-more raises it before asking, and onLoadFailed lowers it again if
	// that request fails.
	private int pageNum = 1;
	// A reply with more than 19 entries counts as a full page and enables pull-up loading.
	private int pageSize = 20;
	private LinearLayout layoutNull;
	private TextView tvText;
	// Row index of the last like tapped, read by niceHandler on success; -1 means no like has been
	// tapped yet.
	private int itemIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_daren_list, container, false);

		isFirst = true;
		loadDialog = new LoadDataDialog(getActivity());
		// One intent is reused for row taps and comment taps, so each tap overwrites all three
		// extras before starting the detail screen.
		intent = new Intent(getActivity(), Act_DeranDetail.class);
		isFirstPage = true;
		gson = new Gson();
		initView(view);
		loadData(pageNum, pageSize);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// The share text embeds whatever rank updateUI last wrote into tvRank.
			String text = "这周经过我努力打拼，终夺财富榜第" + tvRank.getText().toString().trim() + "名。";

			ShareDialog dialog = new ShareDialog(getActivity());
			String memo = "";
			String billValue = "";
			String sequenze = "";
			// Without an own entry, all three query values stay empty strings, and each is
			// URL-encoded before being joined into the share link.
			if (myLeaderboard != null) {
				sequenze = String.valueOf(myLeaderboard.sequenze);
				billValue = myLeaderboard.billValue;
				memo = myLeaderboard.memo;
			}
			dialog.setUrl("http://www.app-share.example/share/leaderboard/riches.jhtml?sequenze=" + ProjectUtil.encodeParam(sequenze) + "&memo=" + ProjectUtil.encodeParam(memo) + "&billValue=" + ProjectUtil.encodeParam(billValue));
			dialog.setTitle(" ");
			dialog.setShareTitle(" ");
			dialog.setShareText(text);
			dialog.setImgResId(0);
			dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item from the list's own adapter instead of lbList[position], because the
		// position also counts the header row that updateView skips with +1.
		LeaderboardBean item = (LeaderboardBean) parent.getAdapter().getItem(position);
		intent.putExtra("type", Act_DeranDetail.RICH_WEEK);
		intent.putExtra("item", item);
		// Row taps open the detail read-only; the comment button opens the same screen with isEdit
		// true.
		intent.putExtra("isEdit", false);
		startActivity(intent);
	}

	private void initView(View view) {
		tvPer = (TextView) view.findViewById(R.id.tv_per);
		tvRank = (TextView) view.findViewById(R.id.tv_rank);

		btnShare = (Button) view.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		llBottom = (LinearLayout) view.findViewById(R.id.bottom);
		// The strip and the no-rank text start hidden; updateUI chooses which one to show once a
		// reply succeeds.
		llBottom.setVisibility(View.GONE);
		tvNoRank = (TextView) view.findViewById(R.id.tv_no_rank);
		tvNoRank.setText("一周后再来看看吧");
		tvNoRank.setVisibility(View.GONE);

		fraButtom = (FrameLayout) view.findViewById(R.id.fra_bottom);
		// Stays hidden until a reply brings rows, so an empty leaderboard shows only the
		// empty-state layout.
		fraButtom.setVisibility(View.GONE);
		listView = (XListView) view.findViewById(R.id.list);
		// Pull-up loading stays off until a reply returns a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// Created on the main thread, so the delayed refresh and load-more runnables run there and
		// can touch views.
		mHandler = new Handler();
		layoutNull = (LinearLayout) view.findViewById(R.id.layout_null);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("暂无排榜信息");
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis()); // 获取当前时间
		String time = format.format(date);
		listView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh already waiting for its reply is not sent again; only the indicators
				// are stopped.
				if (!refresh) {
					refresh = true;
					loadData(1, pageSize);
					// Nothing has changed in lbList yet here; the rows are cleared and replaced
					// later in loadDataHandler when the reply succeeds.
					adapter.notifyDataSetChanged();
					// Resetting to 1 makes the next pull-up ask for page 2.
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
				// Pre-increment, so from page 1 this asks for page 2; if that fails, onLoadFailed
				// steps back to 1 so the next pull asks for 2 again.
				loadData(++pageNum, pageSize);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	// Called after each successful load; shows the own rank and memo if an own entry was parsed,
	// otherwise the no-rank text.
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

	// Binds each row from lbList and wires its like and comment buttons.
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
			// Rows are recycled: a new view caches its children in a HolderView tag, and a reused
			// view takes them back from that tag.
			if (convertView == null) {
				holder = new HolderView();

				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_daren_list, null);
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.imgMark = (ImageView) convertView.findViewById(R.id.img_mark);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				holder.imgRank = (ImageView) convertView.findViewById(R.id.img_rank);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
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

				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			// Without servant data, a null URI makes the loader show the ic_tx placeholder set in
			// options, and the name falls back to the anonymous label.
			if (lbList.get(position).servant != null) {
				ServantBean servant = lbList.get(position).servant;
				imageLoader.displayImage("http://www.app-share.example/image_show?url=" + servant.headPhoto, holder.imgPhoto, options);
				if (servant.nickname != null && servant.nickname.length() > 0) {
					holder.tvName.setText(servant.nickname.trim());
				} else {
					holder.tvName.setText("匿名");
				}
			} else {
				imageLoader.displayImage(null, holder.imgPhoto, options);
				holder.tvName.setText("匿名");
			}
			holder.tvNum.setText("￥" + lbList.get(position).billValue);
			holder.tvDate.setText(lbList.get(position).createDate);
			int rank = lbList.get(position).sequenze;
			// Only ranks 1 to 3 show a medal and the mark; rank 0 or 4 and above hide both with
			// INVISIBLE, so they still take layout space.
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
			// The comment block and both reply rows are hidden first, because a recycled view may
			// still show a previous row's replies.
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

			// Each bind attaches a tag holding this row's current position, so a recycled view's
			// listeners act on the row it now shows.
			HolderTag tag = new HolderTag(position);
			holder.llNice.setTag(tag);
			holder.llComment.setTag(tag);
			holder.llNice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					// Stored before the request so niceHandler knows which row to bump when the
					// reply succeeds.
					itemIndex = tag.position;
					nice(lbList.get(tag.position).id);
				}
			});

			holder.llComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					intent.putExtra("type", Act_DeranDetail.RICH_WEEK);
					intent.putExtra("item", lbList.get(tag.position));
					intent.putExtra("isEdit", true);
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Called by niceHandler after a successful like. Example: liked row 5 with first visible
		 * position 3 maps to child 5 - 3 + 1 = 3.
		 */
		public void updateView(int itemIndex) {
			int visiblePosition = listView.getFirstVisiblePosition();
			// Keeping the bean in step with the text means getView rewrites the bumped count,
			// not the old one, when the row is bound again, even if it is off screen now.
			lbList.get(itemIndex).hit += 1;
			// The row's text changes only when the liked row has a view on screen.
			if (itemIndex - visiblePosition + 1 >= 0) {
				// +1 skips the list header
				View view = listView.getChildAt(itemIndex - visiblePosition + 1);
				// A null child means the row lies beyond the last view on screen, so only the bean
				// count was raised.
				if (view == null) {
					return;
				}
				HolderView holder = (HolderView) view.getTag();
				holder.tvNice = (TextView) view.findViewById(R.id.tv_nice);
				// Parses the count getView wrote from hit and writes it back plus one.
				int niceNum = Integer.valueOf(holder.tvNice.getText().toString().trim());
				holder.tvNice.setText(String.valueOf(niceNum + 1));
			}

		}
	}

	// Carries a row position on the like and comment views so their shared-style listeners can
	// find the bean.
	class HolderTag {
		int position;

		public HolderTag(int position) {
			this.position = position;
		}
	}

	// Caches a row's child views so getView skips findViewById when a row is reused.
	private static class HolderView {
		ImageView imgPhoto; // 头像
		TextView tvName;
		ImageView imgMark;
		TextView tvNum;
		ImageView imgRank;
		TextView tvDate;

		LinearLayout llNice;
		LinearLayout llComment;
		TextView tvNice;
		TextView tvComment;

		LinearLayout llShowComment;
		LinearLayout llReplyfc;
		LinearLayout llReplysc;
		TextView tvNameComment1;
		TextView tvNameComment2;
		TextView tvContentComment1;
		TextView tvContentComment2;
	}

	// True from a refresh request until its reply succeeds (list cleared) or fails (onLoadFailed);
	// while true, further refreshes are ignored.
	private boolean refresh = false;

	UiHandler loadDataHandler = new UiHandler() {
		@Override
		public void receiverMessage(android.os.Message msg) {
			// Replies that arrive after the activity is gone or finishing are dropped, so no view
			// is touched then.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "财富——周信息： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
			String result;
			// arg1 gives the task stage. 100 shows the loading dialog. 500 carries a result, and
			// arg2 == 1 is success. A failed 500, 600 and 700 end a pending refresh or step a
			// failed load-more back a page; 600 and 700 also dismiss the dialog and refresh the
			// empty state, and 700 also shows the task error text.
			switch (msg.arg1) {
			case 100:
				// Shown once per view creation, and only if not already showing.
				if (isFirst && loadDialog != null && !loadDialog.isShowing()) {
					isFirst = false;
					loadDialog.show();
				}
				break;
			case 500:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					result = msg.obj.toString();
					String leaderboard = "";
					String leaderboards = "";
					// A missing key leaves that string at its initial value; the exception is only
					// printed.
					try {
						JSONObject resultJson = new JSONObject(result);
						leaderboard = resultJson.getString("leaderboard");
						leaderboards = resultJson.getString("leaderboards");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Only the first successful reply sets the own entry; refresh replies leave it
					// as it was.
					if (isFirstPage) {
						myLeaderboard = gson.fromJson(leaderboard, LeaderboardBean.class);
						isFirstPage = false;
					}

					ArrayList<LeaderboardBean> list = gson.fromJson(leaderboards, new TypeToken<ArrayList<LeaderboardBean>>() {
					}.getType());
					// Clearing here, after the refresh reply has succeeded, keeps the old rows on
					// screen while the request is in flight.
					if (refresh) {
						lbList.clear();
						refresh = false;
					}
					if (list != null) {
						lbList.addAll(list);
					}
					updateUI();

					// With pageSize 20, 20 entries enable pull-up loading; 19 or fewer mean the
					// last page and disable it.
					if (list != null && list.size() > 19) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}

				} else {
					// Undoes the pending refresh or page step first. Server text is shown only
					// when it contains Chinese characters; otherwise a generic failure message is
					// shown.
					onLoadFailed();
					if (msg.arg2 == 3) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							tvText.setText(msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							tvText.setText(msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else {
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						Logger.i("lzrtest", "达人财富——周：" + msg.obj.toString());
					}
				}
				// Shows either the empty-state layout or the bottom frame depending on whether any
				// rows are held, after success and failure alike.
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraButtom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraButtom.setVisibility(View.GONE);
				}
				break;
			case 600:
				onLoadFailed();
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraButtom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraButtom.setVisibility(View.GONE);
				}
				break;
			case 700:
				onLoadFailed();
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraButtom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraButtom.setVisibility(View.GONE);
				}
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			}
		}
	};

	// Handles like replies: stage 500 bumps the row or reports the error, stage 700 shows the task
	// error text; no loading dialog is used.
	UiHandler niceHandler = new UiHandler() {
		@Override
		public void receiverMessage(android.os.Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "财富——周点赞： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					// Guards against a reply arriving when no row index has been recorded.
					if (itemIndex != -1) {
						adapter.updateView(itemIndex);
					}
				} else {
					if (msg.arg2 == 3) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else if (msg.arg2 == 4) {
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else if (msg.arg2 == 5) {
						// Code 5 shows the re-login prompt, using the server text if it is
						// Chinese, otherwise a fixed message.
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							reLoginDialog(msg.obj.toString());
						} else {
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					} else {
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						Logger.i("lzrtest", "达人财富——周：" + msg.obj.toString());
					}
				}
				break;
			case 700:
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			}
		}
	};

	// A failed refresh only clears the flag, leaving pageNum at 1. A failed load-more steps back
	// one page, e.g. pageNum 3 becomes 2, so the next pull asks for page 3 again.
	private void onLoadFailed() {
		if (refresh) {
			refresh = false;
		} else if (pageNum > 1) {
			pageNum--;
		}
	}

	// Builds a list task through TaskFactory and queues it on SortNetWork; all replies for it
	// arrive in loadDataHandler. If building fails, the exception is printed and no reply comes.
	private void loadData(int pageNumber, int pageSize) {
		HttpTask loadDataTask;
		try {
			loadDataTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(108, loadDataHandler);
			loadDataTask.addParam("pageNumber", String.valueOf(pageNumber));
			loadDataTask.addParam("pageSize", String.valueOf(pageSize));
			loadDataTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(loadDataTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Queues a like for one leaderboard entry; its replies arrive in niceHandler, which reads
	// itemIndex to find the row.
	private void nice(long leaderboardId) {
		HttpTask niceTask;
		try {
			niceTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(29, niceHandler);
			niceTask.addParam("leaderboardId", String.valueOf(leaderboardId));
			niceTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(niceTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Shows a two-button prompt at 90% of the screen width that cannot be closed by touching
	// outside it. Cancel only closes it; confirm clears the stored login flag, calls exit on the
	// application, finishes this activity and opens the login screen.
	private void reLoginDialog(String alert) {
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
				alertDialog.dismiss();

				// apply writes the preference in the background, so the flag is set in memory
				// before the login screen starts.
				getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Act_Login.class);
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

	// Dismisses a loading dialog still on screen so it does not outlive the fragment.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	// Shared by every row: photos are cached in memory and on disk and drawn with rounded corners,
	// and the ic_tx image covers null URIs and failed loads.
	private DisplayImageOptions options = new DisplayImageOptions.Builder().
	// 设置图片Uri为空时显示的图片
			showImageForEmptyUri(R.drawable.ic_tx).
			// 设置图片加载失败时显示的图片
			showImageOnFail(R.drawable.ic_tx).
			// 设置下载的图片是否缓存在内存中
			cacheInMemory(true).
			// 设置下载的图片是否缓存在SD卡中
			cacheOnDisc(true).
			displayer(new RoundedBitmapDisplayer(90)).
			// 设置图片以如何的编码方式显示
			imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();// 构建完成
}
