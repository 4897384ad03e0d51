package com.garlerel.employee.base;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * BaseActivity for screens that host support fragments: the same analytics calls.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the page end and pause calls in onPause, as in BaseActivity.
		MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
	}
}
