/*
 * Shows one grade of employer reviews (positive, moderate or negative, picked by the "type"
 * argument) for the phone number passed in, as a pull-to-refresh list. Each page request goes out
 * with the page number, the page size and the newest stored reviewTimestamp. The matching
 * UiHandler upserts the returned reviews into the local ServantReviewTable, then reads the current
 * page back from SQLite, so the rows on screen come from the database rather than straight from
 * the response. The fields pageNum, refresh and srTablelist link the steps: a refresh clears the
 * list on the next query, and load-more appends to it.
 */
package com.garlerel.employee.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.ServantReviewBean;
import com.garlerel.employee.table.ServantReviewTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雇主评价-好评/中评/差评
 */
public class Frag_EvaluationGrade extends BaseFragment implements XListView.IXListViewListener {
	private String phoneNum;
	private XListView listView;
	private LinearLayout layoutNull;
	private TextView tvText;
	private Adapter adapter;
	/**
	 * Backing list for the adapter; only queryTable adds to it, and it is cleared only when
	 * refresh is set.
	 */
	private ArrayList<ServantReviewTable> srTablelist = new ArrayList<ServantReviewTable>();
	private Handler mHandler;
	/**
	 * One-based page the handlers read back from the database; onLoadMore advances it and
	 * onRefresh resets it to 1.
	 */
	private int pageNum = 1;
	/**
	 * The positive handler's check of more than 19 rows matches this value of 20.
	 */
	private int pageSize = 20;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by onRefresh and consumed by the next queryTable, which clears the list and resets it;
	 * while it is true, further pulls do not send another request.
	 */
	private boolean refresh = false;
	/**
	 * Selects which request and handler loadData uses, and is also the value stored in, and
	 * filtered on, the grade column.
	 */
	private String type;	
	private LoadDataDialog loadDialog; 
	/**
	 * Lets the positive handler show the loading dialog for the first request only.
	 */
	private boolean isFisrst;
	private SQLiteHelper dbHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_evaluation_grade, null);
		dbHelper = SQLiteHelper.getInstance(getActivity(), "yuepin.db", 1);
		loadDialog = new LoadDataDialog(getActivity());
		isFisrst = true;
		// The arguments must carry "type" and "phoneNum": a null bundle throws here, and a null
		// type throws in loadData's equals calls.
		Bundle bundle = getArguments();
		type = bundle.getString("type");
		phoneNum = bundle.getString("phoneNum");
		
		listView = (XListView) view.findViewById(R.id.lv_evaluation);
		layoutNull = (LinearLayout) view.findViewById(R.id.layout_null);
		tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("暂无评价信息");
		// Load-more stays off until a full page of positive reviews arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		adapter = new Adapter();
		listView.setAdapter(adapter);
		loadData(pageNum, pageSize);
		return view;
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String time = sdf.format(date);
		listView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// Both pull actions wait 500 ms before sending, and run on the main thread through
		// mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Ignores repeated pulls until queryTable has consumed the previous refresh.
				if (!refresh) {
					refresh = true;
					loadData(1, pageSize);
					// Reset after queuing because the handlers read this field, not the page that
					// was sent, when they query the database.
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
				// Pre-increment, so the first load-more asks for page 2; the notify here only
				// redraws existing rows, and the new page is appended when the handler runs
				// queryTable.
				loadData(++pageNum, pageSize);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 500);
	}

	/**
	 * The parameters shadow the fields of the same names; a type other than the three known values
	 * sends no request.
	 */
	private void loadData(final int pageNum,final int pageSize) {
		if (type.equals("positive")) {
			getPositive(pageNum, pageSize);
		}else if (type.equals("moderate")) {
			getModerate(pageNum, pageSize);
		}else if (type.equals("negative")) {
			getNegative(pageNum, pageSize);
		}
	}

	private void getPositive(int pageNum, int pageSize) {
		try {
			// Task code 125 is bound to positiveHandler; if building or queuing throws, the
			// exception is printed and no handler call follows for this page.
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(125, positiveHandler);
			task.addParam("pageNumber", String.valueOf(pageNum));
			task.addParam("pageSize", String.valueOf(pageSize));
			// 0 comes back when nothing is stored for this grade or the query fails, and then no
			// reviewTimestamp is sent. The lookup filters by grade and phoneNum.
			if (getMaxTime(type)!=0) {
				task.addParam("reviewTimestamp", String.valueOf(getMaxTime(type)));
			}
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getModerate(int pageNum, int pageSize) {
		try {
			// Same request as getPositive, but with task code 126 and moderateHandler.
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(126, moderateHandler);
			task.addParam("pageNumber", String.valueOf(pageNum));
			task.addParam("pageSize", String.valueOf(pageSize));
			if (getMaxTime(type)!=0) {
				task.addParam("reviewTimestamp", String.valueOf(getMaxTime(type)));
			}
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getNegative(int pageNum, int pageSize) {
		try {
			// Same request as getPositive, but with task code 127 and negativeHandler.
			HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(127, negativeHandler);
			task.addParam("pageNumber", String.valueOf(pageNum));
			task.addParam("pageSize", String.valueOf(pageSize));
			if (getMaxTime(type)!=0) {
				task.addParam("reviewTimestamp", String.valueOf(getMaxTime(type)));
			}
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//好评价任务
	UiHandler positiveHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			// Responses that arrive after the activity is gone or finishing are dropped, so no
			// views or database work are touched.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "好评价： "+msg.what+"---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
			switch (msg.arg1) {
			case 100:
				// Shows the loading dialog once per fragment instance; the 500, 600 and 700
				// branches dismiss it.
				if (isFisrst && null!= loadDialog && !loadDialog.isShowing()) {
					isFisrst = false;
					loadDialog.show();
				}
				break;
			case 500:
				if (null!= loadDialog && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// Only arg2 1 is parsed; the other arg2 values still show stored rows.
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String servantReviews = "";
					try {
						JSONObject json = new JSONObject(result);
						// If this throws, servantReviews keeps its initial value, Gson may then
						// yield null, and the insert step is skipped.
						servantReviews = json.getString("servantReviews");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//解析
					Gson gson = new Gson();
					ArrayList<ServantReviewBean> reviewList = gson.fromJson(servantReviews, new TypeToken<ArrayList<ServantReviewBean>>(){}.getType());
					//保存到手机
					if (reviewList != null) {
						insertTable(reviewList);
					}
					// Reads page pageNum back from the database, so it returns saved rows as well
					// as the ones just received.
					queryTable(pageNum,pageSize,phoneNum,type);
			        adapter.notifyDataSetChanged();
					// A full page means more may follow: 20 returned rows enable load-more, while
					// 7 rows disable it.
					if (reviewList != null && reviewList.size() > 19) {
						listView.setPullLoadEnable(true);
					}else {
						listView.setPullLoadEnable(false);
					}
				}else if (msg.arg2 == 5) {
		             queryTable(pageNum,pageSize,phoneNum,type);
				     adapter.notifyDataSetChanged();
					//重新登陆
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					}else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				}else {
					queryTable(pageNum,pageSize,phoneNum,type);
				    adapter.notifyDataSetChanged();
					Logger.i("lzrtest", "好评： "+msg.obj.toString());
				}
				break;
			case 600:
				if (null!= loadDialog && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				//缓存
				queryTable(pageNum,pageSize,phoneNum,type);
				adapter.notifyDataSetChanged();
				break;
			case 700:
				if (null!= loadDialog && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				queryTable(pageNum,pageSize,phoneNum,type);
				adapter.notifyDataSetChanged();
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};
	
	//中评价任务
	UiHandler moderateHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "中评价： "+msg.what+"---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
			switch (msg.arg1) {
			// Unlike the positive handler, this one has no dialog handling and never enables
			// load-more, which stays off from onCreateView.
			case 500:
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String servantReviews = "";
					try {
						JSONObject json = new JSONObject(result);
						 servantReviews = json.getString("servantReviews");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//解析
					Gson gson = new Gson();
					ArrayList<ServantReviewBean> reviewList = gson.fromJson(servantReviews, new TypeToken<ArrayList<ServantReviewBean>>(){}.getType());
					//保存到手机
					if (reviewList != null) {
						insertTable(reviewList);
					}
					queryTable(pageNum,pageSize,phoneNum,type);
			        adapter.notifyDataSetChanged();
				}else {
					queryTable(pageNum,pageSize,phoneNum,type);
					adapter.notifyDataSetChanged();
					Logger.i("lzrtest", "中评： "+msg.obj.toString());
				}
				break;
			case 600:
				//缓存
				queryTable(pageNum,pageSize,phoneNum,type);
				adapter.notifyDataSetChanged();
				break;
			case 700:
				queryTable(pageNum,pageSize,phoneNum,type);
				adapter.notifyDataSetChanged();
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};
	//差评任务
	UiHandler negativeHandler = new UiHandler() {
		
		@Override
		public void receiverMessage(Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "差评价： "+msg.what+"---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String servantReviews = "";
					try {
						JSONObject json = new JSONObject(result);
						 servantReviews = json.getString("servantReviews");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//解析
					Gson gson = new Gson();
					ArrayList<ServantReviewBean> reviewList = gson.fromJson(servantReviews, new TypeToken<ArrayList<ServantReviewBean>>(){}.getType());
					//保存到手机
					if (reviewList != null) {
						insertTable(reviewList);
					}
					queryTable(pageNum,pageSize,phoneNum,type);
			        adapter.notifyDataSetChanged();
				}else {
					queryTable(pageNum,pageSize,phoneNum,type);
					adapter.notifyDataSetChanged();
					Logger.i("lzrtest", "评价我的： "+msg.obj.toString());
				}
				break;
			// Only this handler shows the nettimeout toast for arg1 600; the positive and moderate
			// handlers show the stored rows without a toast.
			case 600:
				queryTable(pageNum,pageSize,phoneNum,type);
				adapter.notifyDataSetChanged();
				ProjectUtil.showTextToast(getActivity(), getString(R.string.nettimeout));
				break;
			case 700:
				queryTable(pageNum,pageSize,phoneNum,type);
				adapter.notifyDataSetChanged();
				ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Each bean becomes one row stamped with the current type and phoneNum, which are the columns
	 * that queryTable and getMaxTime filter on.
	 */
	private void insertTable(ArrayList<ServantReviewBean> reviewList ) {
		for (ServantReviewBean srb : reviewList) {
			ServantReviewTable srt = new ServantReviewTable();
			srt.srtId = srb.id;
			srt.createDate = srb.createDate;
			srt.score = srb.score;
			srt.grade = type;
			srt.phoneNum = phoneNum;
			srt.reviewTimestamp = srb.reviewTimestamp;
            // With no tenant, headPhoto, name and tid stay unset, and the adapter shows the
            // placeholder image.
            if (srb.tenant != null) {
            	srt.headPhoto = srb.tenant.logo;
            	srt.name = srb.tenant.name;
            	srt.tid = srb.tenant.id;
			}
            srt.insertOrUpdateLocalDataBase(getActivity(), dbHelper);
		}
	}
	
	/**
	 * 查询本地数据库
	 * @param pageNumber
	 * @param pageSize
	 * @param phoneNum
	 * @param grade
	 */
	private void queryTable(int pageNumber,int pageSize,String phoneNum,String grade){
	    // Page 3 with size 20 gives offset 40, which is rows 41 to 60 of the filtered,
	    // newest-first result.
	    int pageOffset = (pageNumber-1)*pageSize;
		String sqlStr = "select * from ServantReviewTable DESC where phoneNum = "+phoneNum+" and grade = '"+grade+"' order by createDate DESC Limit "+String.valueOf(pageSize)+" Offset "+String.valueOf(pageOffset);
		ArrayList<ServantReviewTable> tempRemoteRecordlist = BaseTable.queryLocalDataBase(getActivity(), dbHelper, ServantReviewTable.class,sqlStr);
		// A pending refresh replaces the list; otherwise the page is appended after the rows
		// already shown.
		if(refresh){
			srTablelist.clear();
			refresh=false;
		}
		if(tempRemoteRecordlist!=null){
			srTablelist.addAll(tempRemoteRecordlist);
		}
		adapter.notifyDataSetChanged();
		
		// Shows the "暂无评价信息" layout when no row for this grade is on screen.
		if (srTablelist != null && srTablelist.size() > 0) {
			layoutNull.setVisibility(View.GONE);
		}else {
			layoutNull.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取该评论数据的最大的reviewTimestamp
	 */
	private long getMaxTime(String grade) {
		long maxTime = 0;
		String sqlStr = "select max(reviewTimestamp) from ServantReviewTable where phoneNum = ? and grade = '"+grade+"'";
		Cursor maxCursor = null;
		try {
			maxCursor = dbHelper.getReadableDatabase().rawQuery(sqlStr, new String[]{phoneNum});
			// The aggregate query yields a single row whose first column holds the maximum.
			if (maxCursor!=null && maxCursor.getCount()>0) {
				maxCursor.moveToFirst();
				maxTime = maxCursor.getLong(0);
				maxCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(maxCursor!=null) {
				maxCursor.close();
			}
		}
		return maxTime;
	}
	
	
	//提示框
	private void reLoginDialog(String string) {
		final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_hit, null);
        TextView tvContext = (TextView) view.findViewById(R.id.tv_content);
        tvContext.setText(string);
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
				// Clears the "islogin" preference, exits through the application object, finishes
				// this activity and then opens Act_Login.
				alertDialog.dismiss();
				//设置登陆状态为false
				getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
                ProjectApplaction.getInstance().exit();
                getActivity().finish();
				//跳回登陆页
				Intent intent = new Intent(getActivity(), Act_Login.class);
				startActivity(intent);
			}
		});
		// Outside touches do not close the dialog; only its two buttons or the system back action
		// do.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view);

		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is sized to 90% of the screen width.
		lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.90);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	
	/**
	 * List positions map directly to indexes in srTablelist, and the position is also used as the
	 * item id.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return srTablelist.size();
		}
		
		@Override
		public Object getItem(int position) {
			return srTablelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			// Inflates a row only when no recycled view exists, and keeps its child views in a
			// ViewCache tag so findViewById is not repeated.
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_evaluation_grade, null);
				viewCache.pingfenbar2 = (RatingBar) convertView.findViewById(R.id.pingfenbar2);
				viewCache.com_logo = (ImageView) convertView.findViewById(R.id.com_logo);
				viewCache.company_name = (TextView) convertView.findViewById(R.id.company_name);
				viewCache.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(viewCache);
			}else {
				viewCache = (ViewCache) convertView.getTag();
			}
			
			viewCache.pingfenbar2.setRating(srTablelist.get(position).score);
			Logger.i("评价我的头像", "http://images.example/image_show?url="+srTablelist.get(position).headPhoto);
			// The image URL is a fixed prefix followed by the stored headPhoto; empty or failed
			// loads fall back to the options' placeholder.
			imageLoader.displayImage("http://images.example/image_show?url="+srTablelist.get(position).headPhoto, viewCache.com_logo, options);
			viewCache.company_name.setText(srTablelist.get(position).name);
			// Shows the first 10 characters, such as the date part of a "yyyy-MM-dd HH:mm:ss"
			// value; a createDate that is shorter or null throws here.
			viewCache.date.setText(srTablelist.get(position).createDate.substring(0, 10));
			return convertView;
		}
	}
	private static class ViewCache{
		ImageView com_logo;
		TextView company_name;
		TextView date;
		RatingBar pingfenbar2;
	}
	/**
	 * Initialized when the fragment is constructed, so it exists before getView runs: it uses the
	 * ic_qy placeholder, memory and disc caching, and rounded corners of 90.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_qy)
			.showImageOnFail(R.drawable.ic_qy).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null!= loadDialog && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

}
