/*
 * Keeps the locally stored protocol text of one type in sync with the server and shows it in a
 * TextView, or, from the one-argument constructor, only stores every protocol the server returns.
 * The two-argument constructor first shows what ProtocolTable already holds via setProtocol, then
 * protocolNet queues a network task whose reply comes back to uiHandler. The handler parses the
 * reply with JSONObject and Gson, writes new or changed rows, and refreshes showText; allFlag
 * chooses between the bulk-store path and the single-type path.
 */
package com.garlerel.employee.util;

import android.app.Activity;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.table.ProtocolTable;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议
 */
public class ProtocolNet {

    private TextView showText;

    //协议
    private String protocolType = "";

    /**
     * True only from the one-argument constructor, which leaves showText unset, so every handler
     * path that touches the view checks this flag first.
     */
    private boolean allFlag = false;

    private Activity activity;

    private SQLiteHelper dbHelper;

    public ProtocolNet(Activity activity) {
        this.activity = activity;
        this.allFlag = true;
        // uiHandler is a field initializer, so it is already assigned when the constructor body
        // queues the task.
        protocolNet();
    }

    public ProtocolNet(Activity activity,TextView showText,String protocolType) {
        this.activity = activity;
        this.showText = showText;
        this.protocolType = protocolType;
        dbHelper = SQLiteHelper.getInstance(activity,"yuepin.db",1);
        setProtocol();
        protocolNet();
    }

    /**
     * 协议
     */
    public void protocolNet(){
        try {
            // Task 133 is built bound to uiHandler, so its outcome is delivered to
            // receiverMessage; any failure while building or queuing it is only printed.
            HttpTask setPasswordTask = (HttpTask) TaskFactory.getInstance(activity).produceNetTask(133, uiHandler);
            setPasswordTask.setSingleTaskFlag(true);
            SortNetWork.addNetTask(setPasswordTask);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取协议内容
     */
    public ProtocolTable getProtocol(){
        SQLiteHelper dbHelper = SQLiteHelper.getInstance(activity,"yuepin.db",1);
        // 转义单引号，避免拼接的类型值破坏查询语句
        String sqlStr = "select * from ProtocolTable where type='" + String.valueOf(protocolType).replace("'", "''") +"'";
        ArrayList<ProtocolTable> protocols = BaseTable.queryLocalDataBase(activity,dbHelper, ProtocolTable.class,sqlStr);
        // Only the first matching row is used, and a row with null content counts as absent, so
        // callers get either usable text or null.
        if(protocols != null && !protocols.isEmpty() && protocols.get(0).content != null){
            return protocols.get(0);
        }
        return null;
    }

    public void setProtocol(){
        if(getProtocol() != null) {
            showText.setText(getProtocol().content);
        }
        else {
            showText.setText("暂无");
        }
    }

    UiHandler uiHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            // Drops replies that arrive after the activity is closing or gone, so no view or
            // database work is done for it.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.arg1) {
                case 500 :
                    if (msg.arg2 == 1) {
                        String result = msg.obj.toString();
                        String resultstr = "";
                        try {
                            // The reply is read as an object holding a protocols array; if that
                            // fails resultstr stays empty, and a null list from Gson is swapped
                            // for an empty one so the loops do nothing.
                            resultstr = new JSONObject(result).getString("protocols");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ProtocolTable currentP = getProtocol();
                        ArrayList<ProtocolTable> lists =new Gson().fromJson(resultstr,new TypeToken<ArrayList<ProtocolTable>>(){}.getType());
                        if(allFlag) {
                            for (ProtocolTable protocol : lists != null ? lists : new ArrayList<ProtocolTable>()) {
                                protocol.insertOrUpdateLocalDataBase(activity, dbHelper);
                            }
                        }else {
                            for (ProtocolTable protocol : lists != null ? lists : new ArrayList<ProtocolTable>()) {
                                // With nothing cached, the first entry of protocolType is stored;
                                // with a cached row, the first matching entry whose timestamp
                                // differs replaces it. Example: cached timestamp T1 and the server
                                // sends T1, so nothing is written and the cached content is shown
                                // again; with T2 it is stored and shown.
                                if(currentP == null){
                                    if(protocol.type.equals(protocolType)) {
                                        protocol.insertOrUpdateLocalDataBase(activity, dbHelper);
                                        currentP = protocol;
                                        break;
                                    }
                                }else{
                                    if(protocol.type.equals(protocolType) && !protocol.timestamp.equals(currentP.timestamp)) {
                                        protocol.insertOrUpdateLocalDataBase(activity, dbHelper);
                                        currentP = protocol;
                                        break;
                                    }
                                }
                            }
                            if(currentP != null){
                                showText.setText(currentP.content);
                            }else{
                                showText.setText("暂无");
                            }
                        }
                    } else {
                        Logger.e("lzrtest", "获取协议信息：" + msg.obj.toString());
                    }
                    break;
                case 700:
                    // Code 700 reshows the cached text only on the single-type path, since the
                    // bulk path has no showText.
                    if(!allFlag) {
                        setProtocol();
                    }
                    break;
            }
        }
    };
}
