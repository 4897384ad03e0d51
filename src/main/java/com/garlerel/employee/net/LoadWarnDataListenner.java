/*
 * Parses a requestType 1 JSON reply and sends one handler message whose code follows type: 1 with
 * result on success, 3 on warn, 4 on error, 5 on lose and -1 otherwise. Unlike a plain loader, a
 * warn reply carries both message and result, packed into a two-element String array. A null
 * response or any exception during parsing sends -1 with a fixed error text.
 */
package com.garlerel.employee.net;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONObject;

/**
 * 用于处理json 中result数据不为空 请求结果也不为成功 的情况  网络请求监听器，用于监听网络请求结果
 * {"type":"success","message":"数据加载成功!",result:xxx}
 */
public class LoadWarnDataListenner extends NetTaskStateListenner {
    public LoadWarnDataListenner(int belongFunctionID, UiHandler uiHandler) {
        super(belongFunctionID, uiHandler);
    }

    @Override
    public void onFinished(int requestType, Object object) {
        if (requestType == 1) {
            handlerString(object);
        }
    }

    private void handlerString(Object object) {
        try {
            if (object != null) {
                Logger.i("lzrtest", "******相应结果**********\n" + object.toString()
                        + "\n******相应结果**********\n");
                JSONObject jsonObject = new JSONObject(object.toString());
                String type = jsonObject.getString("type");
                String message = jsonObject.getString("message");
                if (type.trim().equals("success")) {
                    // On success the result key is required; if it is absent, getString throws and
                    // the reply is reported through the catch as -1.
                    String result = jsonObject.getString("result");
                    if (result != null && result.length() > 0) {
                        sendMsg(belongFunctionID, 500, 1, result);
                    } else {
                        sendMsg(belongFunctionID, 500, -1, "result is null");
                    }
                } else if (type.trim().equals("warn")) {
                    // getString also throws here when result is absent, so a warn reply without
                    // result reaches the catch and sends -1, not code 3. Only a present but empty
                    // result takes the else branch below.
                    String result = jsonObject.getString("result");
                    if (result != null && result.length() > 0) {
                        // Index 0 holds message and index 1 holds result;
                        // {"type":"warn","message":"m","result":"r"} sends {"m","r"} with code 3.
                        sendMsg(belongFunctionID, 500, 3, new String[]{message, result});
                    } else {
                        sendMsg(belongFunctionID, 500, 3, new String[]{message, ""});
                    }
                } else if (type.trim().equals("error")) {
                    sendMsg(belongFunctionID, 500, 4, message);
                } else if (type.trim().equals("lose")) {
                    sendMsg(belongFunctionID, 500, 5, message);
                } else {
                    // Any unrecognised type, including one that differs only in case, sends -1
                    // with the server's message.
                    sendMsg(belongFunctionID, 500, -1, message);
                }
            } else {
                sendMsg(belongFunctionID, 500, -1, "服务器返回数据异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMsg(belongFunctionID, 500, -1, "服务器返回数据异常");
        }
    }
}
