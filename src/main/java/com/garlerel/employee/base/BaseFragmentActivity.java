package com.garlerel.employee.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_MapView;

/**
 * BaseActivity for screens that host support fragments. Same title-bar helpers and analytics
 * calls; subclass layouts contain the title_name and img_back views.
 */
public class BaseFragmentActivity extends FragmentActivity {

	private ImageView imgBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the page end and pause calls in onPause, as in BaseActivity.
		MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
	}
	
	/**
	 * A null title shows as empty text. The back image is then wired to close this screen.
	 */
	public void initTitle(String str) {
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(str != null ? str : "");
		this.initBackButton();
	}

	protected void initBackButton() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFragmentActivity.this.finish();
			}
		});
	}
	
	/**
	 * The current layout must contain a view with id requestLocation.
	 */
	public void initBaiduMap(){
		findViewById(R.id.requestLocation).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Act_MapView.class);
				startActivity(intent);
			}
		});
	}
}
