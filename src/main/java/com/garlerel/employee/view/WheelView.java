/*
 * Shows a column of fixed-height text rows inside a LinearLayout, with mOffset blank rows at each
 * end, and keeps mSelectedIndex in step with the scroll: scroll y divided by the row height gives
 * the index. setItems and setSeletion set a pending flag, so the real scroll happens in onLayout
 * once the rows are measured. After the finger lifts, a task checks every 50 ms until scrolling
 * stops and then snaps to the selected row. setOffset must come before setItems, because both the
 * padding rows and the measured height use the offset.
 */
package com.garlerel.employee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlerel.employee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: a vertical list of texts that snaps to one selected item in the middle. offset
 * is the number of items shown above and below the selected one. Set the items before the
 * selection.
 */
public class WheelView extends ScrollView {

	/**
	 * Holds the padding rows and the item rows; child i shows item i - mOffset.
	 */
	private LinearLayout mViews;
	private List<String> mItems = new ArrayList<String>();
	/**
	 * Read when building padding rows, colouring rows and measuring, so a later change only takes
	 * effect at the next setItems.
	 */
	private int mOffset = 1;
	private int mSelectedIndex = 0;
	/**
	 * Row height in pixels; every row is this tall and every snapped scroll position is a multiple
	 * of it.
	 */
	private int mItemHeight;
	private float mTextSize = 18;
	// 选中位置需在布局完成后再滚动过去
	private boolean mPendingSelection;
	/**
	 * Scroll y at the previous snap check, used to tell whether the scroll has stopped.
	 */
	private int mLastScrollY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, R.dimen.wheel_item_height, 18);
	}

	protected WheelView(Context context, AttributeSet attrs, int itemHeightRes, float textSize) {
		super(context, attrs);
		init(context, itemHeightRes, textSize);
	}

	private void init(Context context, int itemHeightRes, float textSize) {
		mItemHeight = context.getResources().getDimensionPixelSize(itemHeightRes);
		mTextSize = textSize;
		setVerticalScrollBarEnabled(false);
		mViews = new LinearLayout(context);
		mViews.setOrientation(LinearLayout.VERTICAL);
		addView(mViews, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	/**
	 * Fills the wheel; offset blank rows pad each end so the first and last items can reach the
	 * middle.
	 */
	public void setItems(List<String> items) {
		// A new list, so getSeletedItem indexes this one and not the caller's list.
		mItems = new ArrayList<String>(items);
		mViews.removeAllViews();
		for (int i = 0; i < mOffset; i++) {
			mViews.addView(createItemView(""));
		}
		for (String item : mItems) {
			mViews.addView(createItemView(item));
		}
		for (int i = 0; i < mOffset; i++) {
			mViews.addView(createItemView(""));
		}
		// The selection goes back to the first item, and the flag keeps onScrollChanged from
		// overwriting it until onLayout has scrolled there.
		mSelectedIndex = 0;
		mPendingSelection = true;
		refreshItemView();
		scrollTo(0, 0);
		requestLayout();
	}

	/**
	 * The index must be set after the items.
	 */
	public void setSeletion(int index) {
		// Out-of-range indexes fall back to 0, as does every index when there are no items.
		if (index < 0 || index >= mItems.size()) {
			index = 0;
		}
		mSelectedIndex = index;
		mPendingSelection = true;
		refreshItemView();
		// ScrollView clamps scrollTo to the content it has measured, which may still be short
		// here, so onLayout scrolls again once layout has run.
		scrollTo(0, index * mItemHeight);
		requestLayout();
	}

	public String getSeletedItem() {
		// Throws when no items are set, since index 0 is not in an empty list.
		return mItems.get(mSelectedIndex);
	}

	public int getSeletedIndex() {
		return mSelectedIndex;
	}

	private TextView createItemView(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	private void refreshItemView() {
		int selectedColor = getResources().getColor(R.color.wheel_text_selected);
		int normalColor = getResources().getColor(R.color.wheel_text_normal);
		for (int i = 0; i < mViews.getChildCount(); i++) {
			TextView tv = (TextView) mViews.getChildAt(i);
			// Child i holds item i - mOffset, so with offset 1 and selected index 2 the
			// highlighted child is 3.
			tv.setTextColor(i == mSelectedIndex + mOffset ? selectedColor : normalColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shows exactly offset * 2 + 1 rows.
		int height = mItemHeight * (mOffset * 2 + 1);
		// With offset 1 and 40 px rows, the view is always 40 * 3 = 120 px high, whatever its
		// parent asks for.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Clearing the flag after this one scroll lets onScrollChanged follow the user's scrolling
		// again.
		if (mPendingSelection) {
			mPendingSelection = false;
			scrollTo(0, mSelectedIndex * mItemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mPendingSelection || mItems.isEmpty()) {
			return;
		}
		// A scroll y of 0 centres item 0. With 40 px rows, t = 70 gives round(1.75) = 2, and the
		// clamp keeps the result inside 0..size - 1.
		int index = Math.round((float) t / mItemHeight);
		index = Math.max(0, Math.min(mItems.size() - 1, index));
		if (index != mSelectedIndex) {
			mSelectedIndex = index;
			refreshItemView();
		}
	}

	@Override
	public void fling(int velocityY) {
		// A third of the velocity makes a flick travel fewer rows.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Records the position at release and starts polling; the snap happens once a check 50
			// ms later finds the same scroll y as the check before.
			mLastScrollY = getScrollY();
			postDelayed(mSnapTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Once scrolling has stopped, moves the nearest item to the middle.
	 */
	private final Runnable mSnapTask = new Runnable() {
		@Override
		public void run() {
			int scrollY = getScrollY();
			if (scrollY != mLastScrollY) {
				mLastScrollY = scrollY;
				postDelayed(this, 50);
				return;
			}
			// onScrollChanged has kept mSelectedIndex on the row nearest the middle, so this
			// centres that row.
			smoothScrollTo(0, mSelectedIndex * mItemHeight);
		}
	};
}
