package com.garlerel.sortnetwork.android4task;

import android.os.Message;

/**
 * Stand-in for the in-house network library: receives the state changes of one task and turns
 * them into Messages for the task's UiHandler (which may be null). The app's listeners override
 * onFinished (requestType 1 = reply text, 2 = downloaded File); the defaults here post 700 on a
 * task error and 600 on a timeout or failed request. msg.obj is never null.
 */
public abstract class NetTaskStateListenner {

	public int belongFunctionID;

	private final UiHandler uiHandler;

	/** Set by HttpTask.cancelTask: nothing more reaches the UiHandler after it. */
	volatile boolean canceled;

	public NetTaskStateListenner(int belongFunctionID, UiHandler uiHandler) {
		this.belongFunctionID = belongFunctionID;
		this.uiHandler = uiHandler;
	}

	public void sendMsg(int what, int arg1, int arg2, Object obj) {
		final UiHandler handler = uiHandler;
		if (handler == null || canceled) {
			return;
		}
		final Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj != null ? obj : "";
		// Posted through the handler's queue; the check runs on the UI thread, where cancelTask
		// is called, so a cancelled task's queued messages are dropped too.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!canceled) {
					handler.dispatchMessage(msg);
				}
			}
		});
	}

	public abstract void onFinished(int requestType, Object obj);

	public void onErrored(Object obj) {
		sendMsg(belongFunctionID, 700, 0, obj != null ? obj : "本地任务执行异常");
	}

	public void onListennerTimeOut() {
		sendMsg(belongFunctionID, 600, 0, "网络连接超时或服务器接口异常");
	}
}
