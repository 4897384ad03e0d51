/*
 * Base activity that reports each screen's start and end to the MobclickAgent analytics library
 * and gives subclasses helpers for a shared title bar. The helpers look views up by fixed ids, so
 * call them only after setContentView with a layout that has those ids; otherwise findViewById
 * returns null and the call throws a NullPointerException. By default the back image finishes the
 * activity, while the six-argument initTitle can send left and right clicks to one listener.
 */
package com.garlerel.employee.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_MapView;

public class BaseActivity extends Activity {

	private ImageView imgBack;
	private ImageView imgRight;
	private Button btnRight;
	private ImageView imgAgain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page is tracked under the concrete subclass's simple name, so each screen reports
		// under its own name, and onPageEnd in onPause closes it with the same name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
	}
	
	
	public void initTitle(String str) {
		TextView title = (TextView) findViewById(R.id.title_name);
		// A null title shows as empty text, and the back button is wired here too, so this
		// overload always shows a back arrow that finishes the activity.
		title.setText(str != null ? str : "");
		this.initBackButton();
	}

	protected void initBackButton() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});
	}
	
	protected void goneLeftView(){
		imgBack = (ImageView)findViewById(R.id.img_back);
		imgBack.setVisibility(View.GONE);
		
	}
	
	protected void initRightImg(int resId, OnClickListener listener){
		imgRight = (ImageView)findViewById(R.id.img_right);
		btnRight = (Button)findViewById(R.id.btn_right);
		// The text button shares the right slot, so it is hidden before the image is shown.
		btnRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setOnClickListener(listener);
		imgRight.setImageResource(resId);
	}
	
	protected void goneRightView(){
		btnRight = (Button)findViewById(R.id.btn_right);
		imgRight = (ImageView)findViewById(R.id.img_right);
		btnRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.GONE);
	}
	
	protected void initTitle(String leftStr, String title, String rightStr, int left, int right, android.view.View.OnClickListener act) {
		TextView tView = (TextView) findViewById(R.id.title_name);
		tView.setText(title != null ? title : "");
		ImageView imgLeft = (ImageView) findViewById(R.id.img_back);
		Button btnRight = (Button) findViewById(R.id.btn_right);
		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
		imgLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});
		
		// When leftStr is null and left is not -1, the image and its handler are replaced by left
		// and act; passing -1 keeps the finish handler set above.
		if (leftStr != null) {
			imgLeft.setVisibility(View.GONE);
		}else if(left != -1){
			imgLeft.setVisibility(View.VISIBLE);
			imgLeft.setImageResource(left);
			imgLeft.setOnClickListener(act);
		}
		
		// Text wins over an image on the right, and with rightStr null and right -1 neither right
		// view is touched.
		if (rightStr != null) {
			btnRight.setText(rightStr);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(act);
		}else if(right != -1){
			btnRight.setVisibility(View.GONE);
			imgRight.setVisibility(View.VISIBLE);
			imgRight.setImageResource(right);
			imgRight.setOnClickListener(act);
		}
	}
	
	public void initBaiduMap(){
		// Needs a view with id requestLocation in the layout; a tap opens the map screen.
		findViewById(R.id.requestLocation).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Act_MapView.class);
				startActivity(intent);
			}
		});
	}
}
