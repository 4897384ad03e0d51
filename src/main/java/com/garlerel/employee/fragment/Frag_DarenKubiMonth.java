/*
 * Shows a paged monthly leaderboard in a pull-to-refresh list, with the current user's own rank in
 * a bottom panel that can be shared. onCreateView builds the views and requests page 1. onRefresh
 * and onLoadMore post delayed requests through loadData, and loadDataHandler parses each reply
 * into lbList and myLeaderboard before updateUI and the adapter redraw. pageNum, refresh and
 * isFirstPage are shared between the request methods and the handler, which steps pageNum back
 * when a page fails. A row's like area calls nice, whose handler raises that row's count through
 * Adapter.updateView, while row and comment taps open the detail activity with one reused intent.
 */
package com.garlerel.employee.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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

@SuppressLint({ "ValidFragment", "UseSparseArrays" })
public class Frag_DarenKubiMonth extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	// The user's own entry, parsed only from the first successful reply (see isFirstPage). While
	// it is null, updateUI hides the bottom panel and shows the no-rank text.
	private LeaderboardBean myLeaderboard = null;
	private TextView tvRank, tvPer, tvNoRank;
	private Button btnShare;
	private XListView listView;
	// Backing rows for the adapter. Load-more replies append to it, and a refresh reply clears it
	// first.
	private ArrayList<LeaderboardBean> lbList = new ArrayList<LeaderboardBean>();

	private Adapter adapter;
	private Handler mHandler;
	private LinearLayout layoutNull;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tvText;

	// pageNum is the last page requested. onLoadMore raises it before the call, and the failure
	// paths in loadDataHandler lower it, so a failed page is asked for again on the next pull.
	// pageSize 20 also sets the full-page test in the handler.
	private int pageNum = 1, pageSize = 20;
	private boolean refresh = false;
	private Intent intent;
	// True until the first successful reply has set myLeaderboard. Later pages and refreshes leave
	// myLeaderboard unchanged.
	private boolean isFirstPage;
	private LinearLayout llBottom;
	private FrameLayout fraBottom;

	private Gson gson;
	// Row of the most recent like tap, read by niceHandler on success. The value -1 means no tap
	// has happened yet.
	private int itemIndex = -1;

	// Avatar options: the placeholder drawable covers both a null URL and a failed load, and
	// images are cached in memory and on disk and drawn rounded.
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_tx)
			.showImageOnFail(R.drawable.ic_tx).cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_daren_list, container, false);
		// Built once and reused by both row taps and comment taps. Each launch sets all three
		// extras, so no value carries over from an earlier launch.
		intent = new Intent(getActivity(), Act_DeranDetail.class);

		isFirstPage = true;
		gson = new Gson();
		initView(view);
		// The first request uses pageNum, which starts at 1.
		loadData(pageNum, pageSize);

		return view;
	}

	private void initView(View view) {
		tvPer = (TextView) view.findViewById(R.id.tv_per);
		tvRank = (TextView) view.findViewById(R.id.tv_rank);
		btnShare = (Button) view.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);

		llBottom = (LinearLayout) view.findViewById(R.id.bottom);
		llBottom.setVisibility(View.GONE);
		tvNoRank = (TextView) view.findViewById(R.id.tv_no_rank);
		tvNoRank.setText("亲，您还未满月哦");
		tvNoRank.setVisibility(View.GONE);
		fraBottom = (FrameLayout) view.findViewById(R.id.fra_bottom);
		fraBottom.setVisibility(View.GONE);

		listView = (XListView) view.findViewById(R.id.list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

		adapter = new Adapter();
		listView.setAdapter(adapter);

		mHandler = new Handler();

		layoutNull = (LinearLayout) view.findViewById(R.id.layout_null);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("暂无排榜信息");
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Both indicators are stopped together because this one method serves refresh and
		// load-more. It runs right after the request is queued, not when the reply arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());

		String time = format.format(date);
		listView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// The work is posted with a 500 ms delay on mHandler, which initView created on the
		// fragment's thread.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The flag skips a second refresh while one is in flight; loadDataHandler clears
				// it when the reply arrives. pageNum is reset so the next load-more asks for page 2.
				if (!refresh) {
					refresh = true;
					loadData(1, pageSize);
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
				// Pre-increment: with pageNum at 1 this asks for page 2 and leaves pageNum at 2.
				// The handler steps it back if that page fails.
				loadData(++pageNum, pageSize);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			String text;
			// tvPer and tvRank are filled by updateUI, so the shared text matches what the panel
			// shows.
			text = "本月我比" + tvPer.getText().toString().trim() + "的人更苦逼地工作，在苦逼达人中排名第"
					+ tvRank.getText().toString().trim() + "名!";
			String sequenze = "", billValue = "", memo = "";
			// Without an own entry, the three query values stay empty.
			if (myLeaderboard != null) {
				sequenze = String.valueOf(myLeaderboard.sequenze);
				billValue = myLeaderboard.billValue;
				memo = myLeaderboard.memo;
			}
			ShareDialog dialog = new ShareDialog(getActivity());
			dialog.setUrl("http://www.app-host.example/share/leaderboard/kubition.jhtml?sequenze=" + ProjectUtil.encodeParam(sequenze) + "&memo="
					+ ProjectUtil.encodeParam(memo) + "&billValue=" + ProjectUtil.encodeParam(billValue));
			dialog.setTitle(" ");
			dialog.setShareTitle(" ");
			dialog.setShareText(text);
			dialog.setImgResId(0);
			dialog.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LeaderboardBean item = (LeaderboardBean) parent.getAdapter().getItem(position);
		// Type 22 with isEdit false opens the entry read-only. The comment button uses type 22
		// with isEdit true.
		intent.putExtra("type", Act_DeranDetail.KUBI_MONTH);
		intent.putExtra("item", item);
		intent.putExtra("isEdit", false);
		startActivity(intent);
	}

	// Binds lbList rows to recycled views through HolderView tags, so every bind must set each
	// field it may change.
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
			if (convertView == null) {
				holder = new HolderView();
				// A new row is inflated only when no recycled view is offered, and its holder is
				// stored in the tag for later binds.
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

			// Rows without a servant still call displayImage with a null URL, so the placeholder
			// replaces any avatar left from a recycled row.
			if (lbList.get(position).servant != null) {
				ServantBean bean = lbList.get(position).servant;
				imageLoader.displayImage("http://www.app-host.example/image_show?url=" + bean.headPhoto, holder.imgPhoto,
						options);
				if (bean.nickname != null && bean.nickname.length() > 0)
					holder.tvName.setText(bean.nickname.trim());
				else
					holder.tvName.setText("匿名");
			} else {
				imageLoader.displayImage(null, holder.imgPhoto, options);
				holder.tvName.setText("匿名");
			}
			holder.tvNum.setText(String.valueOf(lbList.get(position).billValue) + "h");
			holder.tvDate.setText(lbList.get(position).createDate);
			int rank = lbList.get(position).sequenze;
			// Only ranks 1 to 3 get a badge; for example, sequenze 2 shows the second badge. Other
			// ranks hide both images with INVISIBLE, which keeps their layout space.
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

			// All comment rows are hidden first so a recycled view never keeps replies from
			// another item. Each reply that is present then reveals its own row and the container.
			holder.llShowComment.setVisibility(View.GONE);
			holder.llReplyfc.setVisibility(View.GONE);
			holder.llReplysc.setVisibility(View.GONE);
			if (lbList.get(position).replyfc != null) {
				ReplyBean replyBean = lbList.get(position).replyfc;
				holder.llShowComment.setVisibility(View.VISIBLE);
				holder.llReplyfc.setVisibility(View.VISIBLE);
				if (replyBean.author != null && replyBean.author.length() > 0)
					holder.tvNameComment1.setText(replyBean.author.trim());
				else
					holder.tvNameComment1.setText("匿名");
				holder.tvContentComment1.setText(replyBean.content.trim());
			}
			if (lbList.get(position).replysc != null) {
				ReplyBean replyBean = lbList.get(position).replysc;
				holder.llShowComment.setVisibility(View.VISIBLE);
				holder.llReplysc.setVisibility(View.VISIBLE);
				if (replyBean.author != null && replyBean.author.length() > 0)
					holder.tvNameComment2.setText(replyBean.author.trim());
				else
					holder.tvNameComment2.setText("匿名");
				holder.tvContentComment2.setText(replyBean.content.trim());
			}

			// Listeners are replaced on every bind, so the position travels in a tag and is read
			// back at click time to get the row's current item.
			HolderTag tag = new HolderTag(position);
			holder.llNice.setTag(tag);
			holder.llComment.setTag(tag);
			holder.llNice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					// Stored so niceHandler knows which row to update when the reply arrives.
					itemIndex = tag.position;
					nice(lbList.get(tag.position).id);
				}
			});
			holder.llComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					intent.putExtra("type", Act_DeranDetail.KUBI_MONTH);
					intent.putExtra("item", lbList.get(tag.position));
					intent.putExtra("isEdit", true);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Updates one row's like count without rebinding the list. For example, itemIndex 5 with
		 * one header and first visible position 3 gives child 3.
		 */
		public void updateView(int itemIndex) {
			int visiblePosition = listView.getFirstVisiblePosition();
			// the header views come before the first row; getChildAt gives null when the row is off screen
			View view = listView.getChildAt(itemIndex + listView.getHeaderViewsCount() - visiblePosition);
			if (view != null) {
				HolderView holder = (HolderView) view.getTag();
				holder.tvNice = (TextView) view.findViewById(R.id.tv_nice);
				// The shown count is parsed back from the TextView and raised by one.
				int num = Integer.valueOf(holder.tvNice.getText().toString().trim());
				holder.tvNice.setText(String.valueOf(num + 1));
			}
			// The model count is raised too, so a later rebind of the row shows the same number.
			lbList.get(itemIndex).hit++;
		}
	}

	// Carries the adapter position of a row's like and comment areas.
	class HolderTag {
		int position;

		public HolderTag(int position) {
			super();
			this.position = position;
		}
	}

	private static class HolderView {
		ImageView imgPhoto, imgMark, imgRank;
		TextView tvName, tvNum, tvDate, tvNice, tvComment;
		TextView tvNameComment1, tvContentComment1;
		TextView tvNameComment2, tvContentComment2;
		LinearLayout llShowComment, llReplyfc, llReplysc;
		LinearLayout llNice, llComment;
	}

	// Receives replies to loadData requests. arg1 selects the outcome, and for 500, arg2 selects
	// the result kind.
	UiHandler loadDataHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Replies can arrive after the fragment has left its activity, so returning here keeps
			// UI calls away from a missing or finishing activity.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "苦逼——月信息： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n"
					+ msg.obj.toString());
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					String leaderboardStr = "", leaderboardsStr = "";
					String result = msg.obj.toString();
					try {
						JSONObject resultJson = new JSONObject(result);
						leaderboardStr = resultJson.getString("leaderboard");
						leaderboardsStr = resultJson.getString("leaderboards");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (isFirstPage) {
						myLeaderboard = gson.fromJson(leaderboardStr, LeaderboardBean.class);
						isFirstPage = false;
					}

					ArrayList<LeaderboardBean> list = gson.fromJson(leaderboardsStr,
							new TypeToken<ArrayList<LeaderboardBean>>() {
							}.getType());
					// Old rows are dropped only when the refresh response arrives, so the list
					// keeps showing them until then. The flag is also cleared after a failed
					// reply.
					if (refresh) {
						lbList.clear();
						refresh = false;
					}
					if (list != null)
						lbList.addAll(list);
					updateUI();

					// A full page enables load-more. With pageSize 20, a 20-row reply turns it on
					// and a 13-row reply turns it off.
					if (list != null && list.size() > 19) {
						listView.setPullLoadEnable(true);
					} else
						listView.setPullLoadEnable(false);

				} else if (msg.arg2 == 4) {
					// A message containing Chinese text is shown in the empty-state label. Other
					// messages fall back to a generic toast.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						tvText.setText(msg.obj.toString());
					} else
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
				} else {
					Logger.i("lzrtest", "苦逼——月：" + msg.obj.toString());
				}
				// A failed load-more steps back: pageNum 3 becomes 2, so the next pull requests
				// page 3 again. Refreshes are excluded because onRefresh resets pageNum itself.
				if (msg.arg2 != 1 && !refresh && pageNum > 1)
					pageNum--;
				refresh = false;
				// The empty layout and the bottom panel swap on whether any row is held, so
				// earlier pages stay visible after a failed load-more.
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				break;
			// Same bookkeeping as a failed 500 reply, without any message.
			case 600:
				if (!refresh && pageNum > 1)
					pageNum--;
				refresh = false;
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				break;
			// Like 600, but also shows the task-error toast.
			case 700:
				if (!refresh && pageNum > 1)
					pageNum--;
				refresh = false;
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				} else {
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	// Fills the own-rank panel from myLeaderboard, or shows the no-rank text instead, then redraws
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

	// Queues a task for one leaderboard page, with the reply going to loadDataHandler. If building
	// the task throws, the exception is printed and nothing is queued, so pageNum and refresh stay
	// as the caller left them.
	private void loadData(int pageNumber, int pageSize) {
		try {
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity())
					.produceNetTask(112, loadDataHandler);
			task.addParam("pageNumber", String.valueOf(pageNumber));
			task.addParam("pageSize", String.valueOf(pageSize));
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends a like for one leaderboard entry; niceHandler handles the reply.
	private void nice(long leaderboardId) {
		try {
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(
					29, niceHandler);
			task.addParam("leaderboardId", String.valueOf(leaderboardId));
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// For a 500 reply, arg2 1 raises the tapped row's count. Values 3 and 4 show the server text
	// when it contains Chinese, else a generic toast. Value 5 opens the re-login dialog, and
	// anything else shows a generic failure.
	UiHandler niceHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "苦逼——月点赞： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n"
					+ msg.obj.toString());
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					if (itemIndex != -1)
						adapter.updateView(itemIndex);
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
					} else
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
					} else
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");

				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else
						reLoginDialog("当前用户登录已失效，请重新登录！");
				} else {
					ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					Logger.i("lzrtest", "苦逼——月：" + msg.obj.toString());
				}

				break;
			case 700:
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};

	// Asks the user to log in again. Cancel only closes the dialog.
	private void reLoginDialog(String alert) {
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

				// The islogin flag in spfconfig is set false, then the app-wide exit runs, this
				// activity finishes and the login screen starts.
				SharedPreferences sfp = getActivity().getSharedPreferences("spfconfig", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sfp.edit();
				editor.putBoolean("islogin", false);
				editor.apply();

				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent it = new Intent(getActivity(), Act_Login.class);
				startActivity(it);
			}
		});
		// Outside taps are ignored, so the dialog closes only through its buttons.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 90% of the screen width; for example, a width of 1080 gives 972.
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
}
