/*
 * Shows an ad page in a WebView, titled from the title extra or a default title. When a url extra
 * is given, the page is loaded with JavaScript on and WebAppInterface exposed as shareInterface,
 * so the page can open a ShareDialog. Without a url, the content extra is rendered as HTML with no
 * interface attached.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.view.ShareDialog;

/**
 * 广告详情页
 */
@SuppressLint("SetJavaScriptEnabled")
public class Act_AdvDetail extends BaseActivity{
	private WebView webView;
	private String uiTitle;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_activity);
		String url = getIntent().getStringExtra("url");//获取url
		uiTitle = getIntent().getStringExtra("title");
		String uiContent = getIntent().getStringExtra("content");
		if(uiTitle != null && uiTitle.length()>0){

			initTitle(uiTitle);
		}else{
			initTitle("广告详情");
		}
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);//支持js
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());//加载显示网页
		if(url!=null){
			webView.addJavascriptInterface(new WebAppInterface(handler), "shareInterface");
			webView.loadUrl(url);
		}else if(uiContent != null){
			webView.loadDataWithBaseURL(null,uiContent,"text/html", "UTF-8",null);
		}
	}

	public class WebAppInterface {
		private Handler handler;

		WebAppInterface(Handler handler) {
			this.handler = handler;
		}

		@JavascriptInterface
		public void share(final String title, final String content, final String url) {
			// JavaScript interface calls arrive on a WebView background thread. Posting to
			// handler, which was created on the main thread, lets the dialog be built there.
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					ShareDialog dialog = new ShareDialog(Act_AdvDetail.this);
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
