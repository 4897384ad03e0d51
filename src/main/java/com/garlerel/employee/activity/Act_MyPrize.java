/*
 * Shows the signed-in user's prizes in a pull-to-refresh list that loads page by page through
 * network task 6004. Responses arrive in uiHandler, which parses the "prizeExpends" JSON array
 * with Gson into dataList. The adapter reads that same list, so each change is followed by
 * notifyDataSetChanged. The refresh flag, set before a request, decides whether the next
 * successful page replaces the rows or is appended to them. Row buttons either send claim task
 * 6005, whose result goes to getHandler and reloads the list on success, or open the gift screen;
 * tapping a row opens the prize detail.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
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
import com.garlerel.employee.bean.MyPrizeBean;
import com.garlerel.employee.bean.Prize;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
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
 * Acts as its own XListView pull listener and row click listener; both are registered in onCreate.
 */
public class Act_MyPrize extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private XListView lv_prize;
	private LinearLayout layoutNull;
	private MyPrizeAdapter myPrizeAdapter;
	/**
	 * When true, the next successful list response clears dataList before adding rows, and the
	 * flag is reset to false there.
	 */
	private boolean refresh=false;
	/**
	 * One-based page index, sent to the server as a string.
	 */
	private int pageNumber=1;
	/**
	 * Rows requested per page; onLoadMore also uses it to work out the next page from the rows
	 * already held.
	 */
	private int pageSize=20;
	/**
	 * The adapter is given this exact list object, so the response handler and the adapter share
	 * one list.
	 */
	private ArrayList<MyPrizeBean> dataList=new ArrayList<MyPrizeBean>();
	/**
	 * Main-thread handler used only to delay the pull actions by 500 ms.
	 */
	private Handler mHandler;
	private LoadDataDialog loadDialog;
	private DisplayImageOptions options; 
	private ImageLoader imageLoader =ImageLoader.getInstance();
	private boolean isFirst;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_score_detail);
		loadDialog=new LoadDataDialog(Act_MyPrize.this);
		isFirst=true;
		// Row images get rounded corners of radius 10 and are cached in memory and on disk. The
		// ic_qy image is shown when the URI is empty or the load fails.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_qy)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_qy)   
		.cacheInMemory(true)  //是否緩存都內存中
		.cacheOnDisc(true) //是否緩存到sd卡上
		.displayer(new RoundedBitmapDisplayer(10))   //是否设置为圆角，弧度为多少
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  //设置图片的显示比例
		.build(); 
		mHandler=new Handler();
		initTitle("我的奖品");
		layoutNull=(LinearLayout) findViewById(R.id.layout_null);
		// Passes dataList itself, not a copy, so rows added by the response handler show after
		// notifyDataSetChanged.
		myPrizeAdapter=new MyPrizeAdapter(dataList);
		lv_prize=(XListView) findViewById(R.id.lv_score);
		lv_prize.setAdapter(myPrizeAdapter);
		lv_prize.setXListViewListener(this);
		lv_prize.setOnItemClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen. The list restarts from the first page, which
		// replaces the rows once it arrives.
		refresh=true;
		pageNumber=1;
		GetMyPrize();
	}
	private void GetMyPrize(){
		try {
			// 6004: 我的奖品列表
			HttpTask httpTask=(HttpTask) TaskFactory.getInstance(this).produceNetTask(6004, uiHandler);
			httpTask.addParam("pageNumber", pageNumber+"");
			httpTask.addParam("pageSize", pageSize+"");
			httpTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
			// Reads the row through the adapter the list view reports, so the clicked position is
			// looked up against that adapter.
			MyPrizeBean myPrizeBean=(MyPrizeBean) ((Adapter)parent.getAdapter()).getItem(position);
			int prizeId=myPrizeBean.prize.id;
			Intent intent = new Intent(this,Act_PrizeDetail.class);
			// The detail screen receives the prize id as a String extra together with the prize
			// name.
			intent.putExtra("prizeId", prizeId+"");
			intent.putExtra("name", myPrizeBean.prize.name);
			startActivity(intent);
	}
	/**
	 * Takes the MyPrizeBean id of a row and sends it under the key "prizeExpendId".
	 */
	public void GetPrize(int prizeExpandId){
		try {
			// 6005: 申请领取奖品
			HttpTask httpTask=(HttpTask) TaskFactory.getInstance(this).produceNetTask(6005, getHandler);
			httpTask.addParam("prizeExpendId",prizeExpandId+"");
			httpTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//listview的刷新事件
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Every pull requests the first page again. The indicators are stopped right away.
				refresh=true;
				pageNumber=1;
				GetMyPrize();
				// Called right after queuing, so the pull indicators stop before the response
				// arrives; the loading dialog covers the wait.
				onLoad();
			}
		}, 500);
	}
  //listview的加载更多事件
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number follows the rows already shown, so a failed request asks for the
				// same page again. refresh is cleared, so the new page is appended to the existing rows.
				refresh=false;
				// Integer division gives the next page: 40 rows gives 40/20+1 = 3, and an empty
				// list gives 1.
				pageNumber=dataList.size()/pageSize+1;
				GetMyPrize();
				myPrizeAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}
	/**
	 * Stops both pull indicators and stamps the header with the current time as yyyy-MM-dd
	 * HH:mm:ss.
	 */
	public void onLoad() {
		lv_prize.stopRefresh();
		lv_prize.stopLoadMore();
		SimpleDateFormat  sdf=new SimpleDateFormat  ("yyyy-MM-dd HH:mm:ss");
		Date date  =new Date(System.currentTimeMillis());   
		String time  =sdf.format(date);
		lv_prize.setRefreshTime(time);
	}
	/**
	 * msg.arg1 is the request phase: 100 start, 500 returned, 600, and 700 error. On 500, msg.arg2
	 * is the result: 1 success, 3 or 4 a server message, 5 login expired.
	 */
	UiHandler uiHandler=new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Messages are ignored once the activity is finishing, so no dialog or view is touched
			// after that.
			if (Act_MyPrize.this != null && !Act_MyPrize.this.isFinishing()) {
				switch (msg.arg1) {
				case 100: // 请求开始
					if(loadDialog!=null&&!loadDialog.isShowing()){
						loadDialog.show();
					}
					break;
				case 500: // 请求返回
					if(loadDialog!=null&&loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if (msg.arg2 == 1) {
						String result=msg.obj.toString();
						String prizeExpandsString="";
						try {
							JSONObject data=new JSONObject(result);
							// If the text is not a JSON object or lacks the key, the exception is
							// printed and the string stays empty. The block below is then skipped,
							// leaving the rows and the refresh flag as they were.
							prizeExpandsString=data.getString("prizeExpends");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(!"".equals(prizeExpandsString)){
							// The clear happens only after a successful parse, so a failed refresh
							// keeps the old rows on screen.
							if(refresh){
								dataList.clear();
								refresh=false;
							}
							Gson gson=new Gson();
							// The anonymous TypeToken subclass keeps the generic element type, so
							// Gson builds MyPrizeBean objects rather than maps.
							ArrayList<MyPrizeBean> myPrizeBean=gson.fromJson(prizeExpandsString, new TypeToken<ArrayList<MyPrizeBean>>() {}.getType());
							if (myPrizeBean != null) {
								dataList.addAll(myPrizeBean);
							}
							myPrizeAdapter.notifyDataSetChanged();
							// Load-more is enabled only when a full page came back: 20 rows
							// enables it, while 7 rows or a null list disables it.
							if (myPrizeBean != null
									&& myPrizeBean.size() > 19) {
								lv_prize.setPullLoadEnable(true);
							} else {
								lv_prize.setPullLoadEnable(false);
							}
						}
					}else if (msg.arg2 == 3) {
						// Server text is shown only if it contains Chinese characters; anything
						// else is replaced by the generic failure message.
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(Act_MyPrize.this,
									msg.obj.toString());
						}else{
							ProjectUtil.showTextToast(Act_MyPrize.this,
									"数据请求失败");
						}
					} else if(msg.arg2 == 4){
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(Act_MyPrize.this,
									msg.obj.toString());
						}else{
							ProjectUtil.showTextToast(Act_MyPrize.this,
									"数据请求失败");
						}
					} else if(msg.arg2 == 5){ // 登录失效
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							reLoginDialog(msg.obj.toString());
						}else{
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					}else {
						ProjectUtil.showTextToast(Act_MyPrize.this, "数据请求失败");
						Logger.i("apptest", "获取个人信息：" + msg.obj.toString());
					}
					// After every returned response the empty-state layout is recomputed from
					// dataList, whatever the result code.
					if(dataList!=null&&dataList.size()>0){
						layoutNull.setVisibility(View.GONE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
					}
					break;
				// Phase 600 only closes the dialog and updates the empty state, with no message to
				// the user.
				case 600:
					if(loadDialog!=null&&loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if(dataList!=null&&dataList.size()>0){
						layoutNull.setVisibility(View.GONE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
					}
					break;
				// Phase 700 also shows the taskerror string resource after updating the empty
				// state.
				case 700: // 请求出错
					if(loadDialog!=null&&loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if(dataList!=null&&dataList.size()>0){
						layoutNull.setVisibility(View.GONE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
					}
					ProjectUtil.showTextToast(Act_MyPrize.this, R.string.taskerror);
					break;
				default:
					if(dataList!=null&&dataList.size()>0){
						layoutNull.setVisibility(View.GONE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
	};
	/**
	 * Uses the same phase and result codes as uiHandler for claim requests; only the success
	 * branch differs.
	 */
	UiHandler getHandler=new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (Act_MyPrize.this != null && !Act_MyPrize.this.isFinishing()) {
				switch (msg.arg1) {
				case 100: // 请求开始
					if(loadDialog!=null&&!loadDialog.isShowing()){
						loadDialog.show();
					}
					break;
				case 500: // 请求返回
					if(loadDialog!=null&&loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if (msg.arg2 == 1) {
						ProjectUtil.showTextToast(Act_MyPrize.this, "申请成功，客服人员会在24小时内联系您！");
						// After a successful claim the list is reloaded from the first page and the
						// rows are replaced once it arrives, so the claimed row shows its new status.
						refresh=true;
						pageNumber=1;
						GetMyPrize();
					}else if (msg.arg2 == 3) {
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(Act_MyPrize.this,
									msg.obj.toString());
						}else{
							ProjectUtil.showTextToast(Act_MyPrize.this,
									"数据请求失败");
						}
					} else if(msg.arg2 == 4){
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							ProjectUtil.showTextToast(Act_MyPrize.this,
									msg.obj.toString());
						}else{
							ProjectUtil.showTextToast(Act_MyPrize.this,
									"数据请求失败");
						}
					} else if(msg.arg2 == 5){ // 登录失效
						if(ProjectUtil.isContainChinese(msg.obj.toString())){
							reLoginDialog(msg.obj.toString());
						}else{
							reLoginDialog("当前用户登录已失效，请重新登录！");
						}
					}else {
						ProjectUtil.showTextToast(Act_MyPrize.this, "数据请求失败");
						Logger.i("apptest", "获取个人信息：" + msg.obj.toString());
					}
					// A claim response never changes dataList here, but the empty-state layout is
					// still recomputed.
					if(dataList!=null&&dataList.size()>0){
						layoutNull.setVisibility(View.GONE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
					}
					break;
				case 600:
					if(loadDialog!=null&&loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if(dataList!=null&&dataList.size()>0){
						layoutNull.setVisibility(View.GONE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
					}
					break;
				case 700: // 请求出错
					if(loadDialog!=null&&loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if(dataList!=null&&dataList.size()>0){
						layoutNull.setVisibility(View.GONE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
					}
					ProjectUtil.showTextToast(Act_MyPrize.this, R.string.taskerror);
					break;
				default:
					if(dataList!=null&&dataList.size()>0){
						layoutNull.setVisibility(View.GONE);
					}else{
						layoutNull.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
	};
	/**
	 * Binds each MyPrizeBean to a row of image, name, claim button and give button, using the list
	 * passed in by the activity.
	 */
	class MyPrizeAdapter extends BaseAdapter{
		/**
		 * The initial empty list is replaced in the constructor by the activity's dataList.
		 */
		private ArrayList<MyPrizeBean> datalist=new ArrayList<MyPrizeBean>();
		private LayoutInflater mInflater;
		public MyPrizeAdapter(ArrayList<MyPrizeBean> datalist) {
			this.datalist=datalist;
			mInflater= (LayoutInflater) Act_MyPrize.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		class ViewCache{
			ImageView iv_prize;
			TextView tv_name;
			Button bt_get;
			Button bt_give;
		}
		@Override
		public int getCount() {
			return datalist.size();
		}
		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row id is the MyPrizeBean id, the same value later sent as prizeExpendId.
			return datalist.get(position).id;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache=null;
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById.
			if(convertView == null){
				viewCache = new ViewCache();
				convertView = mInflater.inflate(R.layout.item_myprize, parent, false);
				viewCache.tv_name=(TextView) convertView.findViewById(R.id.tv_prizename);
				viewCache.bt_get=(Button) convertView.findViewById(R.id.bt_get);
				viewCache.bt_give=(Button) convertView.findViewById(R.id.bt_give);
				viewCache.iv_prize=(ImageView) convertView.findViewById(R.id.iv_prize);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			// A new tag records this binding's position; both buttons carry it, so a click on a
			// recycled row reads its current position.
			HolderTag holderTag=new HolderTag(position);
			final MyPrizeBean myPrize=datalist.get(position);
			Prize prize=myPrize.prize;
			// The literal string "null" is treated the same as a missing path.
			String url=prize.path;
			if(url!=null&&!url.equals("null")){
				// The stored path is appended as the url query parameter of the image service
				// address.
				imageLoader.displayImage("http://www.images.example/image_show?url="+url, (ImageView) convertView.findViewById(R.id.iv_prize),options);
			}else{
				// Rows without a path load a local drawable URI instead.
				imageLoader.displayImage("drawable://2130837611", (ImageView) convertView.findViewById(R.id.iv_prize),options);
			}
			viewCache.tv_name.setText(prize.name);
			// Every branch below sets text, background, colour and enabled state on both buttons,
			// so no state from a recycled row survives. A status of receive or applyReceive
			// disables both.
			if("receive".equals(myPrize.status)||"applyReceive".equals(myPrize.status)){
				viewCache.bt_get.setText("已领");
				viewCache.bt_get.setBackground(getResources().getDrawable(R.drawable.new_give_btn));
				viewCache.bt_get.setTextColor(getResources().getColor(R.color.darkGray));
				viewCache.bt_get.setEnabled(false);
				viewCache.bt_give.setText("转赠");
				viewCache.bt_give.setBackground(getResources().getDrawable(R.drawable.new_give_btn));
				viewCache.bt_give.setTextColor(getResources().getColor(R.color.darkGray));
				viewCache.bt_give.setEnabled(false);
			}else if(myPrize.giving==2||myPrize.giving==3){
				if(myPrize.giving==2){
					viewCache.bt_give.setText("已转");
					viewCache.bt_give.setPadding(SystemUtil.dip2px(Act_MyPrize.this, 10), 0, SystemUtil.dip2px(Act_MyPrize.this, 10), 0);
					viewCache.bt_give.setBackground(getResources().getDrawable(R.drawable.new_give_btn));
					viewCache.bt_give.setTextColor(getResources().getColor(R.color.darkGray));
					viewCache.bt_give.setEnabled(false);
					viewCache.bt_get.setText("领取");
					viewCache.bt_get.setPadding(SystemUtil.dip2px(Act_MyPrize.this, 10), 0, SystemUtil.dip2px(Act_MyPrize.this, 10), 0);
					viewCache.bt_get.setBackground(getResources().getDrawable(R.drawable.new_give_btn));
					viewCache.bt_get.setTextColor(getResources().getColor(R.color.darkGray));
					viewCache.bt_get.setEnabled(false);
				}else if(myPrize.giving==3){
					viewCache.bt_get.setText("领取");
					viewCache.bt_get.setBackground(getResources().getDrawable(R.drawable.btn_green_share));
					viewCache.bt_get.setTextColor(Color.parseColor("#53eb90"));
					viewCache.bt_get.setEnabled(true);
					viewCache.bt_give.setText("转赠");
					viewCache.bt_give.setPadding(SystemUtil.dip2px(Act_MyPrize.this, 10), 0, SystemUtil.dip2px(Act_MyPrize.this, 10), 0);
					viewCache.bt_give.setBackground(getResources().getDrawable(R.drawable.new_give_btn));
					viewCache.bt_give.setTextColor(getResources().getColor(R.color.darkGray));
					viewCache.bt_give.setEnabled(false);
				}
				
			}else {
				viewCache.bt_get.setText("领取");
				viewCache.bt_get.setBackground(getResources().getDrawable(R.drawable.btn_green_share));
				viewCache.bt_get.setTextColor(Color.parseColor("#53eb90"));
				viewCache.bt_get.setEnabled(true);
				viewCache.bt_give.setText("转赠");
				viewCache.bt_give.setBackground(getResources().getDrawable(R.drawable.btn_green_share));
				viewCache.bt_give.setTextColor(Color.parseColor("#53eb90"));
				viewCache.bt_give.setEnabled(true);
			}
			// The listeners are set again on each bind and read the row from the tag rather than
			// from a captured position.
			viewCache.bt_get.setTag(holderTag);
			viewCache.bt_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HolderTag holderTag=(HolderTag) v.getTag();
					// Sends claim task 6005 for this row's id; the list refreshes only when
					// getHandler sees success.
					MyPrizeBean myPrizeBean=datalist.get(holderTag.position);
					GetPrize( myPrizeBean.id);
				}
			});
			viewCache.bt_give.setTag(holderTag);
			viewCache.bt_give.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HolderTag holderTag=(HolderTag) v.getTag();
					MyPrizeBean myPrizeBean=datalist.get(holderTag.position);
					Intent intent = new Intent(Act_MyPrize.this,Act_GiveSomeOne.class);
					// The gift screen receives the id as an int extra, unlike the String prizeId
					// sent to the detail screen.
					intent.putExtra("prizeExpendId", myPrizeBean.id);
					startActivity(intent);
				}
			});
			return convertView;
		}
		class HolderTag{
			int position;
			public HolderTag(int position) {
				this.position=position;
			}
		}
	}
	/**
	 * 弹窗提示其他地方登录，返回到登录界面重新登录
	 */
	private void reLoginDialog(String alert) {
		// Modal prompt for an expired login. Cancel only closes it, while confirm clears the
		// auto-login flag, exits the app's activities, finishes this one and opens the login
		// screen.
		final Dialog alertDialog = new Dialog(Act_MyPrize.this,
				R.style.dialog4style);
		View view = LayoutInflater.from(Act_MyPrize.this).inflate(
				R.layout.dialog_hit, null);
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
		View line = (View) view.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);

		Button btnSure = (Button) view.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// 清空下该用户的自动登录，因为该用户人为的跳转登陆页面了
				getSharedPreferences("spfconfig", Context.MODE_PRIVATE)
						.edit().putBoolean("islogin", false).apply(); 
				// 清楚所有的activity
				ProjectApplaction.getInstance().exit();
				// Runs after the preference is written, so the login screen starts with auto-login
				// turned off.
				finish();
				Intent intent = new Intent(Act_MyPrize.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setContentView(view);
		// Taps outside the dialog do not close it, so the user must pick one of the two buttons.
		alertDialog.setCanceledOnTouchOutside(false); // 使除了dialog以外的地方不能被点击
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is 90% of the screen width; for example, 1080 px gives 972 px.
		lp.width = (int) (SystemUtil.getScreenWidth(Act_MyPrize.this) * 0.9); // 宽度
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
}
