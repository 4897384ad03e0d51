/*
 * Extends ListView with a header and an optional footer, both added in the constructor. The header
 * is a wrapper whose child grows with a pull. onTouchEvent turns finger movement into header
 * height or a pull-up distance, each divided by OFFSET_RADIO. On release it starts a refresh when
 * the header is taller than its full height, or a load when the pull-up has passed mPullLoadDelta.
 * mPullRefreshing and mPullLoading stay true until the caller calls stopRefresh or stopLoadMore,
 * and until then they block a new start of the same kind. The STATE_ constants pick the header and
 * footer texts.
 */
package com.garlerel.employee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlerel.employee.R;

/**
 * A ListView that refreshes when pulled down past its header and loads more when pulled up at
 * the end or when its footer ("加载更多") is tapped. The header is a real header view, so adapter
 * positions are shifted by one. The footer shows only after setPullLoadEnable(true).
 */
public class XListView extends ListView {

	/**
	 * Callbacks for a pull down (refresh) and a pull up or footer tap (load more).
	 */
	public interface IXListViewListener {
		/**
		 * Called from startRefresh once the header is open at full height and shows its loading
		 * text; the list stays in refresh until stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called from startLoadMore, for a footer tap or a pull up, and not again until
		 * stopLoadMore ends the load.
		 */
		public void onLoadMore();
	}

	// 拖动距离缩小的比例，手感更接近阻尼
	private static final float OFFSET_RADIO = 1.8f;
	// 底部上拉超过此距离(dp)松手即加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	// xlistview_header's root; its height is the visible part of the header
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header height in pixels: a pull past it arms a refresh, and a running refresh holds the
	 * header at this height.
	 */
	private int mHeaderHeight;
	/**
	 * Mirrors the container's layout height, so touch handling reads it from here; it is never
	 * negative.
	 */
	private int mHeaderVisibleHeight;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private int mPullLoadDelta;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * -1 means no previous y. The next event records its own y, so its delta is 0.
	 */
	private float mLastY = -1;
	/**
	 * Upward pull past the end of the list, in damped pixels; never negative, and set back to 0 on
	 * each down and each release.
	 */
	private float mPullUpDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		float density = context.getResources().getDisplayMetrics().density;

		// A list measures a header of height 0 at its natural height, so the header is a wrapper
		// whose child (the inflated layout) takes the changing height.
		mHeaderView = new LinearLayout(context);
		// Inflated without attaching and then added with height 0, so the header starts closed and
		// setHeaderVisibleHeight alone changes its height.
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		setHeaderVisibleHeight(0);
		// With isSelectable false, the header cannot be selected or clicked as a list item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Turns the dp threshold into pixels: at density 2.0 it is 50 * 2 + 0.5, so 100 px.
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * density + 0.5f);
		// Only the footer's content is hidden; the footer view stays in the list, so
		// setPullLoadEnable can show it later.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	/**
	 * Turns pull-down refresh on or off; off hides the header.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the content without collapsing it; disabling also closes the header
		// through its height.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * Shows or hides the "加载更多" footer; shown, a tap on it or a pull up loads more.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling clears any unfinished load, so the footer starts from its normal text and
			// accepts taps.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Ends a refresh: the header closes.
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * Ends a load: the footer reads "加载更多" again.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * The time shown under the header hint.
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void setHeaderVisibleHeight(int height) {
		// Pulling back up while the header is open gives negative sums, which close the header at
		// 0.
		if (height < 0) {
			height = 0;
		}
		mHeaderVisibleHeight = height;
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Setting the params again asks for a new layout at the new height.
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderVisibleHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guards both ways in, a footer tap and a pull up, against a disabled footer or a load
		// that is already running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After a release mLastY is -1, so an event that arrives without a down first still
		// measures from its own y.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw y is in screen coordinates, so the delta does not change as the list scrolls
			// under the finger.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the first row is visible and the header is already open
			// or the finger moves down. A delta of 36 px opens it by 36 / 1.8 = 20 px.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 下拉：展开头部
				setHeaderVisibleHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(mHeaderVisibleHeight > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Pinning the list to the top and returning true keep ListView from also scrolling
				// by the same move.
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUpDistance > 0 || deltaY < 0)) {
				// 上拉：到底部后继续上拉
				mPullUpDistance = Math.max(0, mPullUpDistance - deltaY / OFFSET_RADIO);
				// An upward move has a negative delta, so subtracting it adds distance: a move of
				// -90 px adds 50. Past mPullLoadDelta the footer shows its ready text, and the
				// move still reaches ListView.
				setFooterState(mPullUpDistance > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// Every other action ends the gesture, up and cancel among them.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderVisibleHeight > 0) {
				// Above full height the refresh starts and holds the header open; otherwise the
				// header closes at once, with no animation.
				if (mHeaderVisibleHeight > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			// A load starts only if the pull-up passed the threshold; otherwise the footer text
			// goes back to normal unless a load is still running.
			if (mEnablePullLoad && !mPullLoading && mPullUpDistance > mPullLoadDelta) {
				startLoadMore();
			} else if (!mPullLoading) {
				setFooterState(STATE_NORMAL);
			}
			mPullUpDistance = 0;
			break;
		}
		// Every event reaches ListView except the moves that opened the header, which returned
		// early.
		return super.onTouchEvent(ev);
	}
}
