/*
 * Shows the signed-in user's messages and one announcement, keeping a local SQLite copy keyed by
 * the phone number saved in preferences. Each resume or pull-down queues network task 102.
 * messageHandler writes the returned announcements and messages into the tables, reads them back
 * unread-first and rebuilds the list through updateUI; on failure it still redraws from the local
 * rows. A checkbox toggles a delete mode that the Adapter reads through isShowRemove, and
 * confirming a row's delete removes it from memory, from the table and, through task 19, from the
 * server. onPause empties the in-memory list and announcement so each return rebuilds them.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.AnnouncementBean;
import com.garlerel.employee.bean.MessageBean;
import com.garlerel.employee.table.AnnouncementTable;
import com.garlerel.employee.table.MessageTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.FixedListView;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.refreshscrollview.PullToRefreshBase;
import com.garlerel.employee.view.refreshscrollview.PullToRefreshScrollView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.JSONHelper;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页面
 */
public class Act_Message extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Rows read from MessageTable for this phone, unread first. queryMsgTable fills it and the
     * Adapter reads it; onPause empties it and row deletion shrinks it.
     */
    private ArrayList<MessageTable> messageList = new ArrayList<MessageTable>();//消息列表
    private PullToRefreshScrollView scrollView;
    private LoadDataDialog loadDialog;//加载后台数据对话框
    private LoadDataDialog submitDialog;//提交数据对话框
    private TextView tvTitle, tvMsgTitle, tvMsgContent, tvMsgDate;
    private FixedListView lvMessage;
    private Adapter adapter;
    private LinearLayout imgNull;
    private Intent intent;
    /**
     * True until the first status-100 callback shows loadDialog, so only the first load shows that
     * dialog; later loads rely on the pull-to-refresh header or show nothing.
     */
    private boolean isFirst;
    private SQLiteHelper dbHelper;
    /**
     * Read once in onCreate; every query, insert and delete on the local tables is filtered or
     * tagged by this value.
     */
    private String phoneNum;
    /**
     * The single announcement shown above the list, picked by queryAnnTable; null hides the
     * announcement row and counts toward the empty state.
     */
    private AnnouncementTable announcement = null;
    private CheckBox cbRemove;
    private RelativeLayout llPlatformMsg,root;
    private View bottomLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message);
        loadDialog = new LoadDataDialog(this);
        submitDialog = new LoadDataDialog(this, "删除中......");
        isFirst = true;
        ProjectApplaction.getInstance().addActivity(this);
        // Opens the shared helper for yuepin.db at schema version 1; all table reads and writes
        // below go through it.
        dbHelper = SQLiteHelper.getInstance(getApplicationContext(), "yuepin.db", 1);
        phoneNum = getSharedPreferences("spfconfig", 0).getString("phonenum", "");
        // Sent before the views exist, telling receivers of action msg that messages have been
        // seen.
        Intent mIntent = new Intent("msg");// 更新未读消息红点标记
        mIntent.putExtra("isRead", true);
        sendBroadcast(mIntent);
        initView();
    }

    @Override
    protected void onResume() {
        Log.i("caik", "onResume");
        super.onResume();
        // The delete icons are hidden and the checkbox is reset on every resume.
        isShowRemove = false;
        // The checkbox listener skips its work while messageList is empty, which onPause has made
        // it by now, so the flags around this call are set by hand.
        cbRemove.setChecked(false);
        lvMessage.setItemsCanFocus(true);
        llPlatformMsg.setClickable(true);
        getMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(this, Act_MessageDetail.class);
        // Only the row index is passed; it refers to the list's current order, unread first then
        // newest.
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.platform_msg:
                intent = new Intent(this, Act_PlatformMsgList.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        cbRemove = (CheckBox) findViewById(R.id.cb_remove);
        lvMessage = (FixedListView) findViewById(R.id.lv_message);
        tvMsgTitle = (TextView) findViewById(R.id.tv_msg_title);
        tvMsgContent = (TextView) findViewById(R.id.tv_message);//显示通告内容
        tvMsgDate = (TextView) findViewById(R.id.tv_date);
        llPlatformMsg = (RelativeLayout) findViewById(R.id.platform_msg);
        // The announcement row and the divider stay hidden until updateUI finds data for them.
        llPlatformMsg.setVisibility(View.GONE);
        bottomLine = findViewById(R.id.bottom_line);
        bottomLine.setVisibility(View.GONE);
        root=(RelativeLayout)findViewById(R.id.root);
        imgNull=(LinearLayout)findViewById(R.id.img_null);
        llPlatformMsg.setOnClickListener(this);
        tvTitle.setText(R.string.message);
        lvMessage.setOnItemClickListener(this);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        scrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");//不显示上次更新时间
        scrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");//加载旋转框描述文本(下拉)
        scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");//加载旋转框描述文本(加载中)
        scrollView.getLoadingLayoutProxy().setReleaseLabel("释放立即刷新");//加载旋转框描述文本(释放)
        // Only a pull down from the top refreshes; it reruns getMessage, whose handler calls
        // onRefreshComplete.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置只允许从头部下拉
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {//加载数据
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getMessage();
            }
        });
        cbRemove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no messages the box can still toggle, but delete mode is not entered and
                // isShowRemove stays false.
                if (messageList != null && messageList.size() > 0) {
                    if (isChecked) {
                        // Delete mode turns off item focus and clicks on the announcement row, and
                        // notifyDataSetChanged makes getView show or hide each row's delete area.
                        isShowRemove = true;
                        adapter.notifyDataSetChanged();
                        lvMessage.setItemsCanFocus(false);
                        llPlatformMsg.setClickable(false);
                    } else {
                        isShowRemove = false;
                        adapter.notifyDataSetChanged();
                        lvMessage.setItemsCanFocus(true);
                        llPlatformMsg.setClickable(true);
                    }
                }
            }
        });
    }

    private void updatebg(){
        // Only toggles the empty-state image; unlike updateUI it leaves the background, the
        // announcement row and the adapter alone, which suits the delete callback where the list
        // is already updated.
        if((announcement == null) && (messageList == null||messageList.size() <= 0)){
            imgNull.setVisibility(View.VISIBLE);
        }else{
            imgNull.setVisibility(View.GONE);
        }
    }
    /**
     * 更新UI
     */
    private void updateUI() {
        // Empty means no announcement and no messages; then the light grey background and the
        // empty image show and nothing else is touched.
        if((announcement == null) && (messageList == null||messageList.size() <= 0)){
            root.setBackgroundColor(Color.parseColor("#fafafa"));
            imgNull.setVisibility(View.VISIBLE);
        }else{
            root.setBackgroundColor(Color.parseColor("#ffffff"));
            imgNull.setVisibility(View.GONE);
            //公示公告显示
            if (announcement != null) {
                llPlatformMsg.setVisibility(View.VISIBLE);
                tvMsgTitle.setText(announcement.title + ": ");
                // Keeps the first ten characters of createDate, so the stored value must be at
                // least that long or substring throws.
                tvMsgDate.setText(announcement.createDate.substring(0, 10));
                tvMsgContent.setText(announcement.content);
            } else {
                llPlatformMsg.setVisibility(View.GONE);
            }
            // A new Adapter is built on every call because queryMsgTable replaces the messageList
            // object.
            adapter = new Adapter();
            lvMessage.setAdapter(adapter);
            if(messageList != null && messageList.size() > 0){
                bottomLine.setVisibility(View.VISIBLE);
            }else{
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取消息
     */
    private void getMessage() {
        try {
            // Task 102 is bound to messageHandler, which receives all its status callbacks; a
            // failure to build or queue it is only printed.
            HttpTask messageTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(102, messageHandler);
            messageTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(messageTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除消息
     *
     * @param msgId
     */
    private void deleteMsg(long msgId) {
        // An id of 0 is skipped and no request is sent.
        if (msgId != 0) {
            try {
                // submitDialog is shown before queuing and dismissed by deleteMsgHandler on 500,
                // 600 or 700, or in the catch below if building the task throws.
                submitDialog.show();
                HttpTask deleteMsgTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(19, deleteMsgHandler);
                // Sends one id as text under messageIds.
                deleteMsgTask.addParam("messageIds", String.valueOf(msgId));
                deleteMsgTask.setSingleTaskFlag(false);
                SortNetWork.addNetTask(deleteMsgTask);
            } catch (Exception e) {
                if (submitDialog.isShowing()) {
                    submitDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除消息数据库数据
     *
     * @param msgId
     * @param phoneNum
     */
    private void deleteMsgTable(long msgId, String phoneNum) {
        // Deletes only this user's copy: both the message id and the phone number must match.
        String whereClause = "msgId=? and phoneNum=?";
        String[] whereArgs = new String[]{String.valueOf(msgId), phoneNum};
        dbHelper.delete("MessageTable", whereClause, whereArgs);
    }

    /**
     * 更新/插入消息本地数据库
     *
     * @param msgList
     */
    private void insertMsgTable(ArrayList<MessageBean> msgList) {
        if (msgList != null && msgList.size() > 0) {
            // Each bean becomes a MessageTable row tagged with this phone number and written
            // through insertOrUpdateLocalDataBase.
            for (int i = 0; i < msgList.size(); i++) {
                MessageTable table = new MessageTable();
                table.msgId = msgList.get(i).id;
                table.content = msgList.get(i).content;
                table.createDate = msgList.get(i).createDate;
                table.phoneNum = phoneNum;

                // The boolean is stored as 1 or 0 because queryMsgTable sorts by it and getView
                // compares it with 1.
                if (msgList.get(i).receiverRead) {
                    table.receiverRead = 1;
                } else {
                    table.receiverRead = 0;
                }
                table.title = msgList.get(i).title;
                table.insertOrUpdateLocalDataBase(this, dbHelper);
            }
        }
    }

    /**
     * 将本地尚未标记为已读的公示公告写入本地数据库
     *
     * @param annList
     */
    private void insertAnnTable(ArrayList<AnnouncementBean> annList) {
        // Collects ids of announcements this user has already marked read; the phone number is
        // quoted through quoteSql.
        String sqlStr = "select annId from AnnouncementTable where receiverRead = 1 and phoneNum = " + quoteSql(phoneNum);
        Cursor cursor = null;
        ArrayList<Long> idList = new ArrayList<Long>();
        try {
            cursor = dbHelper.queryTheCursor(sqlStr);
            // On an empty result the cursor is already after the last row, so the loop adds
            // nothing and every incoming announcement is written.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                idList.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (annList != null && annList.size() > 0) {
            for (int i = 0; i < annList.size(); i++) {
                // Skipping read ids keeps a local read mark from being reset to 0 by server data;
                // e.g. the server sends ids 7 and 8, 7 is already read locally, so only 8 is
                // written with receiverRead 0.
                if (!idList.contains(annList.get(i).id)) {
                    AnnouncementTable table = new AnnouncementTable();
                    table.annId = annList.get(i).id;
                    table.title = annList.get(i).title;
                    table.content = annList.get(i).content;
                    table.createDate = annList.get(i).createDate;
                    table.receiverRead = 0;
                    table.phoneNum = phoneNum;
                    table.insertOrUpdateLocalDataBase(this, dbHelper);
                }
            }
        }
    }

    /**
     * 转为SQL字符串字面量
     */
    private static String quoteSql(String value) {
        // Wraps the value in single quotes and doubles any quote inside it, e.g. a'b becomes
        // 'a''b', so it can sit inside the hand-built SQL strings.
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /**
     * 读消息  本地数据库
     */
    private void queryMsgTable() {
        // Ascending receiverRead puts 0 rows before 1 rows, newest first within each group; e.g.
        // unread rows from days 3 and 1 come before a read row from day 5.
        String sqlStr = "select * from MessageTable where phoneNum = " + quoteSql(phoneNum) + " order by receiverRead , createDate DESC";//查询全部消息，未读在前
        messageList = BaseTable.queryLocalDataBase(this, dbHelper, MessageTable.class, sqlStr);
        if (messageList != null && messageList.size() > 0) {
            int i = 0;
            for (MessageTable table : messageList) {
                i++;
                Logger.i("lzrtest", "消息是否已读 " + i + "   " + table.receiverRead);
            }
        }
    }

    /**
     * 读公示公告 本地数据库
     */
    private void queryAnnTable() {
        String sqlStr = "select * from AnnouncementTable where phoneNum = " + quoteSql(phoneNum) + " order by receiverRead, createDate DESC";
        ArrayList<AnnouncementTable> annTableList = BaseTable.queryLocalDataBase(this, dbHelper, AnnouncementTable.class, sqlStr);
        if (annTableList != null && annTableList.size() > 0) {
            // With the same ordering as messages, the first row is the newest unread announcement,
            // or the newest read one if none is unread; when no rows come back announcement keeps
            // its previous value, and onPause is what resets it to null.
            announcement = annTableList.get(0);
        } else {
            Logger.i("lzrtest", "annTableList is null");
        }
    }

    /**
     * 消息监听类
     */
    UiHandler messageHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (Act_Message.this != null && !Act_Message.this.isFinishing()) {
                Logger.e("lzrtest", "消息： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
                // arg1 is the task status: 100 shows the first-load dialog, 500 carries a result
                // whose arg2 selects success or a failure kind, and 600 and 700 redraw from local
                // rows; every branch except 100 closes the dialog and the refresh header.
                switch (msg.arg1) {
                    case 100:
                        if (isFirst && loadDialog != null && !loadDialog.isShowing()) {
                            loadDialog.show();
                            isFirst = false;
                        }
                        break;
                    case 500:
                        if (scrollView.isRefreshing()) {
                            scrollView.onRefreshComplete();
                        }
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }

                        // arg2 1 is the only branch that writes to the tables; the result must be
                        // a JSON object holding announcements and messages strings.
                        if (msg.arg2 == 1) {
                            String result = msg.obj.toString();
                            String announcements = "";
                            String messages = "";
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                announcements = resultJson.getString("announcements");
                                messages = resultJson.getString("messages");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!"".equals(announcements)) {
                                ArrayList<AnnouncementBean> list = JSONHelper.parseArrayList(announcements, AnnouncementBean.class);
                                insertAnnTable(list);
                            } else {
                                Logger.e("lzrtest", "announcements is null");
                            }
                            if (!"".equals(messages)) {
                                ArrayList<MessageBean> list = JSONHelper.parseArrayList(messages, MessageBean.class);
                                insertMsgTable(list);
                            } else {
                                Logger.e("lzrtest", "messages is null");
                            }
                            // The announcement is read first and the messages second, both before
                            // updateUI, which reads announcement and messageList.
                            queryAnnTable();
                            queryMsgTable();
                            updateUI();
                        } else {
                            // Codes 3 and 4 are handled the same way: redraw from local rows, then
                            // toast the server text if it contains Chinese characters, else a
                            // generic failure text.
                            if (msg.arg2 == 3) {
                                if (loadDialog.isShowing()) {
                                    loadDialog.dismiss();
                                }
                                if (scrollView.isRefreshing()) {
                                    scrollView.onRefreshComplete();
                                }
                                queryAnnTable();
                                queryMsgTable();
                                updateUI();
                                if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                    ProjectUtil.showTextToast(Act_Message.this, msg.obj.toString());
                                } else {
                                    ProjectUtil.showTextToast(Act_Message.this, "数据请求失败");
                                }
                            } else if (msg.arg2 == 4) {
                                if (loadDialog.isShowing()) {
                                    loadDialog.dismiss();
                                }
                                if (scrollView.isRefreshing()) {
                                    scrollView.onRefreshComplete();
                                }
                                queryAnnTable();
                                queryMsgTable();
                                updateUI();
                                if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                    ProjectUtil.showTextToast(Act_Message.this, msg.obj.toString());
                                } else {
                                    ProjectUtil.showTextToast(Act_Message.this, "数据请求失败");
                                }
                            } else if (msg.arg2 == 5) {
                                if (loadDialog.isShowing()) {
                                    loadDialog.dismiss();
                                }
                                if (scrollView.isRefreshing()) {
                                    scrollView.onRefreshComplete();
                                }
                                queryAnnTable();
                                queryMsgTable();
                                updateUI();
                                if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                    reLoginDialog(msg.obj.toString());
                                } else {
                                    reLoginDialog("当前用户登录已失效，请重新登录！");
                                }
                            } else {
                                if (loadDialog.isShowing()) {
                                    loadDialog.dismiss();
                                }
                                if (scrollView.isRefreshing()) {
                                    scrollView.onRefreshComplete();
                                }
                                queryAnnTable();
                                queryMsgTable();
                                updateUI();
                                ProjectUtil.showTextToast(Act_Message.this, "数据请求失败");
                                Logger.i("lzrtest", "消息：" + msg.obj.toString());
                            }
                        }
                        break;
                    // 600 redraws from local rows without a toast; 700 below adds the taskerror
                    // toast.
                    case 600:
                        if (scrollView.isRefreshing()) {
                            scrollView.onRefreshComplete();
                        }
                        if (loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        queryAnnTable();
                        queryMsgTable();
                        updateUI();
                        break;
                    case 700:
                        if (scrollView.isRefreshing()) {
                            scrollView.onRefreshComplete();
                        }
                        if (loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        queryAnnTable();
                        queryMsgTable();
                        updateUI();
                        ProjectUtil.showTextToast(Act_Message.this, getString(R.string.taskerror));
                        break;
                }
            }
        }
    };

    /**
     * 删除消息监听类
     */
    UiHandler deleteMsgHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (Act_Message.this != null && !Act_Message.this.isFinishing()) {
                Logger.e("lzrtest", "消息删除： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
                switch (msg.arg1) {
                    // Local and in-memory removal already happened before the request, so on a
                    // result only the dialog closes and the empty image is rechecked.
                    case 500:
                        if (submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        updatebg();
                        Logger.e("lzrtest", msg.obj.toString());
                        break;
                    case 600:
                        if (submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        break;
                    case 700:
                        if (submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        ProjectUtil.showTextToast(Act_Message.this, getString(R.string.taskerror));
                        break;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Emptying the shared list and notifying the adapter keeps the ListView's count in step;
        // with announcement cleared too, the fetch in onResume rebuilds everything.
        if (messageList != null && messageList.size() > 0) {
            messageList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        announcement = null;
    }

    /**
     * 重新登录提示框
     *
     * @param alert
     */
    private void reLoginDialog(String alert) {
        final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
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
        View line = rootView.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        Button btnSure = (Button) rootView.findViewById(R.id.sure);
        btnSure.setText("重新登陆");
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirming clears the islogin flag, calls the application's exit, finishes this
                // screen and opens Act_Login.
                getSharedPreferences("spfconfig", 0).edit().putBoolean("islogin", false).apply();
                ProjectApplaction.getInstance().exit();
                finish();
                Intent intent = new Intent(Act_Message.this, Act_Login.class);
                startActivity(intent);
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(rootView);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is 90% of the screen width, e.g. a width of 1080 gives 972.
        lp.width = (int) (SystemUtil.getScreenWidth(Act_Message.this) * 0.9);
        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so none outlives the activity's window.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }

    /**
     * 获取删除按钮状态
     * @return
     */
    public boolean getRemoveStatus(){
        // Reports false before initView has bound the checkbox.
        return cbRemove == null ? false : cbRemove.isChecked();
    }
    public void showRemove(){
        // Changes the box only when its state differs, so the checkbox listener runs once and then
        // decides delete mode.
        if(cbRemove != null && !cbRemove.isChecked()){
            cbRemove.setChecked(true);
        }
    }
    public void hideRemove(){
        if(cbRemove != null && cbRemove.isChecked()){
            cbRemove.setChecked(false);
        }
    }

    /**
     * Read by getView to show or hide each row's delete area; it is changed by the checkbox
     * listener, onResume and the deletion of the last message.
     */
    private boolean isShowRemove = false;

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as no rows.
            return messageList == null ? 0 : messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not the message id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder;
            // Recycled rows reuse the tagged HolderView, so every field below is reset on each
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(Act_Message.this).inflate(R.layout.item_message, null);
                holder = new HolderView();
                holder.imgNew = (ImageView) convertView.findViewById(R.id.img_new);
                holder.imgRemove = (ImageView) convertView.findViewById(R.id.img_delete);
                holder.llRemove = (LinearLayout) convertView.findViewById(R.id.ll_delete);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            // Read rows are grey and hide the new marker; unread rows get darker text and show the
            // marker.
            if (messageList.get(position).receiverRead == 1) {
                holder.imgNew.setVisibility(View.INVISIBLE);
                holder.tvTitle.setTextColor(Color.parseColor("#9e9e9e"));
                holder.tvMessage.setTextColor(Color.parseColor("#9e9e9e"));
            } else {
                holder.imgNew.setVisibility(View.VISIBLE);
                holder.tvTitle.setTextColor(Color.parseColor("#3f3f3f"));
                holder.tvMessage.setTextColor(Color.parseColor("#848484"));
            }
            if (isShowRemove) {
                holder.llRemove.setVisibility(View.VISIBLE);
            } else {
                holder.llRemove.setVisibility(View.GONE);
            }
            // The position travels on the icon's tag and is set on every bind, because recycled
            // views move between rows.
            HolderTag tag = new HolderTag(position);
            holder.imgRemove.setTag(tag);
            holder.imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HolderTag tag = (HolderTag) v.getTag();
                    // Captures the MessageTable object, so removal below is by object rather than
                    // by index.
                    final MessageTable item = messageList.get(tag.position);
                    final Dialog dialog = new Dialog(Act_Message.this, R.style.dialog4style);
                    View rootView = LayoutInflater.from(Act_Message.this).inflate(R.layout.dialog_alert, null);
                    TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
                    tvContent.setText("确认删除？");
                    rootView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    rootView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the message in memory first so the row disappears at once,
                            // then deletes the local row, then the server copy through deleteMsg.
                            messageList.remove(item);
                            Adapter.this.notifyDataSetChanged();
                            deleteMsgTable(item.msgId, phoneNum);//删除本地消息
                            deleteMsg(item.msgId);//服务端删除
                            // When the last message is gone, delete mode is left by hand, since
                            // the checkbox listener ignores changes on an empty list.
                            if (messageList.size() == 0 || messageList == null) {
                                cbRemove.setChecked(false);
                                isShowRemove = false;
                                lvMessage.setItemsCanFocus(true);
                                llPlatformMsg.setClickable(true);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(rootView);
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = (int) (SystemUtil.getScreenWidth(Act_Message.this) * 0.9);
                    dialogWindow.setAttributes(lp);
                    dialog.show();
                }
            });
            // Same ten-character date rule as the announcement row.
            holder.tvDate.setText(messageList.get(position).createDate.substring(0, 10));
            holder.tvMessage.setText(messageList.get(position).content);
            holder.tvTitle.setText(messageList.get(position).title);
            return convertView;
        }
    }

    /**
     * Holds the row position captured when the delete icon was bound.
     */
    class HolderTag {
        int position;

        public HolderTag(int position) {
            this.position = position;
        }
    }

    /**
     * Cached child views of one item_message row, kept in the row's tag.
     */
    private static class HolderView {
        TextView tvTitle;//消息标题
        TextView tvMessage;//内容
        TextView tvDate;//时间
        ImageView imgNew;//新消息标志
        ImageView imgRemove;//删除按钮
        LinearLayout llRemove;
    }
}
