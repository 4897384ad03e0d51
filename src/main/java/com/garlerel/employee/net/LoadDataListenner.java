/*
 * Parses a JSON reply with type, message and result fields and turns it into one handler message.
 * onFinished hands requestType 1 responses to handlerString, which picks a code from type: success
 * sends result with code 1; warn, error and lose send message with codes 3, 4 and 5; any other
 * type sends -1. A null response or any exception sends -1 with a fixed error text.
 */
package com.garlerel.employee.net;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONObject;

/**
 * 用于处理json 中result数据不为空的请求  网络请求监听器，用于监听网络请求结果
 * {"type":"success","message":"数据加载成功!",result:xxx}
 */
public class LoadDataListenner extends NetTaskStateListenner {
    public LoadDataListenner(int belongFunctionID, UiHandler uiHandler) {
        super(belongFunctionID, uiHandler);
    }

    @Override
    public void onFinished(int requestType, Object object) {
        // Responses with any other requestType produce no message at all.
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
                // getString throws when type or message is missing, so such a reply lands in the
                // catch and sends -1 with the fixed text rather than the server's message.
                String type = jsonObject.getString("type");
                String message = jsonObject.getString("message");
                // Trimming lets " success " match, but the comparison is case-sensitive, so
                // "Success" falls through to the last else and sends -1 with message.
                if (type.trim().equals("success")) {
                    String result = jsonObject.getString("result");
                    // An empty result, for example "result":"", counts as a failure and is sent as
                    // -1.
                    if (result != null && result.length() > 0) {
                        sendMsg(belongFunctionID, 500, 1, result);
                    } else {
                        sendMsg(belongFunctionID, 500, -1, "result is null");
                    }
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
