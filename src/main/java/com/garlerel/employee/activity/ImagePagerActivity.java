/*
 * Shows the image URLs passed in the launching Intent as swipeable full-screen pages, one
 * ImageDetailFragment per URL, with a row of dots that follows the visible page. onCreate reads
 * the URL list and start index and builds the dots before attaching the adapter, so selectDot
 * already has views to color. It then jumps to the start page and colors that page's dot. The dots
 * list, filled by initDots and read by selectDot, is the only state the two share.
 */
package com.garlerel.employee.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragmentActivity;
import com.garlerel.employee.fragment.ImageDetailFragment;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看多张图片，下方圆点标出当前页
 */
public class ImagePagerActivity extends BaseFragmentActivity {
	private ViewPager pager;
	private LinearLayout llDotContent;
	private ArrayList<String> urls;
	private ArrayList<View> dots = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Both callers put the list through the Serializable overload.
		urls = getIntent().getStringArrayListExtra("image_urls");
		// A missing index starts the pager at the first image.
		int index = getIntent().getIntExtra("image_index", 0);

		pager = (ViewPager) findViewById(R.id.pager);
		llDotContent = (LinearLayout) findViewById(R.id.ll_dot_content);
		initDots();

		// The state adapter builds a new fragment from the URL whenever a page is needed, so urls
		// must be non-null here, as in initDots.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(urls.get(position));
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		pager.setCurrentItem(index);
		// The listener only reports page changes, so a start index of 0 brings no callback;
		// without this call no dot would be selected.
		selectDot(pager.getCurrentItem());
	}

	/**
	 * 每张图片一个圆点，只有一张时不显示
	 */
	private void initDots() {
		llDotContent.removeAllViews();
		dots.clear();
		// With zero or one URL the dots list stays empty, so every later selectDot call colors
		// nothing.
		if (urls.size() <= 1) {
			llDotContent.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < urls.size(); i++) {
			View item = View.inflate(this, R.layout.item_dot, null);
			dots.add(item.findViewById(R.id.v_dot));
			llDotContent.addView(item);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			// A position with no matching dot, for example with a single image, leaves every dot
			// in the normal color.
			dots.get(i).setBackgroundResource(i == position ? R.color.ms_dot_selected : R.color.ms_dot_normal);
		}
	}
}
