/*
 * Shows the splash layout for two seconds, then opens the login screen and finishes itself, so
 * Back from login does not return to the splash.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;

public class Act_StartPage extends BaseActivity {
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_startpage);
		// The Handler is tied to the main thread, so the delayed Runnable runs on the UI thread,
		// where starting an activity is allowed.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent(Act_StartPage.this, Act_Login.class);
				startActivity(intent);
				finish();

			}
		}, 2000);
	}
}
