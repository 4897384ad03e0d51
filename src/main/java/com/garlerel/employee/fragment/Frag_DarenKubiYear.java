/*
 * Shows a paged yearly leaderboard in an XListView, loaded through network task 113, and lets the
 * user like a row through task 29. onCreateView builds the views and requests page 1.
 * loadDataHandler parses each reply, keeps the user's own entry from the first successful reply,
 * then appends rows to lbList or replaces them after a refresh, and switches pull-to-load-more on
 * or off. Refresh and load-more share pageNum and the refresh flag; a failed load-more rolls
 * pageNum back so the same page is asked for again. A like stores itemIndex before sending, and
 * niceHandler bumps that row's count on success.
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

@SuppressLint({ "ValidFragment", "UseSparseArrays" })
public class Frag_DarenKubiYear extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener{
	
	private TextView tvPer;
	private TextView tvRank;
	private Button btnShare;
	private LinearLayout llBottom;
	private TextView tvNoRank;
	private FrameLayout fraBottom;
	
	private XListView listView;
	private Adapter adapter;
	private ArrayList<LeaderboardBean> lbList = new ArrayList<LeaderboardBean>();
	
	// Set only from the first successful reply. While it is null the bottom rank bar stays hidden
	// and tvNoRank is shown instead.
	private LeaderboardBean myLeaderboard = null;			//自己的苦逼情况
	
	// Used only to delay refresh and load-more work by 500 ms.
	private Handler mHandler;
	// A single Intent is reused for row clicks and comment clicks; each click overwrites the same
	// three extras before starting the activity.
	private Intent intent;
	private LinearLayout layoutNull;
	private TextView tvText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_daren_list, container, false);
		intent = new Intent(getActivity(), Act_DeranDetail.class);
		// Makes the first successful reply capture the user's own leaderboard entry.
		isFirstPage = true;
		gson = new Gson();
		initView(view);
		// Field initializers have already run, so this asks for page 1 with 20 rows.
		loadData(pageNum, pageSize);
		return view;
	}

	private void initView(View v){
		tvPer = (TextView) v.findViewById(R.id.tv_per);
		tvRank = (TextView) v.findViewById(R.id.tv_rank);
		btnShare = (Button) v.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		
		llBottom = (LinearLayout) v.findViewById(R.id.bottom);
		// The bottom bar, the no-rank text and the bottom frame start hidden; updateUI and
		// loadDataHandler show them once a reply arrives.
		llBottom.setVisibility(View.GONE);
		tvNoRank = (TextView) v.findViewById(R.id.tv_no_rank);
		tvNoRank.setVisibility(View.GONE);
		fraBottom = (FrameLayout) v.findViewById(R.id.fra_bottom);
		fraBottom.setVisibility(View.GONE);
		
		listView = (XListView) v.findViewById(R.id.list);
		// Load-more stays off until a reply returns a full page of at least 20 rows.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		mHandler = new Handler();
		
		layoutNull = (LinearLayout) v.findViewById(R.id.layout_null);
		tvText=(TextView)v.findViewById(R.id.tv_text);
		// Placeholder for the empty state; a server message with arg2 4 can replace it.
		tvText.setText("暂无排榜信息");
	}

	private void loadData(int pageNumber, int pageSize) {
		try {
			// The factory builds the request for task id 113, and loadDataHandler receives its
			// result.
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(113, loadDataHandler);
			task.addParam("pageNumber", String.valueOf(pageNumber));
			task.addParam("pageSize", String.valueOf(pageSize));
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// -1 means no like has been sent yet. After that it holds the position of the last liked row,
	// because it is never reset.
	private int itemIndex = -1;
	
	// Sends a like for one leaderboard entry, identified by its id; the result goes to
	// niceHandler.
	private void nice(long id){
		try {
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(29, niceHandler);
			task.addParam("leaderboardId", String.valueOf(id));
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isFirstPage;
	private Gson gson;
	
	// Handles like replies. arg1 500 carries a result code in arg2: 1 bumps the count of row
	// itemIndex, 3 and 4 show a toast, 5 offers a new login, and any other code shows a generic
	// toast. arg1 700 shows the task-error string; other arg1 values are ignored.
	UiHandler niceHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			// getActivity() is null once the fragment is detached, so the reply is dropped then
			// and also while the activity is finishing.
			if(getActivity() != null && !getActivity().isFinishing()){
				// msg.obj is turned into a string before the switch, so every message must carry a
				// non-null obj.
				Logger.e("lzrtest", "苦逼——年点赞： "+msg.what+"---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
				switch (msg.arg1) {
				case 500:
					switch (msg.arg2) {
					case 1:
						if(itemIndex != -1){
							adapter.updateView(itemIndex);
						}
						break;
					case 3:
						// The server text is shown only when it contains Chinese characters;
						// otherwise a generic failure text is used.
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
						}else{
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
						break;
					case 4:
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
						}else{
							ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						}
						break;
					case 5:
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							reLoginDialog(msg.obj.toString());
						}else{
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
						break;
					default:
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
						Logger.i("lzrtest", "苦逼——月：" + msg.obj.toString());
						break;
					}
					break;
				case 700:
					ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
					break;
				}
			}
		}
	};
	
	// Handles page replies: arg1 500 with arg2 1 is success, arg1 500 with another code or arg1
	// 600 or 700 is a failure. Every branch ends by choosing between the empty view and the bottom
	// frame.
	UiHandler loadDataHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			if(getActivity() != null && !getActivity().isFinishing()){
				Logger.e("lzrtest", "苦逼——年信息： "+msg.what+"---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
				switch (msg.arg1) {
				case 500:
					if(msg.arg2 == 1){
						String data = msg.obj.toString();
						// If parsing fails, both strings stay empty. Gson returns null for empty
						// input, so nothing is appended and myLeaderboard stays null.
						String leaderboardJson = "",leaderboardsJson = "";
						try {
							JSONObject json = new JSONObject(data);
							leaderboardJson = json.getString("leaderboard");
							leaderboardsJson = json.getString("leaderboards");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// isFirstPage is never set back to true, so a later refresh keeps the
						// entry from the first reply.
						if(isFirstPage){
							myLeaderboard = gson.fromJson(leaderboardJson, LeaderboardBean.class);
							isFirstPage = false;
						}
						ArrayList<LeaderboardBean> lb = gson.fromJson(leaderboardsJson, new TypeToken<ArrayList<LeaderboardBean>>(){}.getType());
						// Rows are cleared only now that the new page has arrived, so a refresh
						// leaves the old rows visible until then.
						if(refresh){
							lbList.clear();
							refresh = false;
						}
						if (lb != null) {
							lbList.addAll(lb);
						}
						updateUI();
						// More than 19 means a full page of 20. Example: 20 rows turns load-more
						// on; 13 rows marks the last page and turns it off.
						if (lb != null && lb.size() > 19) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					}else{
						// onLoadMore raised pageNum before sending, so a failure lowers it again.
						// Example: pageNum 3 fails and becomes 2, and the next load-more asks for
						// page 3 again. A refresh is skipped here because it had already set
						// pageNum to 1.
						if(!refresh && pageNum > 1){
							pageNum--;
						}
						refresh = false;
						// With arg2 4, server text in Chinese replaces the empty-state text rather
						// than appearing as a toast.
						if (msg.arg2 == 4) {
							if(ProjectUtil.isContainChinese(msg.obj.toString())){
								tvText.setText(msg.obj.toString());
							}else{
								ProjectUtil.showTextToast(getActivity(), "数据请求失败");
							}
						} else {
							Logger.i("lzrtest", "苦逼——月：" + msg.obj.toString());
						}
					}
					// Decided from the whole list, so after a failure on a later page the rows
					// already loaded stay on screen.
					if(lbList != null && lbList.size() > 0){
						layoutNull.setVisibility(View.GONE);
						fraBottom.setVisibility(View.VISIBLE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
						fraBottom.setVisibility(View.GONE);
					}
					break;
				// Fails without a message, but pageNum and refresh are restored the same way as
				// for other failures.
				case 600:
					if(!refresh && pageNum > 1){
						pageNum--;
					}
					refresh = false;
					if(lbList != null && lbList.size() > 0){
						layoutNull.setVisibility(View.GONE);
						fraBottom.setVisibility(View.VISIBLE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
						fraBottom.setVisibility(View.GONE);
					}
					break;
				case 700:
					if(!refresh && pageNum > 1){
						pageNum--;
					}
					refresh = false;
					ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
					if(lbList != null && lbList.size() > 0){
						layoutNull.setVisibility(View.GONE);
						fraBottom.setVisibility(View.VISIBLE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
						fraBottom.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	};
	
	// Reads lbList directly, so any change to that list needs notifyDataSetChanged. Item ids are
	// just positions.
	class Adapter extends BaseAdapter{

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
			
			HolderView convertViews = null;
			// New rows are inflated once and their child views cached in a HolderView tag;
			// recycled rows reuse that tag.
			if(convertView == null){
				convertViews = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_daren_list, null);
				convertViews.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
				convertViews.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertViews.imgMark = (ImageView) convertView.findViewById(R.id.img_mark);
				convertViews.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				convertViews.imgRank = (ImageView) convertView.findViewById(R.id.img_rank);
				convertViews.llNice = (LinearLayout) convertView.findViewById(R.id.ll_nice);
				convertViews.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
				convertViews.tvNice = (TextView) convertView.findViewById(R.id.tv_nice);
				convertViews.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
				convertViews.llShowComment = (LinearLayout) convertView.findViewById(R.id.ll_show_comment);
				convertViews.llReplyfc = (LinearLayout) convertView.findViewById(R.id.ll_replyfc);
				convertViews.llReplysc = (LinearLayout) convertView.findViewById(R.id.ll_replysc);
				convertViews.tvNameComment1 = (TextView) convertView.findViewById(R.id.tv_name_comment1);
				convertViews.tvNameComment2 = (TextView) convertView.findViewById(R.id.tv_name_comment2);
				convertViews.tvContentComment1 = (TextView) convertView.findViewById(R.id.tv_content_comment1);
				convertViews.tvContentComment2 = (TextView) convertView.findViewById(R.id.tv_content_comment2);
				convertViews.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				
				convertView.setTag(convertViews);
			}else{
				convertViews = (HolderView) convertView.getTag();
			}
			if(lbList.get(position).servant != null){
				ServantBean servant = lbList.get(position).servant;
				imageLoader.displayImage("http://www.app-host.example/image_show?url="+servant.headPhoto, convertViews.imgPhoto, options);
				if(servant.nickname != null && servant.nickname.length()>0){
					convertViews.tvName.setText(servant.nickname.trim());
				}else{
					convertViews.tvName.setText("匿名");
				}
			}else{
				// With no servant a null URI is passed, so the options show the ic_tx image.
				imageLoader.displayImage(null, convertViews.imgPhoto, options);
				convertViews.tvName.setText("匿名");
			}
			// billValue is shown with an "h" after it.
			convertViews.tvNum.setText(String.valueOf(String.valueOf(lbList.get(position).billValue))+"h");
			convertViews.tvDate.setText(lbList.get(position).createDate);
			int rank = lbList.get(position).sequenze;
			// Ranks 1 to 3 get a medal and the mark. Any other rank, including 0, hides both with
			// INVISIBLE, so the row layout keeps its space.
			if(rank > 0 && rank < 4){
				convertViews.imgRank.setVisibility(View.VISIBLE);
				convertViews.imgMark.setVisibility(View.VISIBLE);
				if(rank == 1){
					convertViews.imgRank.setImageResource(R.drawable.new_no1_icon);
				}else if(rank == 2){
					convertViews.imgRank.setImageResource(R.drawable.new_no2_icon);
				}else if(rank == 3){
					convertViews.imgRank.setImageResource(R.drawable.new_no3_icon);
				}
			}else{
				convertViews.imgRank.setVisibility(View.INVISIBLE);
				convertViews.imgMark.setVisibility(View.INVISIBLE);
			}
			convertViews.tvNice.setText(String.valueOf(lbList.get(position).hit));
			convertViews.tvComment.setText(String.valueOf(lbList.get(position).reply));
			
			// All reply views are reset on every bind, because a recycled row may still show
			// replies from its earlier item.
			convertViews.llShowComment.setVisibility(View.GONE);
			convertViews.llReplyfc.setVisibility(View.GONE);
			convertViews.llReplysc.setVisibility(View.GONE);
			LeaderboardBean data = lbList.get(position);
			if(data.replyfc != null){
				ReplyBean reply = data.replyfc;
				convertViews.llShowComment.setVisibility(View.VISIBLE);
				convertViews.llReplyfc.setVisibility(View.VISIBLE);
				if(reply.author != null && reply.author.length()>0){
					convertViews.tvNameComment1.setText(reply.author.trim());
				}else{
					convertViews.tvNameComment1.setText("匿名");
				}
				// When a reply is present its content must be non-null, because it is trimmed
				// without a check.
				convertViews.tvContentComment1.setText(reply.content.trim());
			}
			if(data.replysc != null){
				ReplyBean reply = data.replysc;
				convertViews.llShowComment.setVisibility(View.VISIBLE);
				convertViews.llReplysc.setVisibility(View.VISIBLE);
				if(reply.author != null && reply.author.length()>0){
					convertViews.tvNameComment2.setText(reply.author.trim());
				}else{
					convertViews.tvNameComment2.setText("匿名");
				}
				convertViews.tvContentComment2.setText(reply.content.trim());
			}
			
			// Listeners are recreated on each bind and read the position from this tag, so a
			// recycled row acts on its current item.
			HolderTag tag = new HolderTag(position);
			convertViews.llNice.setTag(tag);
			convertViews.llComment.setTag(tag);
			
			convertViews.llNice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					// Recorded before the request so niceHandler knows which row to update when
					// the reply returns.
					itemIndex = tag.position;
					nice(lbList.get(tag.position).id);
				}
			});
			convertViews.llComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HolderTag tag = (HolderTag) v.getTag();
					// The comment button opens the detail screen with isEdit true; a plain row
					// click passes false.
					intent.putExtra("type", Act_DeranDetail.KUBI_YEAR);
					intent.putExtra("item", lbList.get(tag.position));
					intent.putExtra("isEdit", true);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Bumps the like count both on screen and in the model. Example: position 7 with first
		 * visible position 5 gives offset 3 and updates child 3; when the row is off screen
		 * getChildAt returns null and only the model changes.
		 */
		public void updateView(int position){
			int visiblePosition = listView.getFirstVisiblePosition();
			// +1 skips the list header view
			int offset = position - visiblePosition + 1;
			if(offset >= 0){
				View convertView = listView.getChildAt(offset);
				if(convertView != null){
					HolderView convertViews = (HolderView) convertView.getTag();
					convertViews.tvNice = (TextView) convertView.findViewById(R.id.tv_nice);
					// Parses the text getView set from hit, so the text must hold only an integer.
					int smsNum = Integer.valueOf(convertViews.tvNice.getText().toString().trim());
					convertViews.tvNice.setText(String.valueOf(smsNum+1));
				}
			}
			// The model is updated even when the row is off screen, so it shows the new count when
			// it is bound again.
			lbList.get(position).hit++;
		}
	}
	
	private static class HolderView{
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
	
	// Shared by every row: ic_tx for an empty URI or a failed load, memory and disk caching, and a
	// rounded displayer with radius 90.
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_tx)
				.showImageOnFail(R.drawable.ic_tx)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	// Carries a row position from getView to that row's like and comment listeners.
	class HolderTag {
		int position;
		
		public HolderTag(int position) {
			this.position = position;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			String content = null;
			String sequenze = null;
			String billValue = null;
			String memo = null;
			// Built from the current text of tvPer and tvRank, which updateUI fills. Before any
			// reply they still hold whatever the layout set.
			content = "本年度我比"+tvPer.getText().toString().trim()+"的人更苦逼地工作，在苦逼达人中排名第"+tvRank.getText().toString().trim()+"名!";
			// Without the user's own entry, every share parameter is sent as an empty string.
			if(myLeaderboard != null){
				sequenze = String.valueOf(myLeaderboard.sequenze);
				billValue = myLeaderboard.billValue;
				memo = myLeaderboard.memo;
			}else{
				sequenze = "";
				billValue = "";
				memo = "";
			}
			ShareDialog dialog=new ShareDialog(getActivity());
			// Only memo goes through ProjectUtil.encodeParam; sequenze and billValue are appended
			// as they are.
			dialog.setUrl("http://www.app-host.example/share/leaderboard/kubition.jhtml?sequenze=" + sequenze
					+ "&memo=" + ProjectUtil.encodeParam(memo) + "&billValue=" + billValue);
			dialog.setTitle(" ");
			dialog.setShareTitle(" ");
			dialog.setShareText(content);
			dialog.setImgResId(0);
			dialog.show();
			
			break;
		}
	}
	// True while a refresh is waiting for its reply. It blocks a second refresh and tells
	// loadDataHandler to clear the old rows first.
	private boolean refresh = false;
	// Page numbers start at 1 and hold the last page requested.
	private int pageNum = 1;
	// The same 20 as the full-page test (size > 19) in loadDataHandler.
	private int pageSize = 20;

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = df.format(date);
		listView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh that is still waiting makes a new pull a no-op, but onLoad still runs
				// so the spinner stops.
				if (!refresh) {
					refresh = true;
					loadData(1, pageSize);
					// The rows do not change yet; the new data arrives later through
					// loadDataHandler.
					adapter.notifyDataSetChanged();
					// Set after the request, which already used the literal 1.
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
				// Pre-increment: with pageNum 1 this asks for page 2. loadDataHandler lowers it
				// again if the request fails.
				loadData(++pageNum, pageSize);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is looked up through the list's own adapter rather than adapter, so the
		// position is resolved the way the list counts its rows.
		LeaderboardBean data = (LeaderboardBean) parent.getAdapter().getItem(position);
		intent.putExtra("type", Act_DeranDetail.KUBI_YEAR);
		intent.putExtra("item", data);
		intent.putExtra("isEdit", false);
		startActivity(intent);
	}
	
	// Fills the bottom bar from myLeaderboard, or shows the no-rank text when it is null, then
	// redraws the rows.
	private void updateUI(){
		if(myLeaderboard != null){
			llBottom.setVisibility(View.VISIBLE);
			tvNoRank.setVisibility(View.GONE);
			tvRank.setText(String.valueOf(myLeaderboard.sequenze));
			tvPer.setText(myLeaderboard.memo);
		}else{
			llBottom.setVisibility(View.GONE);
			tvNoRank.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 重新登陆dialog
	 */
	private void reLoginDialog(String hit) {
		final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);
		TextView tvContext=(TextView) view.findViewById(R.id.tv_content);
		tvContext.setText(hit);
		Button btnCacel = (Button)view.findViewById(R.id.cancel);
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
				// apply() saves the flag in the background, so the write does not block before the
				// login screen opens.
				getActivity().getSharedPreferences("spfconfig", 0).edit()
						.putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		});
		// Touches outside the dialog do not close it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		// The dialog is 90% of the screen width; for example, a 1080 px screen gives 972 px.
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
}
