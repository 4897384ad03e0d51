/*
 * Shows an explanation page: the title bar reads 说明, and when the Intent carries both exType and
 * exTitle the heading is set and a ProtocolNet is created with the content view and the type.
 */
package com.garlerel.employee.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProtocolNet;

/**
 * 说明类
 */
public class Act_Explain extends BaseActivity
{
	private TextView tvContent;
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recharge_explain);
		initView();
		initData();
		initTitle("说明");
	}
	
	private void initData()
	{
		String exType = getIntent().getStringExtra("exType");
		String exTitle = getIntent().getStringExtra("exTitle");
		
		// If either extra is missing, both text views keep their layout defaults.
		if (exType != null && exTitle != null)
		{
			tvTitle.setText(exTitle);
			new ProtocolNet(this, tvContent, exType);
		}
	}
	
	private void initView()
	{
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvTitle = (TextView) findViewById(R.id.explain_title);
	}
	
}
