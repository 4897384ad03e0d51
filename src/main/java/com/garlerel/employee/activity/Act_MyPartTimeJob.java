/*
 * Hosts three fragment pages (enrolled, employed, evaluate) in a ViewPager, with three tab labels
 * above and a sliding underline below them. Clicking a label selects its page and snaps the
 * underline into place. Swiping moves the underline by changing its left margin in step with the
 * scroll offset, and `currentIndex`, updated when a page is selected, decides which margin formula
 * applies. The intent extra `currentFragment` picks the starting page, and a positive stored count
 * turns on the dot indicator.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragmentActivity;
import com.garlerel.employee.fragment.Frag_EmployedOfPartTime;
import com.garlerel.employee.fragment.Frag_EnrolledOfPartTime;
import com.garlerel.employee.fragment.Frag_EvaluateOfPartTime;
import com.garlerel.employee.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: Act_MyPartTimeJob 
 * @Description: 我的日程 
 */
public class Act_MyPartTimeJob extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageView imgBack;

	private ImageView imgDot;
	
	private ImageView imgDotHire;

	private TextView tvTitle, tvEnrolled, tvEmployed, tvEvaluate;

	private ViewPager viewPager;

	private LinearLayout.LayoutParams lp;

	private FragmentStatePagerAdapter adapter;

	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	private Frag_EnrolledOfPartTime fragEnrolled;

	private Frag_EmployedOfPartTime fragEmployed;

	private Frag_EvaluateOfPartTime fragEvaluate;

	private Intent intent;

	private int currentIndex;
	
	private int tabLineLength;
	
	private View tabLine;
	
	private ImageView imgHelp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_part_time_job);

		initView();
		initTabLine();
		// With exactly three pages, a limit of 3 keeps every page's fragment alive instead of
		// letting the pager destroy off-screen ones.
		viewPager.setOffscreenPageLimit(3);
		// Captured after initTabLine so it carries the one-third width; this same object is
		// mutated by the scroll and click handlers, so it must exist before initFragment registers
		// the listener.
		lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
		initFragment();

		intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to page 0; the value is used directly as a page index from
			// 0 to 2.
			int currentFragment = intent.getIntExtra("currentFragment", 0);
			viewPager.setCurrentItem(currentFragment);
		}

		SharedPreferences sp = getSharedPreferences("spfconfig", MODE_PRIVATE);
		// Only a positive stored count shows the dot; zero or a missing key leaves the dot as the
		// layout defines it.
		int waitReviewNum = sp.getInt("waitReviewNum", 0);
		if (waitReviewNum > 0) {
			updateDot(true);
		}
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		imgDot = (ImageView) findViewById(R.id.img_dot);
		imgDotHire = (ImageView) findViewById(R.id.img_dot_hire);
		tvTitle = (TextView) findViewById(R.id.title_name);
		tvTitle.setText("我的日程");
		tvEvaluate = (TextView) findViewById(R.id.tv_evaluate);
		tvEvaluate.setOnClickListener(this);
		tvEmployed = (TextView) findViewById(R.id.tv_employed);
		tvEmployed.setOnClickListener(this);
		tvEnrolled = (TextView) findViewById(R.id.tv_enrolled);
		tvEnrolled.setOnClickListener(this);
		tabLine = findViewById(R.id.line);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		imgHelp = (ImageView) findViewById(R.id.img_help);
		imgHelp.setVisibility(View.VISIBLE);
		imgHelp.setOnClickListener(this);
	}

	private void initTabLine() {
		int width = SystemUtil.getScreenWidth(getApplicationContext());
		// Example: a 1080 px screen gives a 360 px underline, one tab's width; integer division
		// drops any remainder.
		tabLineLength = width / 3;
		ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
		lp.width = tabLineLength;
		tabLine.setLayoutParams(lp);
	}

	private void initFragment() {
		fragEnrolled = new Frag_EnrolledOfPartTime();
		fragEmployed = new Frag_EmployedOfPartTime();
		fragEvaluate = new Frag_EvaluateOfPartTime();
		fragmentList.add(fragEnrolled);
		fragmentList.add(fragEmployed);
		fragmentList.add(fragEvaluate);

		adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				// Returns the instances built above rather than creating new fragments.
				return fragmentList.get(arg0);
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Holds the settled page, which onPageScrolled pairs with `position` to tell the
				// swipe direction.
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPx) {
				// `position` is the left page of the visible pair and `positionOffset` runs from 0
				// to 1, so each branch works out to (position + offset) * L. Example with L = 360:
				// from page 0 at offset 0.5, the margin is 180. From page 1 swiping back at offset
				// 0.5, 360 + (0.5 - 1) * 360 also gives 180. Any other pairing leaves the margin
				// unchanged, though it is still re-applied below.
				if (currentIndex == 0 && position == 0) {
					lp.leftMargin = (int) (positionOffset * tabLineLength + currentIndex
							* tabLineLength);
				} else if (currentIndex == 1 && position == 0) {
					lp.leftMargin = (int) (currentIndex * tabLineLength + (positionOffset - 1)
							* tabLineLength);
				} else if (currentIndex == 1 && position == 1) {
					lp.leftMargin = (int) (currentIndex * tabLineLength
							+ (tabLineLength * positionOffset));
				} else if (currentIndex == 2 && position == 1) {
					lp.leftMargin = (int) (currentIndex * tabLineLength + (positionOffset - 1)
							* tabLineLength);
				}
				tabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
		case R.id.img_again:
			finish();

			break;
		case R.id.tv_enrolled:
			viewPager.setCurrentItem(0);
			// Each label snaps the underline to its slot, index times tabLineLength; the change
			// takes effect through the setLayoutParams call after the switch.
			lp.leftMargin = 0;
			break;
		case R.id.tv_employed:
			viewPager.setCurrentItem(1);
			lp.leftMargin = tabLineLength;
			break;
		case R.id.tv_evaluate:
			viewPager.setCurrentItem(2);
			lp.leftMargin = tabLineLength * 2;
			break;
		case R.id.img_help:
			// This local variable shadows the `intent` field; the guide activity receives index 0.
			Intent intent = new Intent(Act_MyPartTimeJob.this, Act_PageGuide.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Runs after every click, including back and help, re-applying the current margin.
		tabLine.setLayoutParams(lp);
	}
	
	/**显示或隐藏 imgDotHire 提示点
	 * @param hasEvaluate
	 */
	public void updateDotHire(boolean hasEvaluate){
		// GONE removes the dot from layout, so it takes no space while hidden.
		if(hasEvaluate) imgDotHire.setVisibility(View.VISIBLE);
		else imgDotHire.setVisibility(View.GONE);
	}
	
	/**显示或隐藏 imgDot 提示点
	 * @param hasEvaluate
	 */
	public void updateDot(boolean hasEvaluate) {
		// onCreate calls this with true when the stored review count is positive.
		if (hasEvaluate) {
			imgDot.setVisibility(View.VISIBLE);
		} else {
			imgDot.setVisibility(View.GONE);
		}
	}
}
