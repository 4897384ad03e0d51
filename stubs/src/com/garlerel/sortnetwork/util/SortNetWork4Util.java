package com.garlerel.sortnetwork.util;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the in-house network library's helpers: the app's root folder for downloads, on
 * external storage (the app's own folder there), or internal storage when there is none.
 */
public class SortNetWork4Util {

	public static String getRootPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}
}
