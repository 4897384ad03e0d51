/*
 * Reports the outcome of a requestType 1 reply that carries no payload. It parses the JSON, reads
 * type and message, and sends message to the handler with code 1 for success, 3 for warn, 4 for
 * error, 5 for lose and -1 for anything else. A null response or a parse failure sends -1 with a
 * fixed error text.
 */
package com.garlerel.employee.net;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONObject;

/**
 * 用于处理json 中无具体数据的请求 网络请求监听器，用于监听网络请求结果
 * {"type":"success","message":"数据加载成功!",result:xxx}
 */
public class NoDataListenner extends NetTaskStateListenner {
    public NoDataListenner(int belongFunctionID, UiHandler uiHandler) {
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
                // A missing message key throws even on success, so such a reply surfaces as -1
                // through the catch.
                String message = jsonObject.getString("message");
                if (type.trim().equals("success")) {
                    // On success message itself is the payload, because result is never read.
                    sendMsg(belongFunctionID, 500, 1, message);
                } else if (type.trim().equals("warn")) {
                    sendMsg(belongFunctionID, 500, 3, message);
                } else if (type.trim().equals("error")) {
                    sendMsg(belongFunctionID, 500, 4, message);
                } else if (type.trim().equals("lose")) {
                    sendMsg(belongFunctionID, 500, 5, message);
                } else {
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
