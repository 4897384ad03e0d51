/*
 * Opens the page whose address arrives in the "url" extra inside a WebView with JavaScript
 * enabled; without that extra the screen stays empty. A loading dialog opens when a page starts
 * loading: the first time with its default text, and after that with a data-submission message. It
 * closes when the page finishes. A load error hides the WebView and shows a toast. The page's
 * script can call share through the "shareInterface" object, which opens a ShareDialog on the UI
 * thread.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.ShareDialog;

@SuppressLint("SetJavaScriptEnabled")
public class Act_ActivityDetail extends BaseActivity {

	private WebView webView;
	private LoadDataDialog loadDataDialog;
	/**
	 * Created when the activity is constructed on the main thread, so posts to it run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_activity);
		initTitle("活动详情");
		loadDataDialog = new LoadDataDialog(this);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setJavaScriptEnabled(true);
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
					super.onPageStarted(view, url, favicon);
					// Only the first page load uses the dialog's default text; later loads are
					// treated as form submissions.
					if (firstLoad && (loadDataDialog != null)) {
						loadDataDialog.show();
						firstLoad = false;
					} else if (loadDataDialog != null) {
						loadDataDialog.setContent("数据提交中......");
						loadDataDialog.show();
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Hides the WebView so the failed page is not left on screen.
					webView.setVisibility(View.GONE);
					ProjectUtil.showTextToast(Act_ActivityDetail.this, "同步失败，请稍候再试");
				}

			});

			// Page scripts reach share through the name "shareInterface".
			webView.addJavascriptInterface(new WebAppInterface(handler), "shareInterface");
			webView.loadUrl(url);
		}
	}

	public class WebAppInterface {
		private Handler handler = null;

		WebAppInterface(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Without this annotation, script cannot call the method on Android 4.2 and later.
		 */
		@JavascriptInterface
		public void share(final String title, final String content, final String url) {
			// Bridge calls arrive off the UI thread, so the dialog is built and shown through the
			// main-thread handler.
			handler.post(new Runnable() {
				public void run() {
					ShareDialog dialog = new ShareDialog(Act_ActivityDetail.this);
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
