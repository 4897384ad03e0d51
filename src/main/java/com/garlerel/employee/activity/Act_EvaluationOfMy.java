/*
 * Hosts two fragment tabs under one RadioGroup. One tab lists the user's own evaluations and also
 * gets a delete-mode checkbox; the other lists evaluations received. onCreate reads the phone
 * number, score and counts from the spfconfig preferences, then calls onCheckedChanged directly to
 * show the first tab. Each tab's fragment is created once with those values as arguments, found
 * again by tag afterwards, and swapped by hide and show, so both keep their state.
 */
package com.garlerel.employee.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragmentActivity;
import com.garlerel.employee.fragment.Frag_EvaluateMe;
import com.garlerel.employee.fragment.Frag_EvaluationOfMy;

public class Act_EvaluationOfMy extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener
{
	
	private RadioGroup raidoGruop;
	private FragmentManager fm;
	private Frag_EvaluationOfMy frag_EvaluationOfMy;
	private Frag_EvaluateMe frag_EvaluateMe;
	private CheckBox cb_delete;
	private String phoneNum;
	
	/**
	 * Boxed Float holding the stored score; it is unboxed again when put into the fragment
	 * arguments.
	 */
	private Float score;
	
	private int positive;
	private int moderate;
	private int negative;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_evaluation_of_my);
		
		phoneNum = getSharedPreferences("spfconfig", MODE_PRIVATE).getString("phonenum", "");
		
		score = getSharedPreferences("spfconfig", MODE_PRIVATE).getFloat("score", 0);
		positive = getSharedPreferences("spfconfig", MODE_PRIVATE).getInt("positive", 0);
		moderate = getSharedPreferences("spfconfig", MODE_PRIVATE).getInt("moderate", 0);
		negative = getSharedPreferences("spfconfig", MODE_PRIVATE).getInt("negative", 0);
		
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		cb_delete = (CheckBox) findViewById(R.id.delete_evaluation);
		// This listener calls frag_EvaluationOfMy, which is assigned by the first onCheckedChanged
		// call at the end of onCreate.
		cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					frag_EvaluationOfMy.updateLv(true);
				}
				else
				{
					frag_EvaluationOfMy.updateLv(false);
				}
			}
		});
		raidoGruop = (RadioGroup) findViewById(R.id.radioGroup);
		raidoGruop.setOnCheckedChangeListener(this);
		
		fm = getSupportFragmentManager();
		// Called by hand because setting the listener does not fire it; this adds the
		// own-evaluations fragment as the starting tab.
		onCheckedChanged(raidoGruop, R.id.radio_btn_evaluation_of_my);
	}
	
	Fragment lastFgm;
	/**
	 * -1 matches no view id, so the first call always passes the lastID check.
	 */
	int lastID = -1;
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Re-selecting the current tab does nothing, so no transaction is begun or committed.
		if (lastID != checkedId)
		{
			FragmentTransaction fb = fm.beginTransaction();
			if (lastFgm != null)
				fb.hide(lastFgm);
			
			if (checkedId == R.id.radio_btn_evaluation_of_my)
			{
				cb_delete.setVisibility(View.VISIBLE);
				// Looking up by tag first means a fragment already in the manager, for example one
				// restored by the system, is reused instead of added twice.
				frag_EvaluationOfMy = (Frag_EvaluationOfMy) fm.findFragmentByTag(Frag_EvaluationOfMy.class.getSimpleName());
				if (frag_EvaluationOfMy != null)
				{
					fb.show(frag_EvaluationOfMy);
				}
				else
				{
					frag_EvaluationOfMy = new Frag_EvaluationOfMy();
					Bundle bundle = new Bundle();
					bundle.putString("phonenum", phoneNum);
					frag_EvaluationOfMy.setArguments(bundle);
					
					fb.add(R.id.container, frag_EvaluationOfMy, Frag_EvaluationOfMy.class.getSimpleName());
				}
				lastFgm = frag_EvaluationOfMy;
				lastID = R.id.radio_btn_evaluation_of_my;
			}
			else if (checkedId == R.id.radio_btn_evaluate_me)
			{
				cb_delete.setVisibility(View.GONE);
				frag_EvaluateMe = (Frag_EvaluateMe) fm.findFragmentByTag(Frag_EvaluateMe.class.getSimpleName());
				if (frag_EvaluateMe != null)
				{
					fb.show(frag_EvaluateMe);
				}
				else
				{
					frag_EvaluateMe = new Frag_EvaluateMe();
					Bundle bundle = new Bundle();
					bundle.putString("phonenum", phoneNum);
					bundle.putFloat("score", score);
					bundle.putInt("positive", positive);
					bundle.putInt("moderate", moderate);
					bundle.putInt("negative", negative);
					frag_EvaluateMe.setArguments(bundle);
					fb.add(R.id.container, frag_EvaluateMe, Frag_EvaluateMe.class.getSimpleName());
				}
				lastFgm = frag_EvaluateMe;
				lastID = R.id.radio_btn_evaluate_me;
			}
			fb.commit();
		}
	}
	
	public void updateRemoveCheckBox()
	{
		// Unchecking fires the checked-change listener above with false, which passes false to
		// updateLv.
		cb_delete.setChecked(false);
	}
	
}
