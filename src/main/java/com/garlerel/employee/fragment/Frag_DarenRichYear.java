/*
 * Shows a yearly ranked list of leaderboard entries, with the user's own rank in a bottom bar,
 * loaded page by page from a network task and drawn by an inner BaseAdapter. onCreateView builds
 * the views, then asks for page 1. loadDataHandler parses each response, appends its rows, keeps
 * the own-rank entry from the first successful response, and switches the load-more and
 * empty-state views. Pull-to-refresh and load-more post delayed reloads that share pageNum and the
 * refresh flag with that handler. A tap on a row's like area sends a like task whose handler bumps
 * that row's count in place, and row or comment taps open the detail screen through one shared
 * intent.
 */
package com.garlerel.employee.fragment;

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

/**
 * 达人富翁榜(年)--fragment
 */
@SuppressLint({"UseSparseArrays", "ValidFragment"})
public class Frag_DarenRichYear extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/** 自己富翁 */
    private LeaderboardBean myLeaderboard = null;
    // Bottom bar holding the user's own rank; updateUI shows it only when myLeaderboard is
    // non-null after a response.
    private LinearLayout llBottom;
    // Frame around the bottom ranking; every handled load response shows it only when lbList has
    // at least one row.
    private FrameLayout fraButtom;// 底部排名

	// 达人富翁列表
    private ArrayList<LeaderboardBean> lbList= new ArrayList<LeaderboardBean>();
    // Reads lbList directly, so each change to lbList must be followed by notifyDataSetChanged for
    // the list to redraw.
    private Adapter adapter;
    // Rank text is filled from the own entry in updateUI and read back by onClick into the share
    // text.
    private TextView tvRank;
    private TextView tvPer;
    private Button btnShare;

    /**
	 * 自定义列表
	 */
    private XListView listView;
    // Set by a delayed refresh and cleared by every handled load response. While it is set, a
    // successful page clears lbList before appending, and the failure paths leave pageNum as it
    // is.
    private boolean refresh = false;
    // One-based page index sent as pageNumber; raised before a load-more, stepped back when a
    // later page fails, and reset to 1 on refresh.
    private int pageNum = 1;
    // Rows asked for per page; load-more is enabled only when a page returns more than 19 rows,
    // which is a full page of 20.
    private int pageSize = 20;
    // Created in initView on the UI thread and used to post refresh and load-more work 500 ms
    // later.
    private Handler mHandler;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    // One intent reused by row taps and comment taps; each launch sets all three extras again, so
    // values left from an earlier launch are overwritten.
    private Intent intent;
    // True until the first successful load response, which is the only one whose own-rank entry is
    // parsed; refresh does not set it back.
    private boolean isFirstPage;
    private Gson gson;
    // List position of the row whose like button was last tapped; -1 means none, and niceHandler
    // uses it to update that row.
    private int itemIndex = -1; // item的位置

    // Shown in place of the bottom bar when the response carried no own-rank entry.
    private TextView tvNoRank;
    // Empty-state layout, shown whenever lbList is empty after a load response.
    private LinearLayout layoutNull;
    // Empty-state message; a failed load may replace it with text sent back by the server.
    private TextView tvText;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching, since the fragment machinery adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.frag_daren_list, container, false);

        // Built here because it needs the attached activity; later taps only change its extras.
        intent = new Intent(getActivity(),Act_DeranDetail.class);

        isFirstPage = true;
        gson = new Gson();

        // Views must exist before loadData, because the response handler writes to them.
        initView(v);
		// pageNum is still 1 here, so the first request asks for page 1.
		loadData(pageNum, pageSize);

        return v;
    }

	@Override
    public void onClick(View v) {
		// Only the share button is registered with this listener; any other id falls through.
		switch (v.getId()) {
            case R.id.btn_share:
                // Built from what the bottom bar shows, so before an own-rank entry arrives it
                // carries the layout's default texts.
                String text = "这一年经过我努力打拼，终于打败了"+tvPer.getText().toString().trim()+"的对手，赚得的财富排在第"+tvRank.getText().toString().trim()+"名耶！";

                ShareDialog dialog = new ShareDialog(getActivity());

                // Left empty when there is no own-rank entry, so the shared link then carries
                // empty parameters.
                String sequenze = "";
                String billValue = "";
                String memo = "";

                if (myLeaderboard != null) {
                    sequenze = String.valueOf(myLeaderboard.sequenze);
                    billValue = myLeaderboard.billValue;
                    memo = myLeaderboard.memo;
                }

                // memo and billValue are passed through ProjectUtil.encodeParam before being put
                // in the query, while the numeric rank is added as it is.
                dialog.setUrl("http://www.share-host.example/share/leaderboard/riches.jhtml?sequenze="+sequenze+"&memo="+ProjectUtil.encodeParam(memo)+"&billValue="+ProjectUtil.encodeParam(billValue));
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The row is read through the list's own adapter instead of indexing lbList by position,
		// so any header rows the list adds are counted by that adapter.
		LeaderboardBean leaderboardBean = (LeaderboardBean) parent.getAdapter().getItem(position);
		// A row tap opens the detail as type 13 with editing off. The comment button uses type 13
		// with editing on.
		intent.putExtra("type", Act_DeranDetail.RICH_YEAR);
		// The bean travels as an intent extra, so the bean type must be Serializable or Parcelable
		// for this overload to apply.
		intent.putExtra("item", leaderboardBean);
		intent.putExtra("isEdit", false);
		startActivity(intent);
	}

	private void initView(View v) {
		tvPer = (TextView) v.findViewById(R.id.tv_per);
		tvRank = (TextView) v.findViewById(R.id.tv_rank);
		btnShare = (Button) v.findViewById(R.id.btn_share);
		// Routed to onClick, which switches on the button id.
		btnShare.setOnClickListener(this);

        llBottom = (LinearLayout) v.findViewById(R.id.bottom);
        // Hidden until a response decides whether there is an own-rank entry.
        llBottom.setVisibility(View.GONE);

        tvNoRank = (TextView) v.findViewById(R.id.tv_no_rank);
        tvNoRank.setVisibility(View.GONE);

        fraButtom = (FrameLayout) v.findViewById(R.id.fra_bottom);
        // Hidden until a response shows whether there are rows.
        fraButtom.setVisibility(View.GONE);
        /** 实例化XListView */
        listView = (XListView) v.findViewById(R.id.list);
        // Load-more stays off until a page with more than 19 rows arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // Set before any data exists, so the list first draws with no rows.
        adapter = new Adapter();
        listView.setAdapter(adapter);

		/** 实例化Handler对象 */
		mHandler = new Handler();

        layoutNull=(LinearLayout) v.findViewById(R.id.layout_null);
        tvText = (TextView) v.findViewById(R.id.tv_text);
        // Default empty-state text, replaced only by a server message on a failed load.
        tvText.setText("暂无排榜信息");
	}

    @SuppressLint("SimpleDateFormat")
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();

		// 显示刷新时间

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());

		String str = formatter.format(curDate);

		listView.setRefreshTime(str);
	}

	@Override
	public void onRefresh() {
		// 设置定时器，自动刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                // The flag blocks a second refresh until a page response resets it.
                // While it is set, only the spinners are stopped.
                if (!refresh) {
                    refresh = true;
                    // Page 1 is asked for again, but the old rows stay on screen until the
                    // response clears lbList.
                    pageNum = 1;

                    loadData(pageNum, pageSize);
                    // Only redraws the rows already in lbList; new rows appear when updateUI runs
                    // on the response.
                    adapter.notifyDataSetChanged();
                }
                onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// 设置定时器，自动加载更多
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                pageNum++;

                loadData(pageNum, pageSize);
                adapter.notifyDataSetChanged();
                onLoad();
			}
		}, 500);
	}

	// Fills the bottom bar from the own-rank entry, with its rank number and memo, or shows the
	// no-rank text instead, then redraws the list for rows that were just appended.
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

    // Queues task 110 with the page parameters as strings; loadDataHandler receives the reply. An
    // exception while building or queuing is printed and not rethrown, so the caller gets no
    // signal.
    private void loadData(int pageNum, int pageSize) {
        try {
            HttpTask getInfoTask = (HttpTask) TaskFactory.getInstance(
                    getActivity()).produceNetTask(110, loadDataHandler);
            getInfoTask.addParam("pageNumber", String.valueOf(pageNum));
            getInfoTask.addParam("pageSize", String.valueOf(pageSize));
            getInfoTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(getInfoTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	UiHandler loadDataHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Replies that arrive after the fragment has detached or its activity is finishing are
			// dropped, since views and getActivity can no longer be used.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "财富——年信息： " + msg.what + "---" + msg.arg1 + "---"
					+ msg.arg2 + "---\n" + msg.obj.toString());
			String result;
			// arg1 selects the outcome class, and inside 500 arg2 selects the result; only the
			// shown codes are handled.
			switch (msg.arg1) {
				case 500:
					if (msg.arg2 == 1) {
						result = msg.obj.toString();
						String leaderboard = "";
                        String leaderboards = "";
						// If either key is missing, parsing stops here and the strings stay empty.
						// Gson then gives null, so no own entry is set and no rows are added.
						try {
							JSONObject object = new JSONObject(result);
							leaderboard = object.getString("leaderboard");
                            leaderboards = object.getString("leaderboards");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The own-rank entry is taken only from the first successful response;
						// later pages and refreshes leave myLeaderboard unchanged.
						if (isFirstPage) {
							myLeaderboard = gson.fromJson(leaderboard, LeaderboardBean.class);
							isFirstPage = false;
						}

						ArrayList<LeaderboardBean> lbs = gson.fromJson(leaderboards,
								new TypeToken<ArrayList<LeaderboardBean>>() {
								}.getType());
						// A pending refresh clears the old rows just before appending, so page 1
						// replaces the list instead of repeating it.
						if (refresh) {
							lbList.clear();
							refresh = false;
						}

						if (lbs != null) {
							lbList.addAll(lbs);
						}
						updateUI();

						// A full page suggests more rows may follow. For example, 20 rows turns
						// load-more on, while 13 rows marks the last page and turns it off.
						if(lbs !=null&&lbs.size()>19){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);

						}
					} else if (msg.arg2 == 4) {
						// A server message is shown in the empty layout only if it contains
						// Chinese characters; otherwise a generic toast is shown.
						if (ProjectUtil.isContainChinese(msg.obj.toString())) {
							tvText.setText(msg.obj.toString());
						} else {
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
					} else {
						Logger.i("lzrtest", "财富达人——年：" + msg.obj.toString());
					}
					// When a page other than page 1 fails outside a refresh, it is stepped back,
					// for example from 3 to 2, so the next load-more asks for the same page.
					if (msg.arg2 != 1 && !refresh && pageNum > 1) {
						pageNum--;
					}
					// Cleared whatever the outcome, so the next pull-to-refresh can run again.
					refresh = false;
                    // The empty state and the bottom frame are chosen from the rows held after
                    // this response, so earlier pages stay visible when a later page fails.
                    if ((lbList != null) && (lbList.size() > 0)) {
                        layoutNull.setVisibility(View.GONE);
                        fraButtom.setVisibility(View.VISIBLE);
                    } else {
                        layoutNull.setVisibility(View.VISIBLE);
                        fraButtom.setVisibility(View.GONE);
                    }
					break;
				// 600 and 700 change no rows. They step a failed load-more back a page, end a pending
				// refresh, refresh the empty-state and bottom-bar visibility, and 700 also shows the
				// task error.
				case 600:
					if (!refresh && pageNum > 1) {
						pageNum--;
					}
					refresh = false;
					if ((lbList != null) && (lbList.size() > 0)) {
						layoutNull.setVisibility(View.GONE);
						fraButtom.setVisibility(View.VISIBLE);
					} else {
						layoutNull.setVisibility(View.VISIBLE);
						fraButtom.setVisibility(View.GONE);
					}
					break;
				case 700:
					if (!refresh && pageNum > 1) {
						pageNum--;
					}
					refresh = false;
                    if ((lbList != null) && (lbList.size() > 0)) {
                        layoutNull.setVisibility(View.GONE);
                        fraButtom.setVisibility(View.VISIBLE);
                    } else {
                        layoutNull.setVisibility(View.VISIBLE);
                        fraButtom.setVisibility(View.GONE);
                    }
					ProjectUtil.showTextToast(getActivity(),
							getString(R.string.taskerror));
					break;
                default:
                    break;
			}
		}
	};

    // Handles the reply to a like request. Success bumps the row stored in itemIndex. Results 3
    // and 4 toast the server text or a generic message, and result 5 opens the re-login dialog.
    UiHandler niceHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            Logger.e("lzrtest","财富——年点赞： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());

            switch (msg.arg1) {
                case 500:
                    if (msg.arg2 == 1) {
                        // -1 means no like tap has been recorded, so nothing is redrawn.
                        if (itemIndex != -1) {
                            adapter.updateView(itemIndex);
                        }
                    } else if (msg.arg2 == 3) {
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
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            // Uses the server's message in the dialog only if it contains Chinese
                            // characters; otherwise a fixed prompt to log in again is shown.
                            reLoginDialog(msg.obj.toString());
                        } else {
                            reLoginDialog("当前用户登录已失效，请重新登录！");
                        }
                    } else {
                        ProjectUtil.showTextToast(getActivity(), "数据请求失败");
                        Logger.i("lzrtest", "财富——年：" + msg.obj.toString());
                    }
                    break;
                // 700 only toasts the task error; other arg1 values are ignored here.
                case 700:
                    ProjectUtil.showTextToast(getActivity(),getString(R.string.taskerror));
                    break;
            }
        }
    };

    // 头像显示配置
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_tx).showImageOnFail(R.drawable.ic_tx)
            .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    // 适配器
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
            // The row's position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder;
            // Holder pattern: child views are looked up once per inflated row and reused through
            // the view tag when the row is recycled.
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

            // Avatar URL is the fixed image prefix plus headPhoto. With no servant, a null URI
            // shows the placeholder set by showImageForEmptyUri.
            if (lbList.get(position).servant != null) {
                ServantBean servantBean = lbList.get(position).servant;
                imageLoader.displayImage("http://www.share-host.example/image_show?url=" + servantBean.headPhoto, holder.imgPhoto, options);
                // A nickname that is null or empty shows the anonymous label instead.
                if ((servantBean.nickname != null) && (servantBean.nickname.length() > 0)) {
                    holder.tvName.setText(servantBean.nickname.trim());
                } else {
                    holder.tvName.setText("匿名");
                }
            } else {
                imageLoader.displayImage(null, holder.imgPhoto, options);
                holder.tvName.setText("匿名");
            }
            // Bill value is shown as text after a yuan sign.
            holder.tvNum.setText("￥"+lbList.get(position).billValue);
            holder.tvDate.setText(lbList.get(position).createDate);
            int num = lbList.get(position).sequenze;

            // Ranks 1 to 3 get a medal icon and the mark. Other ranks hide both as INVISIBLE,
            // which keeps their space, and a recycled row is reset on every bind.
            if ((num > 0) && (num < 4)) {
                holder.imgRank.setVisibility(View.VISIBLE);
                holder.imgMark.setVisibility(View.VISIBLE);
                if (num == 1) {
                    holder.imgRank.setImageResource(R.drawable.new_no1_icon);
                } else if (num == 2) {
                    holder.imgRank.setImageResource(R.drawable.new_no2_icon);
                } else if (num == 3) {
                    holder.imgRank.setImageResource(R.drawable.new_no3_icon);
                }
            } else {
                holder.imgRank.setVisibility(View.INVISIBLE);
                holder.imgMark.setVisibility(View.INVISIBLE);
            }

            // Like and reply counts; updateView later reads this like text back and adds one to
            // it.
            holder.tvNice.setText(String.valueOf(lbList.get(position).hit));
            holder.tvComment.setText(String.valueOf(lbList.get(position).reply));

            // All comment areas are hidden on every bind, so a recycled row does not keep the
            // previous row's comments; each comment present then shows them again.
            holder.llShowComment.setVisibility(View.GONE);
            holder.llReplyfc.setVisibility(View.GONE);
            holder.llReplysc.setVisibility(View.GONE);
            ReplyBean rbf = null;
            ReplyBean rbs = null;
            if (lbList.get(position).replyfc != null) {
                rbf = lbList.get(position).replyfc;
                holder.llShowComment.setVisibility(View.VISIBLE);
                holder.llReplyfc.setVisibility(View.VISIBLE);
                // A missing or empty author shows the anonymous label.
                if ((rbf.author != null) && (rbf.author.length() > 0)) {
                    holder.tvNameComment1.setText(rbf.author.trim());
                } else {
                    holder.tvNameComment1.setText("匿名");
                }
                holder.tvContentComment1.setText(rbf.content.trim());
            }
            if (lbList.get(position).replysc != null) {
                rbs = lbList.get(position).replysc;
                holder.llShowComment.setVisibility(View.VISIBLE);
                holder.llReplysc.setVisibility(View.VISIBLE);
                if ((rbs.author != null) && (rbs.author.length() > 0)) {
                    holder.tvNameComment2.setText(rbs.author.trim());
                } else {
                    holder.tvNameComment2.setText("匿名");
                }
                holder.tvContentComment2.setText(rbs.content.trim());
            }

            // 点赞
            final HolderTag tagNice = new HolderTag(position);
            // The tag carries the bound position, and a new listener is set on every bind, so a
            // click always refers to the row currently shown.
            holder.llNice.setTag(tagNice);
            holder.llNice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HolderTag tag = (HolderTag) v.getTag();
                    // Recorded before the request so niceHandler knows which row to bump when the
                    // like succeeds.
                    itemIndex = tag.position;
                    nice(lbList.get(tag.position).id);
                }
            });

            // 评论
            final HolderTag tagComment = new HolderTag(position);
            holder.llComment.setTag(tagComment);
            holder.llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same detail screen as a row tap, but with editing on.
                    HolderTag tag = (HolderTag) v.getTag();
                    intent.putExtra("type", Act_DeranDetail.RICH_YEAR);
                    intent.putExtra("item", lbList.get(tag.position));
                    intent.putExtra("isEdit", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        // 局部刷新
        public void updateView(int position) {
            // Needed to turn a data position into an index among the list's visible children.
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // The model is bumped first, so a later getView for this row shows the new count even
            // when the row is off screen now.
            lbList.get(position).hit += 1;
            // For a row above the visible range the index is negative and nothing is drawn. For
            // example, position 1 with first visible position 4 gives -2.
            if (position - firstVisiblePosition + 1 >= 0) {
                // Child index is the data position minus the first visible position, plus one for
                // the list header. For example, position 5 with first visible position 3 reads
                // child 3. A row off screen has no child and is left to the next getView.
                View view = listView.getChildAt(position - firstVisiblePosition + 1);
                if (view == null) {
                    return;
                }
                HolderView holder = (HolderView) view.getTag();
                // Reads the count currently shown and adds one, which then matches the model count
                // raised above.
                holder.tvNice = (TextView) view.findViewById(R.id.tv_nice);
                int niceNum = Integer.valueOf(holder.tvNice.getText().toString().trim());

                holder.tvNice.setText(String.valueOf(niceNum+1));
            }
        }
    }

    // Cached child views of one row, stored as the row view's tag.
    private static class HolderView {
        ImageView imgPhoto;
        TextView tvName;
        TextView tvNum;
        TextView tvDate;
        ImageView imgRank;
        ImageView imgMark;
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

    // Carries a row position on a clickable view so its click listener can look up the row.
    class HolderTag {
        int position;

        public HolderTag(int position) {
            this.position = position;
        }
    }

    /**
     * 点赞
     */
    private void nice(long id) {
        try {
            // Queues task 29 for the given entry id; niceHandler receives the reply. An exception
            // is printed and not rethrown.
            HttpTask niceTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(29, niceHandler);
            niceTask.addParam("leaderboardId", String.valueOf(id));
            niceTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(niceTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Modal dialog with a cancel button and a re-login button that shows the given text; choosing
    // re-login clears the stored login flag and moves to the login screen.
    private void reLoginDialog(String alert) {
        final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
        final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);
        TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
        tvContext.setText(alert);
        Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
        // Cancel only closes the dialog and leaves the login state as it is.
        btnCacel.setVisibility(View.VISIBLE);
        btnCacel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        View line = rootView.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        Button sure = (Button) rootView.findViewById(R.id.sure);
        sure.setText("重新登陆");
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order: close the dialog, clear the stored login flag, close the application's
                // tracked instances, finish this activity, then start login. Starting an activity
                // after finish still works, because finish only schedules the teardown.
                alertDialog.dismiss();
                // 清除登录状态
                getActivity().getSharedPreferences("spfconfig", 0).edit().putBoolean("islogin", false).apply();
                // 关闭单例中所有的实例对象
                ProjectApplaction.getInstance().exit();
                // 关闭当前对象
                getActivity().finish();
                // 启动登录对象
                Intent intent = new Intent(getActivity(),Act_Login.class);
                startActivity(intent);
            }
        });
        // Outside touches do not close it, so the user must choose one of the two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(rootView);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Ninety percent of the screen width, for example 972 pixels on a screen 1080 pixels wide.
        lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9); // 宽度
        dialogWindow.setAttributes(lp);

        alertDialog.show();
    }
}
