/*
 * Turns the reply to a photo upload into one handler message. A requestType 1 response is parsed
 * as JSON, and on success the url field is sent with code 1. warn, error and lose send message
 * with codes 3, 4 and 5. Any other type, a null response or a parse failure sends -1.
 */
package com.garlerel.employee.net;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONObject;

public class UploadPhotoListener extends NetTaskStateListenner {
    public UploadPhotoListener(int belongFunctionID, UiHandler uiHandler) {
        super(belongFunctionID, uiHandler);
    }

    @Override
    public void onFinished(int requestType, Object object) {
        // Only requestType 1 is handled; any other value sends nothing.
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
                // type and message are still required: a reply missing either throws and is
                // reported through the catch as -1 with the fixed error text.
                String type = jsonObject.getString("type");
                String message = jsonObject.getString("message");
                // url is read before type is checked. A reply without url reads it as empty,
                // so warn, error and lose replies keep their own code and message.
                String url = jsonObject.optString("url");
                if (type.trim().equals("success")) {
                    // A success reply with no url or an empty one, for example
                    // {"type":"success","message":"ok"}, is sent as -1 with a fixed text instead
                    // of code 1.
                    if (url != null && url.length() > 0) {
                        sendMsg(belongFunctionID, 500, 1, url);
                    } else {
                        sendMsg(belongFunctionID, 500, -1, "图片路径为空");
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
