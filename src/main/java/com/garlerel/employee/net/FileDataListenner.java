/*
 * Forwards the server response to the UI handler without parsing it. onFinished passes only
 * requestType 2 responses to handlerString, which logs the text and sends the object unchanged
 * with code 1. A null object, or an exception while handling it, sends code -1 with a fixed error
 * text instead.
 */
package com.garlerel.employee.net;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.util.Logger;

/**
 * 将服务器返回的数据原样转发
 */
public class FileDataListenner extends NetTaskStateListenner {
    public FileDataListenner(int belongFunctionID, UiHandler uiHandler) {
        super(belongFunctionID, uiHandler);
    }

    @Override
    public void onFinished(int requestType, Object object) {
        // Any other requestType is dropped, so no message reaches the handler for it.
        if (requestType == 2) {
            handlerString(object);
        }
    }

    private void handlerString(Object object) {
        try {
            if (object != null) {
                Logger.i("lzrtest", "******相应结果**********\n" + object.toString()
                        + "\n******相应结果**********\n");
                sendMsg(belongFunctionID, 500, 1, object);
            } else {
                sendMsg(belongFunctionID, 500, -1, "服务器返回数据异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMsg(belongFunctionID, 500, -1, "服务器返回数据异常");
        }
    }
}
