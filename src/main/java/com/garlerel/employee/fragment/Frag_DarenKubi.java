/*
 * Hosts the week, month and year ranking pages in a ViewPager under three tab labels, with an
 * underline one third of the screen wide marking the current tab. Tapping a label jumps to its
 * page and moves the underline by whole tab widths. Dragging moves the underline smoothly from
 * onPageScrolled, through the same shared layout params lp. onCreateView sizes the underline and
 * assigns lp before initFragment installs the adapter and scroll listener that use them.
 */
package com.garlerel.employee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 达人排行榜页面
 */
public class Frag_DarenKubi extends BaseFragment implements View.OnClickListener {

	private TextView tvWeek, tvMonth, tvYear;
	private View tabLine;
	private ViewPager viewPager;
	/**
	 * One third of the screen width in pixels; when no drag is under way, the underline's left
	 * margin is 0, 1 or 2 times this.
	 */
	private int tabLineLength;// 引导线的宽度
	private LinearLayout.LayoutParams lp;
	/**
	 * Index of the last selected page; onPageScrolled compares it with position to tell which way
	 * the drag is going.
	 */
	private int currentIndex;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private Frag_DarenKubiWeek fragWeek;
	private Frag_DarenKubiMonth fragMonth;
	private Frag_DarenKubiYear fragYear;
	private FragmentStatePagerAdapter adapter;
	private FragmentManager mChildFragmentManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_daren, container, false);

		initView(view);
		initTabLine();

		// The one params object that onClick and the scroll listener change and reapply; the cast
		// requires the underline's parent to be a LinearLayout.
		lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
		initFragment();
		// A limit of 3 covers both of the other pages, so none of the three is destroyed while
		// swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(0);

		return view;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_week:// 周
			viewPager.setCurrentItem(0);
			lp.leftMargin = 0;
			break;
		case R.id.tv_month:// 月
			viewPager.setCurrentItem(1);
			lp.leftMargin = tabLineLength;
			break;
		case R.id.tv_year:// 年
			viewPager.setCurrentItem(2);
			lp.leftMargin = tabLineLength * 2;
			break;
		}
		tabLine.setLayoutParams(lp);
	}

	private void initView(View view) {
		tvWeek = (TextView) view.findViewById(R.id.tv_week);
		tvMonth = (TextView) view.findViewById(R.id.tv_month);
		tvYear = (TextView) view.findViewById(R.id.tv_year);

		tvWeek.setOnClickListener(this);
		tvMonth.setOnClickListener(this);
		tvYear.setOnClickListener(this);

		tabLine = view.findViewById(R.id.line);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
	}

	/**
	 * 初始化引导线长度
	 */
	private void initTabLine() {
		// For example, on a screen 1080 px wide each tab and the underline are 360 px.
		tabLineLength = SystemUtil.getScreenWidth(getActivity()) / 3;
		ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
		lp.width = tabLineLength;
		tabLine.setLayoutParams(lp);
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		// Cleared first so that a second onCreateView does not leave six pages in the list.
		fragmentList.clear();
		fragmentList.addAll(pages());

		mChildFragmentManager = this.getChildFragmentManager();
		// Built on the child fragment manager, so the pages belong to this fragment rather than to
		// the activity.
		adapter = new FragmentStatePagerAdapter(mChildFragmentManager) {

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
				// With tabLineLength 360, dragging from page 0 halfway (position 0, offset 0.5)
				// gives a margin of 180; dragging from page 1 back toward page 0 (position 0,
				// offset 0.25) gives 360 + (0.25 - 1) * 360 = 90.
				if (currentIndex == 0 && position == 0) {// 由0 --> 1
					lp.leftMargin = (int) (tabLineLength * positionOffset + currentIndex * tabLineLength);
				} else if (currentIndex == 1 && position == 0) { // 由1 --> 0
					lp.leftMargin = (int) (currentIndex * tabLineLength + (positionOffset - 1) * tabLineLength);
				} else if (currentIndex == 1 && position == 1) { // 由1 --> 2
					lp.leftMargin = (int) (currentIndex * tabLineLength + (tabLineLength * positionOffset));
				} else if (currentIndex == 2 && position == 1) {// 由2 --> 1
					lp.leftMargin = (int) (currentIndex * tabLineLength + (positionOffset - 1) * tabLineLength);
				}
				tabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * The week, month and year pages; Frag_DarenRich hosts its own in the same way.
	 */
	protected List<Fragment> pages() {
		fragWeek = new Frag_DarenKubiWeek();
		fragMonth = new Frag_DarenKubiMonth();
		fragYear = new Frag_DarenKubiYear();
		return Arrays.<Fragment>asList(fragWeek, fragMonth, fragYear);
	}

	@Override
	public void onDetach() {
		try {
			// Sets the superclass's private child FragmentManager to null by reflection before the
			// normal detach, so a later attach builds a new one; a missing field or refused access
			// does not stop detach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			new RuntimeException(e);
		} catch (IllegalAccessException e) {
			new RuntimeException(e);
		}
		super.onDetach();
	}
}
