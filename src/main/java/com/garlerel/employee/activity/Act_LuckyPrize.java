/*
 * Hosts an H5 prize-draw page in a WebView and hands two calls from that page back to native code.
 * onCreate turns on JavaScript and registers LuckyInterface under the name "lucky". It then copies
 * matching stored cookies into the WebView cookie store through setCookie and hostMatchesDomain,
 * and only after that loads the page. A draw call from the page hops to the UI thread, queues task
 * 6017 and lets drawHandler drive the loading dialog and route the reply to showResult, a toast or
 * the re-login dialog. A myPrize call opens Act_MyPrize.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlerel.employee.R;
import com.garlerel.employee.app.BaseConfig;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.Prize;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.SpfCookieStroe;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 砸金蛋：H5 抽奖页。页面通过 JS 对象 lucky 调用 draw()（抽奖，6017）和 myPrize()（我的奖品）。
 */
public class Act_LuckyPrize extends BaseActivity {
	private WebView webView;
	private LoadDataDialog loadDataDialog;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * JavaScript bridge run on the UI thread.
	 */
	private Handler handler = new Handler();
	/** JS 代理对象，名字 lucky（要与h5匹配） */
	public LuckyInterface luckyInterface = new LuckyInterface();

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lucky_prize);
		initTitle("砸金蛋");
		loadDataDialog = new LoadDataDialog(this);
		webView = (WebView) findViewById(R.id.wv_lucky);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
		webView.getSettings().setJavaScriptEnabled(true);// 设置能够解析Javascript
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing the
		// URL to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(luckyInterface, "lucky");

		String url = BaseConfig.BaseUrl + "/lucky.html";
		// The cookies are copied before loadUrl so that the very first page request already
		// carries the stored session.
		setCookie(url);
		webView.loadUrl(url);
	}

	/**
	 * 同步cookie到WebView（同 Act_Home.setCookie）
	 */
	private void setCookie(String toUrl) {
		SpfCookieStroe spfc = new SpfCookieStroe(getApplication());
		List<Cookie> cookies = spfc.getCookies();
		// 如果 cookies 不为空 则同步到 WebView
		if (!cookies.isEmpty()) {
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			for (Cookie cookie : cookies) {
				// Only cookies whose domain covers the page host are copied, so cookies stored for
				// other hosts are never attached to this URL.
				if (!hostMatchesDomain(toUrl, cookie.getDomain())) {
					continue;
				}
				// Only name, value and domain are passed on; the stored cookie's path, expiry and
				// secure flag are not part of this string.
				String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
				cookieManager.setCookie(toUrl, cookieString);
				// Pushes the cookie store to persistent storage after each cookie that is written.
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * Whether a stored cookie belongs to the host of the given url, as in Act_Home.
	 */
	private boolean hostMatchesDomain(String url, String domain) {
		// Returns false for a null or empty domain and for a URL with no host. Matching is
		// case-insensitive, and a leading dot on the domain is dropped. The host must then equal
		// the domain or end with "." plus the domain. For example, domain ".shop.net" matches host
		// "m.shop.net" but not "myshop.net", because the suffix must follow a dot.
		if (domain == null || domain.length() == 0) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Locale.US keeps the lower-casing free of locale rules such as the Turkish dotless i,
		// which would otherwise change the comparison.
		host = host.toLowerCase(Locale.US);
		String d = domain.toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		// A domain that was only "." is empty at this point and is rejected outright.
		return d.length() > 0 && (host.equals(d) || host.endsWith("." + d));
	}

	/**
	 * H5 页面调用的方法。JS 在非UI线程调用，所以都转到UI线程执行。
	 */
	public class LuckyInterface {
		/**
		 * 砸蛋抽奖
		 */
		@JavascriptInterface
		public void draw() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					drawPrize();
				}
			});
		}

		/**
		 * 我的奖品
		 */
		@JavascriptInterface
		public void myPrize() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Act_LuckyPrize.this is needed because a plain this here would be the
					// Runnable.
					startActivity(new Intent(Act_LuckyPrize.this, Act_MyPrize.class));
				}
			});
		}
	}

	/**
	 * 抽奖：6017
	 */
	private void drawPrize() {
		try {
			// If creating or queueing the task throws, the error is only printed, so the page gets
			// no feedback and no dialog appears.
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(6017, drawHandler);
			httpTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * arg1 carries the task stage. 100 shows the loading dialog, 500 hides it and handles the
	 * reply, 600 only hides it, and 700 hides it and shows the taskerror text.
	 */
	private UiHandler drawHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			// Replies that arrive after the activity has started finishing are dropped, so no
			// toast or dialog opens on a closing screen.
			if (isFinishing())
				return;
			switch (msg.arg1) {
			case 100:
				if (loadDataDialog != null && !loadDataDialog.isShowing())
					loadDataDialog.show();
				break;
			case 500:
				if (loadDataDialog != null && loadDataDialog.isShowing())
					loadDataDialog.dismiss();
				// arg2 1 passes the body to showResult. 3 or 4 show the server text only if it
				// contains Chinese characters, else a generic failure toast. 5 opens the re-login
				// dialog. Any other value shows the generic toast and logs the body.
				if (msg.arg2 == 1) {
					showResult(msg.obj.toString());
				} else if (msg.arg2 == 3 || msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString()))
						ProjectUtil.showTextToast(Act_LuckyPrize.this, msg.obj.toString());
					else
						ProjectUtil.showTextToast(Act_LuckyPrize.this, "数据请求失败");
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString()))
						reLoginDialog(msg.obj.toString());
					else
						reLoginDialog("当前用户登录已失效，请重新登录！");
				} else {
					ProjectUtil.showTextToast(Act_LuckyPrize.this, "数据请求失败");
					Logger.i("lzrtest", "砸金蛋：" + msg.obj.toString());
				}
				break;
			case 600:
				if (loadDataDialog != null && loadDataDialog.isShowing())
					loadDataDialog.dismiss();
				break;
			case 700:
				if (loadDataDialog != null && loadDataDialog.isShowing())
					loadDataDialog.dismiss();
				ProjectUtil.showTextToast(Act_LuckyPrize.this, R.string.taskerror);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * {"prize": Prize or null, "message": "..."}
	 */
	private void showResult(String result) {
		try {
			JSONObject jobj = new JSONObject(result);
			JSONObject prizeObj = jobj.optJSONObject("prize");
			String message = jobj.optString("message", "");
			if (prizeObj != null) {
				// Gson maps the prize object onto Prize; only its name is used here.
				Prize prize = new Gson().fromJson(prizeObj.toString(), Prize.class);
				ProjectUtil.showTextToast(this, "恭喜您获得：" + prize.name);
			} else if (ProjectUtil.isContainChinese(message)) {
				ProjectUtil.showTextToast(this, message);
			} else {
				ProjectUtil.showTextToast(this, "很遗憾，没有中奖");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancel only closes the dialog. Confirm clears the "islogin" flag in "spfconfig", calls exit
	 * on the application, finishes this screen and opens Act_Login. Tapping outside does not close
	 * it, and its width is 90% of the screen, e.g. 972 px on a 1080 px wide screen.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);

		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);

		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);

		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				//退出登录
				getSharedPreferences("spfconfig", MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_LuckyPrize.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if (loadDataDialog != null && loadDataDialog.isShowing()) {
			loadDataDialog.dismiss();
		}
	}
}
