package com.garlerel.sortnetwork.android4task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the in-house network library: the UI-thread callback of a network task. It runs on
 * the main looper, so every state message of a task (what = task id, arg1 = 100 start, 500
 * finished with arg2 as the outcome, 600 timeout, 700 task error) reaches receiverMessage on the
 * UI thread.
 */
public abstract class UiHandler extends Handler {

	public UiHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		receiverMessage(msg);
	}

	public abstract void receiverMessage(Message msg);
}
