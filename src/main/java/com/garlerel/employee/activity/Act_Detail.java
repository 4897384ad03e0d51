/*
 * Shows one article: onCreate reads an articleId and a title from the launching Intent, builds the
 * views, then queues a network task for that id. The task reports progress through uiHandler,
 * which shows the loading dialog when loading starts and hides it when loading ends or fails. When
 * a finished result has arg2 equal to 1, parseJson reads article.body from the JSON and the
 * WebView renders it as HTML. initView must run before any message arrives, since the handler and
 * the loader use the dialog and WebView it creates.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: Act_Detail.java<br>
 * Description: 文章详情页面
 */
public class Act_Detail extends BaseActivity
{
	private TextView tv_title;
	private WebView webView;
	private String title;
	private LoadDataDialog loadDataDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail);
		
		Intent intent = getIntent();
		
		// A missing extra is only logged here; the empty check below is what closes the page.
		if(!intent.hasExtra("articleId"))
		{
			Logger.i("caik", "没有articleId");
		}
		
		String articleId = intent.getStringExtra("articleId");
		title = intent.getStringExtra("title");
		
		Logger.i("caik", articleId+"");
		
		// Views are built only when an id exists, so with no id the page closes without creating
		// the title, the dialog or the WebView.
		if (! TextUtils.isEmpty(articleId))
		{
			initView();
			LoadData(articleId);
		}
		else
		{
			finish();
		}
		
	}
	
	/**
	 * 初始化视图控件
	 */
	private void initView()
	{
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		loadDataDialog = new LoadDataDialog(this);
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
	}
	
	/**
	 * 请求数据
	 * @param articleId
	 */
	private void LoadData(String articleId)
	{
		try
		{
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(6018, uiHandler);
			httpTask.addParam("articleId", articleId);
			httpTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(httpTask);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private UiHandler uiHandler = new UiHandler()
	{
		@Override
		public void receiverMessage(Message msg)
		{
			
			switch (msg.arg1)
			{
			// 开始加载数据
			case 100:
				if(loadDataDialog!=null && ! loadDataDialog.isShowing())
					loadDataDialog.show();
				
				break;
			
			// 加载数据结束，获取结果
			case 500:
				if(loadDataDialog!=null && loadDataDialog.isShowing())
					loadDataDialog.dismiss();
				
				// Only arg2 equal to 1 is parsed; any other outcome leaves the WebView empty once
				// the dialog closes.
				if(msg.arg2==1)
					parseJson((String) msg.obj);
				
				break;
			
			// 服务器接口异常
			case 600:
			
			// 本地任务执行异常
			case 700:
				if(loadDataDialog!=null && loadDataDialog.isShowing())
					loadDataDialog.dismiss();
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * 解析返回的数据
	 * @param result
	 */
	private void parseJson(String result)
	{
		try
		{
			JSONObject jobj = new JSONObject(result);
			// The body is read from the nested article object; a missing key throws JSONException,
			// which is caught and only printed.
			jobj = jobj.getJSONObject("article");
			String data = jobj.getString("body");
			laodWebViewData(data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private void laodWebViewData(String data)
	{
		// The body is passed as an HTML string in UTF-8, matching the default encoding set in
		// initView.
		webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}
	
}
