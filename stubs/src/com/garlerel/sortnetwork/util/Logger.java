package com.garlerel.sortnetwork.util;

import android.util.Log;

/**
 * Stand-in for the in-house network library's logger: android.util.Log, only while isDebug is
 * true.
 */
public class Logger {

	public static boolean isDebug = true;

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
