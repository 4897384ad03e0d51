package com.garlerel.sortnetwork.android4task;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-house network library: the cookie jar of the network tasks, kept in
 * SharedPreferences so the server's session cookie survives app restarts. Every call reads or
 * writes the preferences, so all instances see the same cookies. One entry per
 * (domain, path, name); a cookie added again replaces the old one, an expired one removes it.
 */
public class SpfCookieStroe {

	private static final String SPF_NAME = "SpfCookieStroe";

	private final SharedPreferences spf;

	public SpfCookieStroe(Context context) {
		spf = context.getApplicationContext().getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
	}

	private static String key(Cookie cookie) {
		return cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
	}

	public synchronized void addCookie(Cookie cookie) {
		if (cookie == null) {
			return;
		}
		SharedPreferences.Editor editor = spf.edit().remove(key(cookie));
		if (!cookie.isExpired(new Date())) {
			try {
				JSONObject json = new JSONObject();
				json.put("name", cookie.getName());
				json.put("value", cookie.getValue());
				json.put("domain", cookie.getDomain());
				json.put("path", cookie.getPath());
				json.put("expiry", cookie.getExpiryDate() == null ? 0 : cookie.getExpiryDate().getTime());
				editor.putString(key(cookie), json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	public synchronized List<Cookie> getCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		Date now = new Date();
		for (Map.Entry<String, ?> entry : spf.getAll().entrySet()) {
			try {
				JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
				BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", ""));
				cookie.setDomain(json.optString("domain", null));
				cookie.setPath(json.optString("path", null));
				long expiry = json.optLong("expiry", 0);
				if (expiry > 0) {
					cookie.setExpiryDate(new Date(expiry));
				}
				if (!cookie.isExpired(now)) {
					cookies.add(cookie);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cookies;
	}

	public synchronized void clear() {
		spf.edit().clear().commit();
	}
}
