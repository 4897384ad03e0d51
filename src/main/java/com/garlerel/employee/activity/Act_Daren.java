/*
 * Hosts three panels (Frag_DarenRich, Frag_DarenKubi, Frag_DarenShare) in R.id.container and
 * switches between them from a RadioGroup. Each switch hides the panel shown last, then shows or
 * adds the chosen one. Each panel is tagged with its radio button id as a string, so the
 * FragmentManager can return an existing instance instead of creating a duplicate.
 */
package com.garlerel.employee.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragmentActivity;
import com.garlerel.employee.fragment.Frag_DarenKubi;
import com.garlerel.employee.fragment.Frag_DarenRich;
import com.garlerel.employee.fragment.Frag_DarenShare;

public class Act_Daren extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private ImageView imgBack;
	private RadioGroup radioGroup;
	/**
	 * -1 means nothing is shown yet. Together with lastFrag, this records the panel currently
	 * visible.
	 */
	private int lastId = -1;
	private Frag_DarenRich fragRiches;
	private Frag_DarenKubi fragKubi;
	private Frag_DarenShare fragShare;
	private FragmentManager fm;
	
	private Fragment lastFrag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_daren);
		initView();
		// fm must be assigned before the first onCheckedChanged call, which shows the riches panel
		// directly without any radio event.
		fm = getSupportFragmentManager();
		//默认显示riches页面
		onCheckedChanged(radioGroup, R.id.riches_daren);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup parent, int checkId) {
		// Reselecting the visible panel does nothing and builds no transaction.
		if(lastId == checkId){
			return;
		}
		FragmentTransaction fb = fm.beginTransaction();
		//隐藏原来显示的fragment,显示下一个
		if(lastFrag != null){
			fb.hide(lastFrag);
		}
		if(checkId == R.id.riches_daren){
			// Looking up by tag reuses an instance the FragmentManager already holds, such as one
			// restored after the activity is recreated. A new instance is added only when none is
			// found.
			fragRiches = (Frag_DarenRich) fm.findFragmentByTag(String.valueOf(checkId));
			if(fragRiches != null){
				fb.show(fragRiches);
			}else{
				fragRiches = new Frag_DarenRich();
				fb.add(R.id.container, fragRiches, String.valueOf(checkId));
			}
			lastId = checkId;
			lastFrag = fragRiches;
		}else if(checkId == R.id.kubi_daren){
			fragKubi = (Frag_DarenKubi) fm.findFragmentByTag(String.valueOf(checkId));
			if(fragKubi != null){
				fb.show(fragKubi);
			}else{
				fragKubi = new Frag_DarenKubi();
				fb.add(R.id.container, fragKubi, String.valueOf(checkId));
			}
			lastId = checkId;
			lastFrag = fragKubi;
		}else if(checkId == R.id.share_daren){
			fragShare = (Frag_DarenShare) fm.findFragmentByTag(String.valueOf(checkId));
			if(fragShare != null){
				fb.show(fragShare);
			}else{
				fragShare = new Frag_DarenShare();
				fb.add(R.id.container, fragShare, String.valueOf(checkId));
			}
			lastId = checkId;
			lastFrag = fragShare;
		}
		fb.commit();
		
	}
	
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
	}
	
}
