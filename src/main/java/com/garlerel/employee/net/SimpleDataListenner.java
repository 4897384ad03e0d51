/*
 * Handles requestType 1 replies in which result is optional. After parsing type and message it
 * reads result only if that key is present. It then sends one handler message: result with code 1
 * on success, message with codes 3, 4 and 5 for warn, error and lose, and -1 for any other type, a
 * null response or a parse failure.
 */
package com.garlerel.employee.net;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONObject;

/**
 * 用于处理json 中无具体数据的请求  网络请求监听器，用于监听网络请求结果
 * {"type":"success","message":"数据加载成功!",result:xxx} 或  {"type":"success","message":"数据加载成功!",}
 */
public class SimpleDataListenner extends NetTaskStateListenner {
    public SimpleDataListenner(int belongFunctionID, UiHandler uiHandler) {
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
                // Checking has first keeps an absent key from throwing into the catch. With the ""
                // default, {"type":"success","message":"ok"} still sends code 1 with an empty
                // string, where a stricter listener would report -1.
                String result = "";
                if (jsonObject.has("result")) {
                    result = jsonObject.getString("result");
                }

                if (type.trim().equals("success")) {
                    // message is dropped on success; the handler receives only result.
                    sendMsg(belongFunctionID, 500, 1, result);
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
