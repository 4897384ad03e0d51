/*
 * Lets the user search members by mobile number, pick one row from a single-choice list and send
 * that member's id together with the prizeExpendId taken from the starting intent. Tapping the
 * search icon runs GetPersonList, whose replies reach uiHandler; that handler rebuilds the list
 * and switches between the empty layout and the confirm button. Tapping confirm runs GiveSomeOne,
 * whose replies reach giveHandler, which closes the screen on success. Both handlers branch on
 * msg.arg1 and, for 500, on msg.arg2, where 5 opens reLoginDialog. The current pick lives in count
 * and selectPerson, which the item click listener and each successful list reply keep in step.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.garlerel.employee.bean.PersonBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_GiveSomeOne extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Sent with every search; nothing in this file changes them, so each search asks for the first
	 * page of 20 members.
	 */
	private int pageNumber = 1;
	private int pageSize = 20;
	/**
	 * Filled from the search box on each tap of the search icon and sent as the mobile filter; it
	 * may be empty.
	 */
	private String phoneNum = "";
	private EditText et_search;
	private ImageView iv_search;
	private ListView lv_person;
	private Button bt_sure;
	private PersonAdapter personAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;//图像载入选项
	private ArrayList<PersonBean> dataList = new ArrayList<PersonBean>();
	private LoadDataDialog loadDialog;
	private LoadDataDialog uploadDialog;
	/**
	 * GiveSomeOne refuses to send while this is null or its id is 0.
	 */
	private PersonBean selectPerson = new PersonBean();
	private LinearLayout layoutNull;
	/**
	 * List position of the picked row, or -1 when nothing is picked; changed together with
	 * selectPerson.
	 */
	private int count = -1;
	/**
	 * Stays -1 when the intent has no such extra, and is then sent to the server as "-1".
	 */
	private int prizeExpendId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_give_someone);
		prizeExpendId = getIntent().getIntExtra("prizeExpendId", -1);
		loadDialog = new LoadDataDialog(Act_GiveSomeOne.this);	
		// A second dialog with its own text, so the transfer request shows a different message
		// than list loading.
		uploadDialog = new LoadDataDialog(Act_GiveSomeOne.this, "数据上传中");	
		//异步加载头像
		   options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_qy)
		.showImageOnFail(R.drawable.ic_qy)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		initTitle("转增");
		InitView();
	}
	
	private void InitView(){
		 bt_sure = (Button)findViewById(R.id.bt_sure);
		 bt_sure.setOnClickListener(this);
		 // Hidden until a list reply holds at least one member.
		 bt_sure.setVisibility(View.GONE);
		 
		 et_search = (EditText)findViewById(R.id.et_search);
		 iv_search = (ImageView)findViewById(R.id.iv_search);
		 lv_person = (ListView)findViewById(R.id.lv_person);
		 lv_person.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		 lv_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping an unmarked row at a new position marks only that row and records it;
				// tapping the marked row unmarks it and resets to -1 and null. Example: tap row 2
				// with count -1, row 2 is marked and count becomes 2; tap row 2 again, the view is
				// selected, so count goes back to -1.
				if (!view.isSelected()) {
					if (count!= position) {
						// Only rows currently attached to the list are cleared; rows scrolled off
						// screen are not children here.
						for (int i = 0; i < parent.getChildCount(); i++) {
							parent.getChildAt(i).setSelected(false);
						}
						view.setSelected(true);
						count = position;
						selectPerson = (PersonBean)parent.getItemAtPosition(position);
					}else {
						// This branch clears the flag image inside the row, not the row itself.
						view.findViewById(R.id.flag).setSelected(false);
						count = -1;
						selectPerson = null;
					}
					
				}else {
					view.setSelected(false);
					count = -1;
					selectPerson = null;
				}
			}		
		 });
		
		 iv_search.setOnClickListener(this);
		 layoutNull = (LinearLayout)findViewById(R.id.layout_null);
		 layoutNull.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			GiveSomeOne();
			break;
		case R.id.iv_search:
			// The text is read at tap time, so edits made after a search only count on the next
			// tap.
			phoneNum = et_search.getText().toString();
			GetPersonList();
			break;
		default:
			break;
		}
	}
	UiHandler uiHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {
			// Replies can arrive after the user has left the screen; touching views then is
			// skipped.
			if (Act_GiveSomeOne.this == null || Act_GiveSomeOne.this.isFinishing()) {
				return;
			}
			switch (msg.arg1) {
			case 100:
				if(loadDialog != null && !loadDialog.isShowing()){
					loadDialog.show();
				}
				break;
			case 500:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					// The old rows and the pick are dropped before parsing, so count and
					// selectPerson can never point into the new list.
					dataList.clear();
					count = -1;
					selectPerson = null;
					String str = msg.obj.toString();
					String members = "";
					// If parsing fails, members stays "" and the block below is skipped, leaving
					// dataList empty.
					try {
						JSONObject jsonObject = new JSONObject(str);
						members = jsonObject.getString("members");	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!"".equals(members)) {
						Gson gson = new Gson();
						ArrayList<PersonBean> list = gson.fromJson(members,
								new TypeToken<ArrayList<PersonBean>>() {
								}.getType());		
						dataList.addAll(list);
						// A new adapter wraps the same dataList object, so later clears of
						// dataList also empty this adapter.
						personAdapter  = new PersonAdapter(dataList);
						lv_person.setAdapter(personAdapter);
						// Example: a reply with 0 members shows the empty layout and hides
						// confirm; 3 members do the reverse.
						if (list.size()==0) {
							layoutNull.setVisibility(View.VISIBLE);
							bt_sure.setVisibility(View.GONE);
						}else {
							layoutNull.setVisibility(View.GONE);
							bt_sure.setVisibility(View.VISIBLE);
						}
					}
				} else if (msg.arg2 == 3) {
					// A server message is shown only if it contains Chinese text; otherwise a
					// generic failure toast appears.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_GiveSomeOne.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_GiveSomeOne.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_GiveSomeOne.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_GiveSomeOne.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						// Code 5 asks the user to log in again, using the server text when it
						// contains Chinese.
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}

				} else {
					ProjectUtil.showTextToast(Act_GiveSomeOne.this, "数据请求失败");
					Logger.i("devtest", "获取个人信息：" + msg.obj.toString());
				}
				break;

			// Cases 600 and 700 recompute the empty layout and confirm button from whatever
			// dataList now holds; 700 also shows the taskerror string.
			case 600:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				if (dataList!=null && dataList.size()>0) {
					layoutNull.setVisibility(View.GONE);
					bt_sure.setVisibility(View.VISIBLE);
				}else {
					layoutNull.setVisibility(View.VISIBLE);
					bt_sure.setVisibility(View.GONE);
				}
				break;
			case 700:
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				if (dataList!=null && dataList.size()>0) {
					layoutNull.setVisibility(View.GONE);
					bt_sure.setVisibility(View.VISIBLE);
				}else {
					layoutNull.setVisibility(View.VISIBLE);
					bt_sure.setVisibility(View.GONE);
				}
				ProjectUtil.showTextToast(Act_GiveSomeOne.this, R.string.taskerror);
				break;
			default:
				if (dataList!=null && dataList.size()>0) {
					layoutNull.setVisibility(View.GONE);
					bt_sure.setVisibility(View.VISIBLE);
				}else {
					layoutNull.setVisibility(View.VISIBLE);
					bt_sure.setVisibility(View.GONE);
				}
				break;
			}

		}
	};
	
	private void GetPersonList(){
		// Task 6006 is built by the factory with uiHandler as its callback, so every state change
		// of this request lands in uiHandler.
		try {
			HttpTask task = (HttpTask) TaskFactory.getInstance(Act_GiveSomeOne.this)
					.produceNetTask(
							6006,
							uiHandler);
			task.addParam("pageNumber", String.valueOf(pageNumber));
			task.addParam("pageSize", String.valueOf(pageSize));
			task.addParam("mobile", phoneNum);
			// Passed as false for the list search; the transfer task in GiveSomeOne does not set
			// this flag.
			task.setSingleTaskFlag(false);
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same codes as uiHandler, but drives uploadDialog and does not check whether the activity is
	 * finishing.
	 */
	UiHandler giveHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			switch (msg.arg1) {
			case 100:
				if(uploadDialog != null && !uploadDialog.isShowing()){
					uploadDialog.show();
				}
				break;
			case 500:
				if(uploadDialog != null && uploadDialog.isShowing()){
					uploadDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					ProjectUtil.showTextToast(Act_GiveSomeOne.this, "操作成功");
					// On success the screen closes, returning to whatever started it.
					Act_GiveSomeOne.this.finish();
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_GiveSomeOne.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_GiveSomeOne.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_GiveSomeOne.this, msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_GiveSomeOne.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}

				} else {
					ProjectUtil.showTextToast(Act_GiveSomeOne.this, "数据请求失败");
					Logger.i("devtest", "获取个人信息：" + msg.obj.toString());
				}
				break;

			case 600:
				if(uploadDialog != null && uploadDialog.isShowing()){
					uploadDialog.dismiss();
				}
				// Restores the empty layout and confirm button from dataList, matching the list
				// handler.
				if (dataList!=null && dataList.size()>0) {
					layoutNull.setVisibility(View.GONE);
					bt_sure.setVisibility(View.VISIBLE);
				}else {
					layoutNull.setVisibility(View.VISIBLE);
					bt_sure.setVisibility(View.GONE);
				}
				break;
			case 700:
				if(uploadDialog != null && uploadDialog.isShowing()){
					uploadDialog.dismiss();
				}
				if (dataList!=null && dataList.size()>0) {
					layoutNull.setVisibility(View.GONE);
					bt_sure.setVisibility(View.VISIBLE);
				}else {
					layoutNull.setVisibility(View.VISIBLE);
					bt_sure.setVisibility(View.GONE);
				}
				ProjectUtil.showTextToast(Act_GiveSomeOne.this, R.string.taskerror);
				break;
			default:
				if (dataList!=null && dataList.size()>0) {
					layoutNull.setVisibility(View.GONE);
					bt_sure.setVisibility(View.VISIBLE);
				}else {
					layoutNull.setVisibility(View.VISIBLE);
					bt_sure.setVisibility(View.GONE);
				}
				break;
			}

		}
	};
	
	private void GiveSomeOne() {
		// Guards against sending with no pick, which happens after a fresh list reply or after
		// unmarking a row.
		if (selectPerson==null || selectPerson.id==0) {
				ProjectUtil.showTextToast(Act_GiveSomeOne.this, "未选择人员");
		}else {
			try {
				HttpTask task = (HttpTask) TaskFactory.getInstance(Act_GiveSomeOne.this)
						.produceNetTask(
								6007,
								giveHandler);
				// Task 6007 sends the picked member's id and the prize record id, both as strings.
				task.addParam("memberId", String.valueOf(selectPerson.id));
				task.addParam("prizeExpendId", String.valueOf(prizeExpendId));
				Log.e("prizeExpendId", prizeExpendId+"");
				SortNetWork.addNetTask(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Modal dialog with a cancel button and a re-login button; cancel only closes it.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(Act_GiveSomeOne.this,
				R.style.dialog4style);
		View view = LayoutInflater.from(Act_GiveSomeOne.this).inflate(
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
		// Shows the divider between the two buttons, which the shared dialog layout can hide.
		view.findViewById(R.id.line).setVisibility(View.VISIBLE);
		Button btnSure = (Button) view.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Writes islogin false to the spfconfig preferences, calls exit on the
				// application, finishes this screen and then opens Act_Login.
				getSharedPreferences("spfconfig", MODE_PRIVATE).edit()
						.putBoolean("islogin", false).apply();

				ProjectApplaction.getInstance().exit();

				Act_GiveSomeOne.this.finish();
				Intent intent = new Intent(Act_GiveSomeOne.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setContentView(view);
		// Touching outside does not close the dialog; the user must pick a button.
		alertDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dialog width is 90% of screen width; a 1080 pixel wide screen gives 972.
		int refHeight = (int) (SystemUtil.getScreenWidth(Act_GiveSomeOne.this) * 0.9);
		lp.width = refHeight;

		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
	
	/**
	 * Binds PersonBean rows into item_person views, reusing recycled views through ViewCache.
	 */
	class PersonAdapter extends BaseAdapter{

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
				// Uses the member id as the row id.
				return datalist.get(position).id;
			}
		
		ArrayList<PersonBean> datalist = new ArrayList<PersonBean>();		  
		LayoutInflater mInflater = (LayoutInflater) Act_GiveSomeOne.this
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		public PersonAdapter(ArrayList<PersonBean> datalist){
			// Keeps the caller's list object rather than a copy of it.
			this.datalist = datalist;
		}
		
		Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();  
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			// Inflates and caches child views only for new rows; recycled rows reuse the cache
			// stored in the tag.
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = mInflater.inflate(R.layout.item_person, parent,	false);
				viewCache.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				viewCache.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewCache.tv_phoneNum = (TextView) convertView.findViewById(R.id.tv_phoneNum);
				viewCache.cb_select = (ImageView) convertView.findViewById(R.id.flag);
				convertView.setTag(viewCache);// 将cache返回给convertView的tag对象
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			PersonBean personBean = datalist.get(position);
			viewCache.tv_name.setText(personBean.full_name);
			viewCache.tv_phoneNum.setText(personBean.mobile);
			String logoUrl = personBean.head_photo;
			// The server can send the literal text "null", which is treated like a missing photo.
			if (logoUrl != null && !logoUrl.equals("null")) {
				// The head_photo value is appended as the url parameter of the image request.
				imageLoader.displayImage("http://www.img.example/image_show?url="
						+ logoUrl, viewCache.iv_head, options);
			} else {
				// Without a photo, a fixed drawable resource URI is loaded through the same
				// options.
				imageLoader.displayImage("drawable://2130837611",
						viewCache.iv_head, options);
			}
			return convertView;
		}
		/**
		 * Holds the row's child views so getView does not call findViewById for recycled rows.
		 */
		class ViewCache {
			ImageView iv_head;     //头像
			TextView tv_name;
			TextView tv_phoneNum;
			ImageView cb_select; //是否选中
		}
	}
}
