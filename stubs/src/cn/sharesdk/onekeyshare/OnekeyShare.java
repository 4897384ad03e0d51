/*
 * Stand-in for ShareSDK's OnekeyShare share panel (cn.sharesdk.onekeyshare.OnekeyShare). Sharing
 * to WeChat, QQ and QZone is not rebuilt: show() logs what would be shared and reports it to the
 * callback as a completed share, at once and on the calling thread.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private static final String TAG = "OnekeyShare";
	/** ShareSDK's action code for a share. */
	private static final int ACTION_SHARE = 9;

	private String title;
	private String text;
	private String url;
	private String platform;
	private PlatformActionListener callback;

	public void setNotification(int iconResId, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Log.i(TAG, "share to " + platform + ": title=" + title + ", text=" + text + ", url=" + url);
		if (callback != null) {
			callback.onComplete(new Platform(), ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
