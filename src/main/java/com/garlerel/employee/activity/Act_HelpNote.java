package com.garlerel.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;

import java.util.ArrayList;

public class Act_HelpNote extends BaseActivity implements View.OnClickListener {
	private LinearLayout llHomePage;
	private LinearLayout llPost;
	private LinearLayout llUser;
	private ArrayList<String> homeList = new ArrayList<String>();
	private ArrayList<String> publishList = new ArrayList<String>();
	private ArrayList<String> userList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_note);
		initTitle("操作手册");
		initBackButton();
		initView();
		initData();
	}
	private void initData(){
		int[] images = {R.drawable.gy_bz2};
		int[] images2 = {R.drawable.gy_bz8};
		// The home and publish sections hold one image each; the user section holds two, in the
		// order listed.
		setUrls(homeList, images);
		setUrls(publishList, images2);
		int[] images3 = {R.drawable.gy_bz3,R.drawable.gy_bz41};
		setUrls(userList, images3);
	}
	private void setUrls(ArrayList<String> list, int [] images){
		for (int i = 0; i < images.length; i++) {
			list.add(addUrlTitle(images[i]));
		}
	}
	private void initView() {
		llHomePage = (LinearLayout) findViewById(R.id.ll_help_home_page);
		llHomePage.setOnClickListener(this);
		llUser = (LinearLayout) findViewById(R.id.ll_help_user);
		llUser.setOnClickListener(this);
		llPost = (LinearLayout) findViewById(R.id.ll_help_post);
		llPost.setOnClickListener(this);
	}
	


	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The list goes in under "image_urls" and the start position under "image_index"; every
		// click here passes 0.
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_help_home_page:
			imageBrower(0, homeList);
			break;
		case R.id.ll_help_post:
			imageBrower(0, publishList);
			break;
		case R.id.ll_help_user:
			imageBrower(0, userList);
			break;
		}
	}

	private String addUrlTitle(int url){
		String newUrl = "drawable://"+url;
		return newUrl;
	}

}
