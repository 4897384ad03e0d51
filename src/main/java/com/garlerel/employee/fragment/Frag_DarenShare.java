/*
 * Shows a paged leaderboard list with the user's own rank bar and a share button, loading each
 * page through a network task whose status messages arrive at loadDataHandler. onCreateView builds
 * the views and asks for page 1; onRefresh and onLoadMore ask for page 1 or the next page after a
 * 500 ms delay, and the handler parses the reply, appends rows to lbList and lets the inner
 * Adapter render them. The fields pageNum, refresh, isFirst and isFirstPage are shared between the
 * request methods and the handler, which moves pageNum back when a later page fails. Tapping a
 * row's like area calls nice, whose handler raises that row's count through Adapter.updateView;
 * tapping a row or its comment area opens the detail activity.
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

@SuppressLint({"ValidFragment", "UseSparseArrays" })
public class Frag_DarenShare extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	// tvRank and tvPer show the user's own rank and memo in the bottom bar, tvNoRank takes that
	// bar's place when no own entry came back, and tvText holds the empty-state message.
	private TextView tvPer,tvRank, tvNoRank, tvText;	
	private Button btnShare;
	// llBottom is visible only when an own entry exists; layoutNull and fraBottom are swapped by
	// the handler depending on whether lbList has rows.
	private LinearLayout llBottom, layoutNull;
	private FrameLayout fraBottom;
	
	private XListView listView;
	private Adapter adapter;
	private Handler mHandler;
	
	private LoadDataDialog loadDialog;
	private Gson gson;	
	// Set only from the first successful response, because isFirstPage is cleared after it, so
	// later refreshes keep the same own entry.
	private LeaderboardBean myLeaderboard = null;
	// Backing list for the adapter; each page is appended, and the list is cleared only when a
	// refreshed response arrives.
	private ArrayList<LeaderboardBean> lbList = new ArrayList<LeaderboardBean>();
	// One Intent shared by the row click and the comment click, so both must set every extra they
	// rely on.
	private Intent intent;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	// Page last requested; raised before a load-more request and lowered again by the handler when
	// that request fails.
	private int pageNum = 1;
	private int pageSize = 20;
	// Index in lbList of the row whose like was last tapped; -1 means none, and niceHandler then
	// skips the view update.
	private int itemIndex = -1;
	// isFirst lets the loading dialog show only once per created view; isFirstPage lets only the
	// first successful response set myLeaderboard.
	private boolean isFirst;
	private boolean isFirstPage;
	// True while a page-1 refresh is pending; read by the handler to decide between replacing and
	// appending rows.
	private boolean refresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reset on each view creation, so a recreated view shows the loading dialog again and
		// rereads the own entry.
		isFirst = true;
		loadDialog = new LoadDataDialog(getActivity());
		View view = inflater.inflate(R.layout.frag_daren_list, container, false);
		intent = new Intent(getActivity(), Act_DeranDetail.class);
		
		isFirstPage = true;
		gson = new Gson();
		initView(view);
		// Runs after initView because the response handler touches the list, adapter and
		// empty-state views.
		loadData(pageNum, pageSize);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			String text = "真的很不错的兼职平台，我只分享，我所喜欢。";
			ShareDialog dialog = new ShareDialog(getActivity());
			// Empty defaults keep the share link buildable when no own entry was loaded.
			String sequenze = "";
			String billValue = "";
			String memo = "";
			if (null != myLeaderboard) {					
					sequenze = String.valueOf(myLeaderboard.sequenze);
					billValue = myLeaderboard.billValue;
					memo = myLeaderboard.memo;
				}
			// memo and billValue go through encodeParam because they are free text placed in query
			// parameters; sequenze is a number and is appended as is.
			dialog.setUrl("http://www.parttime.example/share/leaderboard/share.jhtml?sequenze="
					+ sequenze + "&memo=" + ProjectUtil.encodeParam(memo) + "&billValue=" + ProjectUtil.encodeParam(billValue));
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
		// Going through parent.getAdapter() lets the list's header offset be handled, so the
		// position maps to the right entry.
		LeaderboardBean lb = (LeaderboardBean) parent.getAdapter().getItem(position);
		// The same Intent instance is reused, so every extra is set again on each click. Type 3
		// opens the detail read-only, and the comment button opens it with isEdit true.
		intent.putExtra("type", Act_DeranDetail.SHARE);
		intent.putExtra("item", lb);
		intent.putExtra("isEdit", false);
		startActivity(intent);
	}
	
	private void initView(View view){
		tvPer = (TextView) view.findViewById(R.id.tv_per);
		tvRank = (TextView) view.findViewById(R.id.tv_rank);
		
		btnShare = (Button) view.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		
		llBottom = (LinearLayout) view.findViewById(R.id.bottom);
		// Bottom bar, no-rank text and bottom frame start hidden; updateUI and loadDataHandler
		// show them once a response decides which apply.
		llBottom.setVisibility(View.GONE);
		tvNoRank = (TextView) view.findViewById(R.id.tv_no_rank);
		tvNoRank.setVisibility(View.GONE);
		fraBottom = (FrameLayout) view.findViewById(R.id.fra_bottom);
		fraBottom.setVisibility(View.GONE);
		
		listView = (XListView) view.findViewById(R.id.list);
		// Load-more stays off until a response returns a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
		adapter = new Adapter();
		listView.setAdapter(adapter);
        // Created on the UI thread, so the delayed refresh and load-more runnables also run there.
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
	    Date date = new Date(System.currentTimeMillis());
	      
	    String time = format.format(date);
	    listView.setRefreshTime(time);
    }
	
	@Override
	public void onRefresh() {
	    mHandler.postDelayed(new Runnable() {
	         @Override
	         public void run() {
	        	 // The flag stops overlapping refreshes and stays set until the response arrives;
	        	 // a successful one clears the list, so the old rows remain visible until new data
	        	 // replaces them.
	        	 if (!refresh) {
	        		 refresh = true;
	        		 loadData(1, pageSize);
		             adapter.notifyDataSetChanged();
		             pageNum = 1;
				}
	        	 // Runs even when a refresh is already pending, so the pull indicator always
	        	 // stops.
	        	 onLoad();
	        }

	    }, 500);

	}
	
	@Override
	public void onLoadMore() {
	    mHandler.postDelayed(new Runnable() {
	          @Override
	          public void run() {
		          // Pre-increment: with pageNum 1 this requests page 2, and the handler lowers it
		          // back to 1 if that page fails while no refresh is pending.
		          loadData(++pageNum, pageSize);
		          adapter.notifyDataSetChanged();
		          onLoad();
	          }
	     }, 500);
	}
	
	/**
	 * 刷新界面
	 */
	private void updateUI(){
		// The own-rank bar needs the entry from the first response; without one, the no-rank text
		// shows instead.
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
	
	// Renders lbList rows; the like and comment areas of each row carry a HolderTag with the row's
	// lbList index so their click handlers find the entry.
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
		public View getView(int position, View convertView, final ViewGroup parent) {
			HolderView holder;
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if(convertView == null){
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
			}else{
				holder = (HolderView) convertView.getTag();
			}
			// With no servant, the loader gets a null URI and shows the ic_tx image set by
			// showImageForEmptyUri, and the name falls back to the default text.
			if (lbList.get(position).servant != null) {
				ServantBean sb = lbList.get(position).servant;
				
				imageLoader.displayImage("http://www.parttime.example/image_show?url=" + sb.headPhoto, holder.imgPhoto, options);
				
				if (sb.nickname != null && sb.nickname.length() > 0) {
					holder.tvName.setText(sb.nickname.trim());
				} else {
					holder.tvName.setText("匿名");
				}
			} else {
				imageLoader.displayImage(null, holder.imgPhoto, options);
				holder.tvName.setText("匿名");
			}
			holder.tvNum.setText(String.valueOf(lbList.get(position).billValue));
			holder.tvDate.setText(lbList.get(position).createDate);
			
			int rank = lbList.get(position).sequenze;
			// Only ranks 1 to 3 get a medal icon and mark; INVISIBLE keeps their space in the
			// layout for the other rows.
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
			// Reply views are hidden first because a recycled row may still show another entry's
			// replies; each non-null reply then reveals its own block and the shared container.
			holder.llShowComment.setVisibility(View.GONE);
			holder.llReplyfc.setVisibility(View.GONE);
			holder.llReplysc.setVisibility(View.GONE);
			
			if (lbList.get(position).replyfc != null) {
				ReplyBean rf = lbList.get(position).replyfc;
				holder.llShowComment.setVisibility(View.VISIBLE);
				holder.llReplyfc.setVisibility(View.VISIBLE);
				if (rf.author != null && rf.author.length() > 0) {
					holder.tvNameComment1.setText(rf.author.trim());
				} else {
					holder.tvNameComment1.setText("匿名");
				}
				holder.tvContentComment1.setText(rf.content.trim());
			}
			
			if (lbList.get(position).replysc != null) {
				ReplyBean rs = lbList.get(position).replysc;
				holder.llShowComment.setVisibility(View.VISIBLE);
				holder.llReplysc.setVisibility(View.VISIBLE);
				if (rs.author != null && rs.author.length() > 0) {
					holder.tvNameComment2.setText(rs.author.trim());
				} else {
					holder.tvNameComment2.setText("匿名");
				}
				holder.tvContentComment2.setText(rs.content.trim());
			}
			
			// Tags and listeners are set on every bind, so a recycled view always points at its
			// current index.
			holder.llNice.setTag(new HolderTag(position));
			holder.llComment.setTag(new HolderTag(position));
			holder.llNice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HolderTag ht = (HolderTag) v.getTag();
					// Saved for niceHandler, whose reply carries no row index.
					itemIndex = ht.position;
					nice(lbList.get(ht.position).id);
				}
			});
			holder.llComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HolderTag ht = (HolderTag) v.getTag();
					// Same target as a row tap, but isEdit true opens the detail ready for a
					// comment.
					intent.putExtra("type", Act_DeranDetail.SHARE);
					intent.putExtra("item", lbList.get(ht.position));
					intent.putExtra("isEdit", true);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		/**
		 * Raises hit in lbList first, so a row bound later shows the new count; then, if the row
		 * is attached, its shown number is raised too. Example: itemIndex 5 with first visible
		 * position 3 maps to child 5 - 3 + 1 = 3.
		 */
		public void updateView(int itemIndex){
	        //得到第一个可见item的位置  
	        int visiblePosition = listView.getFirstVisiblePosition();  
	        lbList.get(itemIndex).hit++;
	        // The row is updated in place only if its view is on screen; +1 counts the list header.
	        // Other rows get the new count from lbList when they are bound again.
	        if(itemIndex + 1 >= visiblePosition){  
	            //得到要更新的item的view  
	            View view = listView.getChildAt(itemIndex - visiblePosition	+ 1);  
	            // getChildAt gives null for an index past the attached children, that is a row
	            // below the screen, which then just waits for its next bind.
	            if (view != null) {
	            HolderView holder = (HolderView) view.getTag();
	            holder.tvNice = (TextView) view.findViewById(R.id.tv_nice);
	            // Adds one to the number currently shown instead of reading hit, which was already
	            // raised above.
	            int niceNum = Integer.valueOf(holder.tvNice.getText().toString().trim());
	            holder.tvNice.setText(String.valueOf(niceNum + 1));
	            }
	        }  
	    }
		
	}
	
	// Caches a row's child views so a recycled row skips the findViewById lookups.
	private static class HolderView{
		ImageView imgPhoto, imgMark, imgRank;
		LinearLayout llNice, llComment, llShowComment, llReplyfc, llReplysc;
		TextView tvName, tvDate, tvNum, tvNice, tvComment,
				tvNameComment1, tvNameComment2, tvContentComment1, tvContentComment2;
	}
	
	// Carries a row's lbList index on a clickable view's tag.
	class HolderTag{
		int position;
		public HolderTag(int position){
			this.position = position;
		}
	}
	
	/**
	 * 查询数据
	 */
	private void loadData(int pageNumber,int pageSize){
		// Any failure while building or queuing the task is logged and ends a pending refresh. No
		// response is delivered then, so the list keeps its current state.
		try {
			// The task made by the factory for type 114 reports to loadDataHandler; this method
			// only queues it, and the list changes only in the handler.
			HttpTask getDarenShareTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(114, loadDataHandler);
			getDarenShareTask.addParam("pageNumber", String.valueOf(pageNumber));
			getDarenShareTask.addParam("pageSize", String.valueOf(pageSize));
			getDarenShareTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(getDarenShareTask);
		} catch (Exception e) {
			e.printStackTrace();
			refresh = false;
		}
	}
	
	// Queues a like for one entry id; the count changes only when niceHandler gets a success
	// reply. A failure to queue is only logged and itemIndex stays set.
	private void nice(long id) {
		try {
			HttpTask niceTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(29, niceHandler);
			niceTask.addParam("leaderboardId", String.valueOf(id));
			niceTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(niceTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Handles status messages of list requests: arg1 gives the phase (100, 500, 600 or 700) and,
	// in phase 500, arg2 gives the result kind.
	UiHandler loadDataHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			// Returns early when the fragment is detached or its activity is finishing, since the
			// later steps need getActivity() and the views.
			if (null == getActivity()) {
				return;
			}
			if (getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "分享信息： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2
					+ "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			case 100:
				// 首次请求时显示加载框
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
					String result = msg.obj.toString();
					String leaderboard = "";
					String leaderboards = "";
					// If parsing fails both strings stay empty; Gson returns null for empty input,
					// so no own entry is set and no rows are added.
					try {
						JSONObject jb = new JSONObject(result);
						leaderboard = jb.getString("leaderboard");
						leaderboards = jb.getString("leaderboards");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only the first successful response sets myLeaderboard; a later refresh
					// leaves the earlier own entry in place.
					if (isFirstPage) {
						myLeaderboard = gson.fromJson(leaderboard, LeaderboardBean.class);
						isFirstPage = false;
					}
					ArrayList<LeaderboardBean> lb = gson.fromJson(leaderboards, new TypeToken<ArrayList<LeaderboardBean>>(){}.getType());
					// A refresh reply replaces the list; any other reply appends its page.
					if (refresh) {						
						lbList.clear();
						refresh = false;
					}
					if (lb != null) {
						lbList.addAll(lb);
					}
					
					updateUI();
					// Load-more is enabled only for a page of 20 or more rows; a page of 12 rows,
					// for example, turns it off.
					if (lb != null && lb.size() > 19) {
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
				}else if(msg.arg2 == 3){
					// Server text containing Chinese is shown as is; any other text is replaced by
					// the generic failure message.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				}else if(msg.arg2 == 4){
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						tvText.setText(msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				}else if(msg.arg2 == 5){
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					}else{
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				}else if(msg.arg2 == 4){
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						tvText.setText(msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				}else{
					ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					Logger.i("lzrtest", "达人——分享：" + msg.obj.toString());
				}
				// A failed load-more moves pageNum back so the next pull asks for the same page
				// again; a failure on page 3 returns pageNum to 2. A pending refresh has already
				// set it to 1, so it is left alone.
				if (msg.arg2 != 1 && !refresh && pageNum > 1) {
					pageNum--;
				}
				refresh = false;
				// Empty state follows lbList after every reply: no rows shows the empty layout and
				// hides the bottom frame.
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				}else{
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				break;
			// Phases 600 and 700 undo the pending state as a failed 500 reply does, leaving lbList
			// untouched; 700 also shows the task error text.
			case 600:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				}else{
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				if (!refresh && pageNum > 1) {
					pageNum--;
				}
				refresh = false;
				break;
			case 700:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (lbList != null && lbList.size() > 0) {
					layoutNull.setVisibility(View.GONE);
					fraBottom.setVisibility(View.VISIBLE);
				}else{
					layoutNull.setVisibility(View.VISIBLE);
					fraBottom.setVisibility(View.GONE);
				}
				if (!refresh && pageNum > 1) {
					pageNum--;
				}
				refresh = false;
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			default:
				break;
			}

		}
	};
	
	// Handles like replies; only phase 500 with arg2 1 changes the screen, by raising the row
	// stored in itemIndex.
	UiHandler niceHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			if (getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "达人——分享： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2
					+ "---\n" + msg.obj.toString());
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					if (itemIndex != -1) {						
						adapter.updateView(itemIndex);
					}
				}else if(msg.arg2 == 3){
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				}else if(msg.arg2 == 4){
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(getActivity(), msg.obj.toString());
					}else{
						ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					}
				}else if(msg.arg2 == 5){
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					}else{
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				}else{
					ProjectUtil.showTextToast(getActivity(), "数据请求失败");
					Logger.i("lzrtest", "达人——分享：" + msg.obj.toString());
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
	
	// Shared by every row: empty or failed URIs fall back to ic_tx, bitmaps are cached in memory
	// and on disk, and corners are rounded with radius 90.
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_tx)
		.showImageOnFail(R.drawable.ic_tx)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(90))//显示圆角
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	
	/**
	 * 重新登录提示框
	 * @param cause 失败原因
	 */
	private void reLoginDialog(String cause) {
		// Builds a two-button dialog; confirming clears the islogin flag, exits through
		// ProjectApplaction, finishes the activity and opens the login screen, while cancel only
		// closes it.
		final Dialog alertDialog = new Dialog(getActivity(),R.style.dialog4style);
		View mang = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);
		TextView tvContext = (TextView) mang.findViewById(R.id.tv_content);
		tvContext.setText(cause);

		Button btnCacel = (Button) mang.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		mang.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) mang.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Written before the activity finishes; apply() updates the in-memory preferences
				// at once and saves them in the background.
				getActivity().getSharedPreferences("spfconfig", 0).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				getActivity().finish();
				Intent intent = new Intent(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		});
		// Touches outside the dialog do not dismiss it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(mang);
		Window dialogWindow = alertDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dialog width is 90 % of the screen width, for example 972 px on a 1080 px screen.
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a still-showing loading dialog so it is not left attached to a destroyed
		// fragment's activity.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

}
