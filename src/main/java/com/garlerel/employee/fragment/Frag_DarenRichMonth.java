/*
 * Shows a paged monthly wealth leaderboard in a pull-to-refresh list, with a bottom bar holding
 * the current user's own rank and a share button. onCreateView requests the first page.
 * Pull-to-refresh and load-more post a delayed request through loadData. Each response reaches
 * loadDataHandler, which parses the JSON, fills lbList and decides between the list footer and the
 * empty-state view. The pageNum, refresh and loadingMore fields tie each request to its response,
 * and the handler rolls pageNum back when a load-more does not succeed. Liking a row goes through
 * nice and niceHandler, which raises that row's count in place through Adapter.updateView.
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
 * Description: 达人圈财富，月排行
 */
@SuppressLint({"ValidFragment", "UseSparseArrays"})
public class Frag_DarenRichMonth extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private TextView tvPer;
    private TextView tvRank;
    private Button btnShare;
    private LinearLayout llBottom;
    private TextView tvNoRank;
    private FrameLayout fraBottom;
    private XListView listView;
    // Adapter over lbList; it is redrawn after every change to the list and after each like.
    private Adapter adapter;
    // Created in initView on the thread running onCreateView, so the delayed refresh and load-more
    // runnables run on the UI thread.
    private Handler mHandler;
    private LinearLayout layoutNull;
    private TextView tvText;

    private Gson gson;
    // The current user's own leaderboard entry, read from the "leaderboard" key of the first
    // successful response; null hides the bottom bar and shows the not-ranked text instead.
    private LeaderboardBean myLeaderboard = null;
    // Rows shown by the adapter: each successful page is appended, and the list is emptied only
    // when a refresh response arrives.
    private ArrayList<LeaderboardBean> lbList = new ArrayList<LeaderboardBean>();
    // One intent is reused for every detail screen launch, so each launch must set all three
    // extras to overwrite the previous ones.
    private Intent intent;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // The last page number loaded or being loaded, starting at 1.
    private int pageNum = 1;
    // Also decides whether load-more is enabled: a response with at least this many rows (20) is
    // treated as possibly not the last page.
    private int pageSize = 20;
    // True until the first successful response has been parsed, which is the only time
    // myLeaderboard is set.
    private boolean isFirstPage;
    // Position of the row whose like was last tapped, or -1 before any tap; niceHandler reads it
    // when the like succeeds.
    private int itemIndex = -1;
    // True from a refresh request until its response arrives.
    private boolean refresh = false;
    // True from a load-more request until its response arrives.
    private boolean loadingMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_daren_list, container, false);

        //初始化数据
        intent = new Intent(getActivity(), Act_DeranDetail.class);
        // Reset on every view creation so the first response after that reads the user's own entry
        // again.
        isFirstPage = true;
        gson = new Gson();
        //初始化View
        initView(view);
        //加载数据
        loadData(pageNum, pageSize);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// Per and rank come from the text views that updateUI fills, so the share text
			// reflects whatever those views currently show.
			String per = tvPer.getText().toString().trim();
			String rank = tvRank.getText().toString().trim();
			String shareStr = "这个月经过我努力打拼，终于打败了" + per + "的对手，赚得的财富排在" + rank + "名耶！";

			ShareDialog shareDialog = new ShareDialog(getActivity());
			String userId = "";
			String money = "";
			String title = "";
            // With no own entry, all three share URL parameters stay empty strings.
            if (myLeaderboard != null){
                userId = String.valueOf(myLeaderboard.sequenze);
                money = myLeaderboard.billValue;
                title = myLeaderboard.memo;
            }
			//传分享的排名信息
			shareDialog.setUrl("http://www.jobs-app.example/share/leaderboard/riches.jhtml?sequenze="+userId+"&memo="+ProjectUtil.encodeParam(title)+"&billValue="+ProjectUtil.encodeParam(money));
			shareDialog.setTitle(" ");
			shareDialog.setShareTitle(" ");
			shareDialog.setShareText(shareStr);
			shareDialog.setImgResId(0);
			shareDialog.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Because the shared intent still holds extras from any earlier tap, type, item and isEdit
		// are all set again before launching.
		LeaderboardBean leaderboardBean = (LeaderboardBean)parent.getAdapter().getItem(position);
        intent.putExtra("type", Act_DeranDetail.RICH_MONTH);
        intent.putExtra("item", leaderboardBean);
        intent.putExtra("isEdit", false);
        startActivity(intent);
	}

    // Finds the views and sets their starting state. The bottom bar, the not-ranked text and the
    // footer stay hidden until the first response chooses which to show.
    private void initView(View view) {

        tvPer = (TextView)view.findViewById(R.id.tv_per);
        tvRank = (TextView)view.findViewById(R.id.tv_rank);
        btnShare = (Button)view.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        llBottom = (LinearLayout)view.findViewById(R.id.bottom);
        llBottom.setVisibility(View.GONE);
        tvNoRank = (TextView)view.findViewById(R.id.tv_no_rank);
        tvNoRank.setText("亲，您还未满月哦");
        tvNoRank.setVisibility(View.GONE);

        fraBottom = (FrameLayout)view.findViewById(R.id.fra_bottom);
        fraBottom.setVisibility(View.GONE);
        listView = (XListView)view.findViewById(R.id.list);
        // Load-more stays off until a response returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        adapter = new Adapter();
        listView.setAdapter(adapter);

        mHandler = new Handler();

        layoutNull = (LinearLayout)view.findViewById(R.id.layout_null);
        tvText = (TextView)view.findViewById(R.id.tv_text);
        tvText.setText("暂无排榜信息");
    }

    // Ends both the refresh and load-more indicators and stamps the header with the current time.
    // The callers invoke it right after queuing a request, so the indicators stop before the data
    // arrives.
    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = format.format(date);
        listView.setRefreshTime(time);
    }

    @Override
    public void onRefresh() {
        // The request is sent after a 500 ms delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Ignores a second pull while a refresh is outstanding; in that case only the
                // indicators are stopped.
                if (!refresh){
                    refresh = true;
                    // Page 1 is requested, and pageNum is then reset so a later load-more asks for
                    // page 2. lbList is cleared only when the response comes, so this redraw still
                    // shows the old rows.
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
        // Unlike onRefresh there is no guard here, so each load-more queues another request.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 加载数据
                loadingMore = true;
                // pageNum is raised before the request, for example from 1 to 2. If the response
                // is not a success, loadDataHandler lowers it back to 1.
                loadData(++pageNum, pageSize);
                // 通知ListView添加数据完成，将加载更多隐藏
                adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 500);
    }

    /**
     * Method Name: updateUI <br>
     * Description: 更新UI<br>
     */
    private void updateUI() {

        // Shows the user's rank number and memo text when an own entry exists; otherwise shows the
        // not-ranked message.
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

    /**
     * 排行数据请求的回调
     */
    UiHandler loadDataHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped, since the
            // views and getString need a live activity.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Logger.e("lzrtest", "财富——月信息： " + msg.what + "---" + msg.arg1 + "---"
                        + msg.arg2 + "---\n" + msg.obj.toString());
                switch (msg.arg1) {
                    case 500:
                        // arg2 1 is the success path that parses the body.
                        if (msg.arg2 == 1){
                            // Cleared first so that the rollback at the end of the handler leaves
                            // pageNum alone on success.
                            loadingMore = false;
                            String result = msg.obj.toString();
                            String leaderboard = "";
                            String leaderboards = "";
                            // If either key is missing, the JSONException leaves that string
                            // empty. Gson returns null for empty input, so no own entry is set and
                            // no rows are added.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                leaderboard = jsonObject.getString("leaderboard");
                                leaderboards = jsonObject.getString("leaderboards");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only the first successful response sets the own entry; later pages
                            // and refreshes keep it.
                            if (isFirstPage) {
                                myLeaderboard = gson.fromJson(leaderboard, LeaderboardBean.class);
                                isFirstPage = false;
                            }
                            ArrayList<LeaderboardBean> list = gson.fromJson(leaderboards,
                                    new TypeToken<ArrayList<LeaderboardBean>>() {
                                    }.getType());
                            // A refresh response replaces the rows instead of appending, so the
                            // old list stays on screen until the new page 1 is in hand.
                            if (refresh){
                                lbList.clear();
                                refresh = false;
                            }
                            if (list != null) {
                                lbList.addAll(list);
                            }
                            updateUI();

                            // size > pageSize - 1 means at least 20 rows. A page of 20 enables
                            // load-more, while 19 or fewer marks the last page and disables it.
                            if (list != null && list.size() > pageSize - 1){
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        } else if (msg.arg2 == 4){
                            // A server message containing Chinese text replaces the empty-state
                            // text; any other message gives a generic toast.
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                tvText.setText(msg.obj.toString());
                            } else {
                                ProjectUtil.showTextToast(getActivity(), "数据请求失败");
                            }
                        } else {
                            Logger.i("lzrtest", "财富达人——月：" + msg.obj.toString());
                        }

                        // Whatever the result code, the empty-state view shows only when lbList
                        // has no rows; otherwise the footer shows.
                        if (lbList != null && lbList.size() > 0){
                            layoutNull.setVisibility(View.GONE);
                            fraBottom.setVisibility(View.VISIBLE);
                        } else {
                            layoutNull.setVisibility(View.VISIBLE);
                            fraBottom.setVisibility(View.GONE);
                        }
                        break;
                    case 600:
                        if (lbList != null && lbList.size() > 0){
                            layoutNull.setVisibility(View.GONE);
                            fraBottom.setVisibility(View.VISIBLE);
                        } else {
                            layoutNull.setVisibility(View.VISIBLE);
                            fraBottom.setVisibility(View.GONE);
                        }
                        break;
                    case 700:
                        ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
                        if (lbList != null && lbList.size() > 0){
                            layoutNull.setVisibility(View.GONE);
                            fraBottom.setVisibility(View.VISIBLE);
                        } else {
                            layoutNull.setVisibility(View.VISIBLE);
                            fraBottom.setVisibility(View.GONE);
                        }
                        break;
                }
                // For every arg1 except 100, the pending flags are cleared here. A load-more that
                // did not succeed undoes its page step, for example 3 back to 2, so the next pull
                // asks for page 3 again.
                if (msg.arg1 != 100) {
                    if (loadingMore) {
                        pageNum--;
                        loadingMore = false;
                    }
                    refresh = false;
                }
            }
        }
    };

    // Handles the reply to a like request sent by nice. Results other than success are reported by
    // toast or, for arg2 5, by the re-login dialog.
    UiHandler niceHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Logger.e("lzrtest", "财富——月点赞： " + msg.what + "---" + msg.arg1 + "---"
                        + msg.arg2 + "---\n" + msg.obj.toString());
                switch (msg.arg1) {
                    case 500:
                        if (msg.arg2 == 1){
                            // Only the row remembered in itemIndex is updated, through the adapter
                            // rather than a full reload.
                            if (itemIndex != -1) {
                                adapter.updateView(itemIndex);
                            }
                        } else if (msg.arg2 == 3){
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
                            } else {
                                ProjectUtil.showTextToast(getActivity(), "数据请求失败");
                            }
                        } else if (msg.arg2 == 4){
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
                            } else {
                                ProjectUtil.showTextToast(getActivity(), "数据请求失败");
                            }
                        } else if (msg.arg2 == 5){
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                // arg2 5 opens the re-login dialog, using the server text if it
                                // contains Chinese and a default message otherwise.
                                reLoginDialog(msg.obj.toString());
                            } else {
                                reLoginDialog("当前用户登录已失效，请重新登录！");
                            }
                        } else {
                            ProjectUtil.showTextToast(getActivity(), "数据请求失败");
                            Logger.i("lzrtest", "达人财富——月：" + msg.obj.toString());
                        }
                        break;
                    case 700:
                        ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
                        break;
                }
            }
        }
    };

    /**
     * Method Name: loadData <br>
     * Description: 请求数据<br>
     * @param pageNumber 页数
     * @param pageSize 每页记录数
     */
    private void loadData(int pageNumber, int pageSize) {
        try {
            // Task type 109 sends its reply to loadDataHandler. Any exception while building or
            // queuing the task is printed and otherwise ignored.
            HttpTask task = (HttpTask)TaskFactory.getInstance(getActivity()).produceNetTask(109, loadDataHandler);
            task.addParam("pageNumber", String.valueOf(pageNumber));
            task.addParam("pageSize", String.valueOf(pageSize));
            task.setSingleTaskFlag(false);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method Name: nice <br>
     * Description: 点赞<br>
     * @param leaderboardId 排行记录id
     */
    private void nice(long leaderboardId) {
        try {
            // Task type 29 sends its reply to niceHandler, with the leaderboard record id as the
            // only parameter.
            HttpTask task = (HttpTask)TaskFactory.getInstance(getActivity()).produceNetTask(29, niceHandler);
            task.addParam("leaderboardId", String.valueOf(leaderboardId));
            task.setSingleTaskFlag(false);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户操作内容过程中Token失效过程中弹出的对话框
     */
    private void reLoginDialog(String alert) {
        // Cancel only closes the dialog. Confirm clears the login flag, exits through the
        // application object, finishes this activity and opens the login screen, in that order.
        final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(alert);
        Button btCacel = (Button) view.findViewById(R.id.cancel);
        btCacel.setVisibility(View.VISIBLE);
        btCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        View lineView = (View) view.findViewById(R.id.line);
        lineView.setVisibility(View.VISIBLE);
        Button btSure = (Button) view.findViewById(R.id.sure);
        btSure.setText("重新登陆");
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // 清除登陆状态为false
                getActivity()
                        .getSharedPreferences("spfconfig", Context.MODE_PRIVATE)
                        .edit().putBoolean("islogin", false)
                        .apply();
                ProjectApplaction.getInstance().exit();
                getActivity().finish();
                // 跳转到登陆界面
                Intent intent = new Intent(getActivity(), Act_Login.class);
                startActivity(intent);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(view);
        // 对话框宽度设为屏幕宽度的90%
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow
                .getAttributes();
        // Width is 90% of the screen width, for example 1080 px gives 972 px.
        layoutParams.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9);
        dialogWindow.setAttributes(layoutParams);
        alertDialog.show();
    }

    // Reads lbList directly, so every change to lbList must be followed by notifyDataSetChanged;
    // the item id is just the position.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HolderView holderView;

            // View-holder pattern: a row is inflated and its children are looked up once, then
            // reused through the tag on recycled rows.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_daren_list, null);
                holderView.imgPhoto = (ImageView)convertView.findViewById(R.id.img_photo);
                holderView.tvName = (TextView)convertView.findViewById(R.id.tv_name);
                holderView.imgMark = (ImageView) convertView.findViewById(R.id.img_mark);
                holderView.tvNum = (TextView)convertView.findViewById(R.id.tv_num);
                holderView.imgRank = (ImageView) convertView.findViewById(R.id.img_rank);
                holderView.llNice = (LinearLayout)convertView.findViewById(R.id.ll_nice);
                holderView.llComment = (LinearLayout)convertView.findViewById(R.id.ll_comment);
                holderView.tvNice = (TextView)convertView.findViewById(R.id.tv_nice);
                holderView.tvComment = (TextView)convertView.findViewById(R.id.tv_comment);
                holderView.llShowComment = (LinearLayout)convertView.findViewById(R.id.ll_show_comment);
                holderView.llReplyfc = (LinearLayout)convertView.findViewById(R.id.ll_replyfc);
                holderView.llReplysc = (LinearLayout)convertView.findViewById(R.id.ll_replysc);
                holderView.tvNameComment1 = (TextView)convertView.findViewById(R.id.tv_name_comment1);
                holderView.tvNameComment2 = (TextView)convertView.findViewById(R.id.tv_name_comment2);
                holderView.tvContentComment1 = (TextView)convertView.findViewById(R.id.tv_content_comment1);
                holderView.tvContentComment2 = (TextView)convertView.findViewById(R.id.tv_content_comment2);
                holderView.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView)convertView.getTag();
            }

            //给UI填充数据
            if (lbList.get(position).servant != null){
                ServantBean servant = lbList.get(position).servant;
                imageLoader.displayImage("http://www.jobs-app.example/image_show?url=" + servant.headPhoto,
                        holderView.imgPhoto, options);
                if (servant.nickname != null && servant.nickname.length() > 0){
                    holderView.tvName.setText(servant.nickname.trim());
                } else {
                    holderView.tvName.setText("匿名");
                }
            } else {
                imageLoader.displayImage(null, holderView.imgPhoto, options);
                holderView.tvName.setText("匿名");
            }
            holderView.tvNum.setText("￥" + lbList.get(position).billValue);
            holderView.tvDate.setText(lbList.get(position).createDate);
            int rank = lbList.get(position).sequenze;

            // Ranks 1 to 3 get a medal icon and mark. Other ranks set both to INVISIBLE rather
            // than GONE, so the row keeps its layout space.
            if (rank > 0 && rank < 4){
                holderView.imgRank.setVisibility(View.VISIBLE);
                holderView.imgMark.setVisibility(View.VISIBLE);
                if (rank == 1){
                    holderView.imgRank.setImageResource(R.drawable.new_no1_icon);
                } else if (rank == 2){
                    holderView.imgRank.setImageResource(R.drawable.new_no2_icon);
                } else if (rank == 3){
                    holderView.imgRank.setImageResource(R.drawable.new_no3_icon);
                }
            } else {
                holderView.imgRank.setVisibility(View.INVISIBLE);
                holderView.imgMark.setVisibility(View.INVISIBLE);
            }

            holderView.tvNice.setText(String.valueOf(lbList.get(position).hit));
            holderView.tvComment.setText(String.valueOf(lbList.get(position).reply));

            // The comment blocks are first hidden because a recycled row may still show the
            // previous item's replies; each present reply then shows its own block and the shared
            // container.
            holderView.llShowComment.setVisibility(View.GONE);
            holderView.llReplyfc.setVisibility(View.GONE);
            holderView.llReplysc.setVisibility(View.GONE);
            if (lbList.get(position).replyfc != null){
                ReplyBean replyBean = lbList.get(position).replyfc;
                holderView.llShowComment.setVisibility(View.VISIBLE);
                holderView.llReplyfc.setVisibility(View.VISIBLE);
                if (replyBean.author != null && replyBean.author.length() > 0){
                    holderView.tvNameComment1.setText(replyBean.author.trim());
                } else {
                    holderView.tvNameComment1.setText("匿名");
                }
                holderView.tvContentComment1.setText(replyBean.content.trim());
            }
            if (lbList.get(position).replysc != null){
                ReplyBean replyBean = lbList.get(position).replysc;
                holderView.llShowComment.setVisibility(View.VISIBLE);
                holderView.llReplysc.setVisibility(View.VISIBLE);
                if (replyBean.author != null && replyBean.author.length() > 0){
                    holderView.tvNameComment2.setText(replyBean.author.trim());
                } else {
                    holderView.tvNameComment2.setText("匿名");
                }
                holderView.tvContentComment2.setText(replyBean.content.trim());
            }

            //点赞与评论
            HolderTag holderTag = new HolderTag(position);
            holderView.llNice.setTag(holderTag);
            holderView.llComment.setTag(holderTag);
            holderView.llNice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HolderTag holder = (HolderTag) v.getTag();
                    // Remembered so that niceHandler can update this row once the like succeeds.
                    itemIndex = holder.position;
                    nice(lbList.get(holder.position).id);
                }
            });

            holderView.llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HolderTag holder = (HolderTag) v.getTag();
                    // isEdit true opens the detail screen for commenting. A row tap opens it
                    // without editing.
                    intent.putExtra("type", Act_DeranDetail.RICH_MONTH);
                    intent.putExtra("item", (Serializable) lbList.get(holder.position));
                    intent.putExtra("isEdit", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * refresh child view
         * @param itemIndex Item索引
         */
        public void updateView(int itemIndex) {

            int visiblePosition = listView.getFirstVisiblePosition();
            if (itemIndex - visiblePosition + 1 >= 0) {
                // +1 跳过列表头部
                View view = listView.getChildAt(itemIndex - visiblePosition + 1);
                // An off-screen row gives null and is skipped; the data count below still rises,
                // so the next getView shows the new value.
                if (view != null) {
                    HolderView holderView = (HolderView) view.getTag();
                    holderView.tvNice = (TextView)view.findViewById(R.id.tv_nice);
                    // The shown count is parsed and raised by one, matching the hit field raised
                    // below.
                    int nice = Integer.valueOf(holderView.tvNice.getText().toString().trim());
                    holderView.tvNice.setText(String.valueOf(nice + 1));
                }
            }
            lbList.get(itemIndex).hit += 1;
        }
    }

    // Cached child views of one list row, kept in the row's tag.
    private static class HolderView {
        ImageView imgPhoto;
        TextView tvName;
        ImageView imgMark;
        TextView tvNum;
        ImageView imgRank;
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
        TextView tvDate;
    }

    // Row position captured when the row was bound, read back by the like and comment listeners.
    class HolderTag {
        int position;

        public HolderTag(int position) {
            this.position = position;
        }
    }

    /**
     * DisplayImageOption
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_tx)
            .showImageOnFail(R.drawable.ic_tx) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(90))
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片的解码类型
            .build();
}
