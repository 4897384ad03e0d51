/*
 * Loads the URL passed in the launching intent into a JavaScript-enabled WebView. It exposes a
 * bridge named shareInterface so the page can open a share dialog. The WebViewClient shows the
 * loading dialog when a page starts and dismisses it when the page finishes or fails. A failure
 * also hides the WebView, and onResume shows it again and reloads. setCookie copies the app's
 * stored cookies into the WebView cookie manager for a given URL.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.ShareDialog;
import com.garlerel.sortnetwork.android4task.SpfCookieStroe;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 推荐详情
 */
public class Act_RecommendDetail extends BaseActivity {
	private WebView webView;
	private LoadDataDialog loadDataDialog;
	/**
	 * Created on the main thread, so Runnables posted to it from the JavaScript bridge run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays true only until the first page start; later starts switch the dialog text to the
	 * submitting message.
	 */
	private boolean firstLoad = true;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_activity);
		initTitle("推荐详情");
		loadDataDialog = new LoadDataDialog(Act_RecommendDetail.this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
		webView.getSettings().setJavaScriptEnabled(true);// 设置能够解析Javascript

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadDataDialog != null && loadDataDialog.isShowing()) {
					loadDataDialog.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The first start shows the dialog with its constructor text. Every later start,
				// including the reload from onResume, relabels the dialog before showing it.
				if (firstLoad == true && loadDataDialog != null) {
					loadDataDialog.show();
					firstLoad = false;
				} else if (loadDataDialog != null) {
					loadDataDialog.setContent("数据提交中......");
					loadDataDialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (loadDataDialog != null && loadDataDialog.isShowing()) {
					loadDataDialog.dismiss();
				}
				// Once the view is hidden only the toast is left; onResume makes the view visible
				// again and reloads.
				webView.setVisibility(View.GONE);
				ProjectUtil.showTextToast(Act_RecommendDetail.this, "同步失败，请稍候再试");
			}

		});
		String url = getIntent().getStringExtra("url");
		// Without a url extra nothing is loaded and the bridge is not registered, though onResume
		// still calls reload.
		if (url != null) {
			// 创建分享按钮的JS代理对象，名字shareInterface(可以自定义，但要与h5匹配)
			webView.addJavascriptInterface(new WebAppInterface(handler), "shareInterface");

			// 加载webview
			webView.loadUrl(url);
		}

	}

	/**
	 * 配置cookie
	 * 
	 * @param toUrl
	 */
	public void setCookie(String toUrl) {
		// 同步cookie
		SpfCookieStroe spfc = new SpfCookieStroe(this);
		List<Cookie> cookies = spfc.getCookies();
		// With no stored cookies the WebView cookie store is left untouched.
		if (!cookies.isEmpty()) {
			// CookieSyncManager must be created before its getInstance is called inside the loop.
			CookieSyncManager.createInstance(this.getApplication());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			for (Cookie cookie : cookies) {
				// Only name, value and domain are passed on, so other attributes such as path or
				// expiry are dropped; a cookie named a with value b becomes "a=b;domain=" plus its
				// domain.
				String cookieString = cookie.getName() + "=" + cookie.getValue() + ";domain=" + cookie.getDomain();
				cookieManager.setCookie(toUrl, cookieString);
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first loadUrl is followed at once by a
		// reload.
		webView.setVisibility(View.VISIBLE);
		webView.reload();
	}

	public class WebAppInterface {
		private Handler handler = null;

		WebAppInterface(Handler handler) {
			this.handler = handler;
		}

		/**
		 * 分享
		 * 
		 * @param title
		 *            标题
		 * @param content
		 *            内容
		 * @param url
		 *            跳转url(由h5页面返回)
		 */
		@JavascriptInterface
		public void share(final String title, final String content, final String url) {
			// Bridge methods are called on a WebView background thread, so the dialog is built on
			// the UI thread through the handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ShareDialog dialog = new ShareDialog(Act_RecommendDetail.this);
					// The title and share title are set to a single space, so only the page's
					// content and url reach the dialog.
					dialog.setTitle(" ");
					dialog.setShareTitle(" ");
					dialog.setShareText(content);
					dialog.setUrl(url);
					dialog.show();
				}
			});
		}
	}

}
