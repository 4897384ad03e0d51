/*
 * Shows locally stored messages for the phone number saved in preferences, one at a time, with
 * left and right arrows to step through them. onCreate reads the starting index from the intent,
 * counts and loads the rows, then builds the views and shows that index. queryMsgCount and
 * queryMsgTable must run before updateUI and updateTurnBtn, because those read msgCount and
 * msgTableList. Showing an unread message queues network task 18 with its id, and a ReadHandler
 * bound to that row sets receiverRead to 1 in the table when the reply allows it. A
 * session-expired reply opens a dialog that clears the login flag and opens Act_Login.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.table.MessageTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;

public class Act_MessageDetail extends BaseActivity implements View.OnClickListener{

	private TextView tvTitle,tvDate,tvContent;
	private ImageView imgTurngLeft,imgTurnRight;
	
	private SQLiteHelper dbHelper;
	private String phoneNum;
	private ArrayList<MessageTable> msgTableList;
	/**
	 * Row currently on screen; read() hands it to the ReadHandler when the network task is queued.
	 */
	private MessageTable msgTable = new MessageTable();
	/**
	 * Row count from queryMsgCount; updateTurnBtn uses it as the upper bound for navigation.
	 */
	private int msgCount;
	/**
	 * Same value as position, written in updateUI; updateTurnBtn compares it against 0 and
	 * msgCount - 1.
	 */
	private long currentId;
	/**
	 * Index into msgTableList of the shown row; the arrows change it by one.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message_detail);
		
		// Without the extra, the first row of the sorted list is shown.
		position = getIntent().getIntExtra("position", 0);
		
		dbHelper = SQLiteHelper.getInstance(this, "yuepin.db" , 1);
		SharedPreferences setting = getSharedPreferences("spfconfig",0);
		// Every query and update in this class filters on this number; if the key is absent the
		// default is used.
		phoneNum = setting.getString("phonenum", "");
		
		queryMsgCount();
		queryMsgTable();
		initView();
		updateUI(position);
		updateTurnBtn();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_turn_left:
			// Pre-decrement changes position before updateUI reads it; updateTurnBtn disables this
			// arrow at index 0, which keeps the index from going negative.
			updateUI(--position);
			updateTurnBtn();
			break;
			
		case R.id.img_turn_right:
			// Pre-increment; updateTurnBtn disables this arrow at index msgCount - 1.
			updateUI(++position);
			updateTurnBtn();
			break;

		default:
			break;
		}
	}

	private void initView() {
		initTitle(getResources().getString(R.string.message_detail));
		goneRightView();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvContent = (TextView) findViewById(R.id.tv_content);
		imgTurngLeft = (ImageView) findViewById(R.id.img_turn_left);
		imgTurnRight = (ImageView) findViewById(R.id.img_turn_right);
		imgTurngLeft.setOnClickListener(this);
		imgTurnRight.setOnClickListener(this);
	}

	/**
	 * Example with msgCount 3: currentId 0 enables only right, 2 enables only left, 1 enables
	 * both; with 0 or 1 messages both arrows are disabled.
	 */
	private void updateTurnBtn() {
		if(msgCount <= 1){
			imgTurngLeft.setEnabled(false);
			imgTurnRight.setEnabled(false);
		}else{
			if(currentId == 0){
				imgTurngLeft.setEnabled(false);
				imgTurnRight.setEnabled(true);
				return;
			}
			if(currentId == msgCount - 1){
				imgTurngLeft.setEnabled(true);
				imgTurnRight.setEnabled(false);
				return;
			}
			imgTurngLeft.setEnabled(true);
			imgTurnRight.setEnabled(true);
		}
	}

	private void queryMsgTable() {
		// receiverRead sorts ascending, so rows with 0 come before rows with 1, and within each
		// group the newest createDate comes first.
		String sqlStr = "select * from MessageTable where phoneNum = "+phoneNum
				+" order by receiverRead , createDate DESC";
		msgTableList = BaseTable.queryLocalDataBase(this, dbHelper, MessageTable.class, sqlStr);
	}

	private void queryMsgCount() {
		// Uses the same phoneNum filter as queryMsgTable, so msgCount gives the number of rows
		// that list holds.
		String sqlCountStr = "select count(*) from MessageTable  where phoneNum = "+phoneNum;
		Cursor cursor = null;
		try {
			cursor = dbHelper.queryTheCursor(sqlCountStr);
			// If no row comes back, msgCount keeps its default of 0 and both arrows end up
			// disabled.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				msgCount = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The finally block closes the cursor even when the query throws.
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Runs only on a confirmed reply and marks the message that reply is for.
	 */
	private void updateMsgTable(MessageTable readTable) {
		// Only a row still marked unread is updated; it is matched by both msgId and phoneNum.
		if(readTable.receiverRead == 0){
			String sql = "update MessageTable set receiverRead = 1 where msgId = "+readTable.msgId +" and phoneNum = "+phoneNum;
			dbHelper.excuteSingleSQL(sql);
		}
	}
	
	private void updateUI(int position) {
		currentId = position;
		// position must be a valid index into msgTableList, or get throws.
		msgTable = msgTableList.get(position);
		if(msgTable != null){
			tvTitle.setText(msgTable.title);
			tvContent.setText(msgTable.content);
			// Shows only the first ten characters of createDate, so the stored value needs at
			// least ten characters.
			tvDate.setText(msgTable.createDate.substring(0, 10));
			// Only unread rows trigger the network call; already-read rows are just displayed.
			if(msgTable.receiverRead == 0){
				read(String.valueOf(msgTable.msgId));
			}
		}
	}

	private void read(String messageIds) {
		try {
			// The reply to task 18 arrives in a ReadHandler for the shown message.
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(18, new ReadHandler(msgTable));
			httpTask.setSingleTaskFlag(true);
			// One id is sent, as text, under the messageIds key.
			httpTask.addParam("messageIds", messageIds);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds on to the row that was shown when the request was sent, so a reply that arrives after
	 * the user has moved on still updates that row.
	 */
	class ReadHandler extends UiHandler {
		private final MessageTable readTable;

		ReadHandler(MessageTable readTable) {
			this.readTable = readTable;
		}
		
		@Override
		public void receiverMessage(Message msg) {
			
			// Replies that arrive while the activity is finishing are ignored.
			if (Act_MessageDetail.this == null || isFinishing()) {
				return;
			}
			// Only arg1 500 and 700 are handled; within 500, arg2 selects the reaction.
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					updateMsgTable(readTable);
				}else if (msg.arg2 == 3) {
					// Server text is shown only if it contains Chinese characters; otherwise a
					// fixed fallback message is shown.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_MessageDetail.this,
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_MessageDetail.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_MessageDetail.this,
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_MessageDetail.this, "数据请求失败");
					}
				}else if (msg.arg2 == 5) {
					// Code 5 opens the re-login dialog, with the server text when it contains
					// Chinese characters and a fixed prompt otherwise.
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_MessageDetail.this, "数据请求失败");
					Logger.i("lzrtest", "消息详情：" + msg.obj.toString());
				}
				break;
			case 700:
				// This failure is only logged; no toast is shown here.
				Logger.e("lzrtest", getString(R.string.taskerror));
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Cancel just closes the dialog; the confirm button logs the user out and restarts at the
	 * login screen.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit,
				null);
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
				SharedPreferences setting = getSharedPreferences("spfconfig", 0);		
				// Clearing islogin before moving to Act_Login; apply writes the change
				// asynchronously.
				setting.edit().putBoolean("islogin", false).apply();
				// Calls exit on the application object before this activity finishes and the login
				// screen starts.
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_MessageDetail.this, Act_Login.class);
				startActivity(intent);
			}
		});
		// Touching outside the dialog does not close it, so only one of the two buttons can close
		// it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dialog width is 90% of the screen width, truncated to int; for example, 1080 px gives
		// 972.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}
}
