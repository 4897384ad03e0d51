/*
 * Builds the request body with formBody or multipartBody, sends it and reads the whole reply in
 * exchange, then turns the bytes into a String via charset() or a File via save() and hands the
 * result to deliver(). The add and set calls must come before SortNetWork runs the task. Within
 * run() the order matters: multipartBody sets boundary, which exchange puts in the Content-Type
 * header, and exchange sets contentType, which charset() reads. cancelTask shares canceled and
 * connection with the worker thread. canceled is checked before the request starts, after the
 * connection opens, and on the UI thread before each callback.
 */
package com.garlerel.sortnetwork.android4task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garlerel.sortnetwork.util.Logger;
import com.garlerel.sortnetwork.util.SortNetWork4Util;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the in-house network library: one HTTP request made by TaskFactory from the task
 * table and run by SortNetWork on a worker thread. Kind "text" sends the params (GET in the query
 * string, POST as an application/x-www-form-urlencoded UTF-8 body) and reports the reply text with
 * onFinished(1, text); "upload" sends a multipart/form-data POST (the files, then the params as
 * form fields) and reports the reply text the same way; "file" downloads the reply into
 * dir/name and reports onFinished(2, File). Cookies are sent from and stored into SpfCookieStroe.
 * A failed connection, a timeout or a status other than 2xx ends in onListennerTimeOut(), any
 * other exception in onErrored(text). The listener is called on the UI thread.
 */
public class HttpTask implements Runnable {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private final Context context;
	private final int taskId;
	private final String method;
	private final String kind;
	private final String url;
	private final NetTaskStateListenner listener;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private boolean singleTask;
	private boolean upPercentListen;
	private String downLoadFileName;
	private String downLoadFilePath;
	private volatile boolean canceled;
	private volatile HttpURLConnection connection;

	public HttpTask(Context context, int taskId, String method, String kind, String url, NetTaskStateListenner listener) {
		this.context = context;
		this.taskId = taskId;
		this.method = method.toUpperCase();
		this.kind = kind;
		this.url = url;
		this.listener = listener;
	}

	public int getTaskId() {
		return taskId;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	/** A null value is left out of the request. */
	public void addParam(String name, String value) {
		if (value != null) {
			params.put(name, value);
		}
	}

	public void addFilesParam(String name, File file) {
		files.put(name, file);
	}

	public void setSingleTaskFlag(boolean singleTask) {
		this.singleTask = singleTask;
	}

	/** Upload progress is posted as arg1 300, arg2 = percent. */
	public void setUpPercentListen(boolean upPercentListen) {
		this.upPercentListen = upPercentListen;
	}

	public void setDownLoadFileName(String downLoadFileName) {
		this.downLoadFileName = downLoadFileName;
	}

	public void setDownLoadFilePath(String downLoadFilePath) {
		this.downLoadFilePath = downLoadFilePath;
	}

	public NetTaskStateListenner getStateChangeListenner() {
		return listener;
	}

	/** After this the task's listener posts nothing more; a running request is broken off. */
	public void cancelTask(boolean mayInterruptIfRunning) {
		canceled = true;
		listener.canceled = true;
		HttpURLConnection c = connection;
		if (c != null && mayInterruptIfRunning) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		if (canceled) {
			return;
		}
		listener.sendMsg(taskId, 100, 0, "开始请求");
		try {
			byte[] body = "upload".equals(kind) ? multipartBody() : formBody();
			byte[] reply;
			try {
				reply = exchange(body);
			} catch (IOException e) {
				Logger.e("SortNetWork", "task " + taskId + " " + url + ": " + e);
				deliver(0, null);
				return;
			}
			if ("file".equals(kind)) {
				deliver(2, save(reply));
			} else {
				deliver(1, new String(reply, charset()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			deliver(-1, e.toString());
		} finally {
			connection = null;
		}
	}

	/** type 1/2: onFinished, 0: onListennerTimeOut, -1: onErrored; run on the UI thread. */
	private void deliver(final int type, final Object obj) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (canceled) {
					return;
				}
				if (type > 0) {
					listener.onFinished(type, obj);
				} else if (type == 0) {
					listener.onListennerTimeOut();
				} else {
					listener.onErrored(obj);
				}
			}
		});
	}

	private String query() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private byte[] formBody() throws IOException {
		return "POST".equals(method) ? query().getBytes("UTF-8") : null;
	}

	private String boundary;

	private byte[] multipartBody() throws IOException {
		boundary = "----SortNetWork" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, File> f : files.entrySet()) {
			File file = f.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, String> p : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
					+ p.getValue() + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private String contentType;

	/** The request itself: every IOException from here is a network failure. */
	private byte[] exchange(byte[] body) throws IOException {
		String target = url;
		if (!"POST".equals(method) && !params.isEmpty()) {
			target = url + (url.indexOf('?') < 0 ? "?" : "&") + query();
		}
		URL u = new URL(target);
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		connection = c;
		if (canceled) {
			throw new IOException("canceled");
		}
		try {
			c.setConnectTimeout(CONNECT_TIMEOUT);
			c.setReadTimeout(READ_TIMEOUT);
			c.setUseCaches(false);
			c.setRequestMethod(method);
			String cookie = cookieHeader(u);
			if (cookie.length() > 0) {
				c.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "upload".equals(kind) ? "multipart/form-data; boundary=" + boundary
						: "application/x-www-form-urlencoded; charset=UTF-8");
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				int percent = -1;
				for (int off = 0; off < body.length; off += 4096) {
					out.write(body, off, Math.min(4096, body.length - off));
					if (upPercentListen) {
						int now = (int) ((off + Math.min(4096, body.length - off)) * 100L / body.length);
						if (now != percent) {
							percent = now;
							listener.sendMsg(taskId, 300, now, "上传进度 " + now + "%");
						}
					}
				}
				out.close();
			}
			int code = c.getResponseCode();
			storeCookies(u, c.getHeaderFields());
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			contentType = c.getContentType();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			try {
				copy(in, reply);
			} finally {
				in.close();
			}
			return reply.toByteArray();
		} finally {
			c.disconnect();
		}
	}

	private String charset() {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private File save(byte[] data) throws IOException {
		String dir = downLoadFilePath != null ? downLoadFilePath : SortNetWork4Util.getRootPath(context);
		String name = downLoadFileName;
		if (name == null) {
			String path = new URL(url).getPath();
			name = path.substring(path.lastIndexOf('/') + 1);
		}
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, name);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return file;
	}

	private String cookieHeader(URL u) {
		StringBuilder sb = new StringBuilder();
		String host = u.getHost().toLowerCase();
		String path = u.getPath().length() == 0 ? "/" : u.getPath();
		for (Cookie cookie : new SpfCookieStroe(context).getCookies()) {
			String domain = cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase();
			if (domain.startsWith(".")) {
				domain = domain.substring(1);
			}
			boolean hostMatch = host.equals(domain) || host.endsWith("." + domain);
			boolean pathMatch = cookie.getPath() == null || path.startsWith(cookie.getPath());
			if (hostMatch && pathMatch) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(cookie.getName()).append('=').append(cookie.getValue());
			}
		}
		return sb.toString();
	}

	private void storeCookies(URL u, Map<String, List<String>> headers) {
		SpfCookieStroe store = null;
		for (Map.Entry<String, List<String>> h : headers.entrySet()) {
			if (h.getKey() == null || !h.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String header : h.getValue()) {
				try {
					for (HttpCookie hc : HttpCookie.parse(header)) {
						BasicClientCookie cookie = new BasicClientCookie(hc.getName(), hc.getValue());
						cookie.setDomain(u.getHost());
						cookie.setPath(hc.getPath() != null ? hc.getPath() : "/");
						if (hc.getMaxAge() >= 0) {
							cookie.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L));
						}
						if (store == null) {
							store = new SpfCookieStroe(context);
						}
						store.addCookie(cookie);
					}
				} catch (IllegalArgumentException e) {
					Logger.e("SortNetWork", "bad Set-Cookie: " + header);
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
