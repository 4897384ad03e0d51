/*
 * Shows one prize's name and image in a WebView. onCreate takes prizeId and name from the intent
 * and requests task 6008. parseJson then turns the returned prize into a small HTML snippet.
 * Failures only hide the loading dialog, so the page stays blank.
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

import com.google.gson.Gson;
import com.garlerel.employee.R;
import com.garlerel.employee.app.BaseConfig;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.Prize;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖品详情（由 Act_MyPrize 打开，String 型 prizeId 与 name），与文章详情共用 act_detail 布局
 */
public class Act_PrizeDetail extends BaseActivity
{
	private TextView tv_title;
	private WebView webView;
	private String name;
	private LoadDataDialog loadDataDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail);
		
		Intent intent = getIntent();
		String prizeId = intent.getStringExtra("prizeId");
		name = intent.getStringExtra("name");
		
		// As in Act_Detail: without an id the screen closes.
		if (! TextUtils.isEmpty(prizeId))
		{
			initView();
			LoadData(prizeId);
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
		// name comes straight from the intent; if it is absent, setText(null) shows an empty
		// title.
		tv_title.setText(name);
		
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
		// JavaScript is not enabled here; the page is only the static snippet built in parseJson.
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
	}
	
	/**
	 * 奖品详情：6008
	 * @param prizeId
	 */
	private void LoadData(String prizeId)
	{
		try
		{
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(6008, uiHandler);
			httpTask.addParam("prizeId", prizeId);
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
				// Any result other than arg2 1 is ignored silently, with no toast.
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
	 * {"prize": Prize}
	 * @param result
	 */
	private void parseJson(String result)
	{
		try
		{
			JSONObject jobj = new JSONObject(result);
			// getJSONObject throws if "prize" is missing or null. The exception is caught below,
			// and nothing is rendered.
			Prize prize = new Gson().fromJson(jobj.getJSONObject("prize").toString(), Prize.class);
			StringBuilder html = new StringBuilder();
			// htmlEncode escapes markup characters, so the name and the image URL cannot break the
			// snippet.
			html.append("<h3>").append(TextUtils.htmlEncode(prize.name)).append("</h3>");
			if (! TextUtils.isEmpty(prize.path))
			{
				// The image URL is PhotoUrlHead followed by path, and max-width:100% scales a wide
				// image down to the view width.
				html.append("<img style=\"max-width:100%\" src=\"")
					.append(TextUtils.htmlEncode(BaseConfig.PhotoUrlHead + prize.path)).append("\"/>");
			}
			// No base URL is given, so only what the snippet itself names is loaded.
			webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (loadDataDialog != null && loadDataDialog.isShowing())
		{
			loadDataDialog.dismiss();
		}
	}
}
