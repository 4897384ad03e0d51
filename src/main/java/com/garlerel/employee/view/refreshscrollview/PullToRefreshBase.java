/*
 * Stacks a zero-height header container above the view made by createRefreshableView, and sends
 * later addView calls into that view. A downward drag is measured from mInitialMotionY.
 * onInterceptTouchEvent takes the gesture once the finger has moved down past the touch slop while
 * isReadyForPullStart holds, and onTouchEvent then sets the header height to half the drag.
 * Released above mHeaderHeight, the header stays at that height, shows the refreshing label and
 * calls the listener. mRefreshing then blocks all pulling until onRefreshComplete closes the
 * header. HeaderLayout holds the header views and the labels that callers can replace through
 * ILoadingLayout.
 */
package com.garlerel.employee.view.refreshscrollview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlerel.employee.R;

/**
 * A vertical layout of a header (pull_to_refresh_header_vertical) above a refreshable view T.
 * Views declared inside it in XML go into the refreshable view. Pulling down while T is at its
 * top opens the header; released past the header's height it refreshes until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Has one constant, and setMode ignores its argument.
	 */
	public static enum Mode {
		PULL_FROM_START
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * The drag is divided by this, so a 300 px drag opens the header 150 px.
	 */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private LinearLayout mHeaderContainer;
	private HeaderLayout mHeaderLayout;
	private int mHeaderHeight;
	/**
	 * Smallest downward move, in pixels, that counts as a pull and not a tap.
	 */
	private int mTouchSlop;

	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	/**
	 * Where the drag is measured from; moved to the current y when the intercept takes over, so
	 * the header grows from zero.
	 */
	private float mInitialMotionY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.ptr_header_height);

		// The header's root takes the changing height; its fl_inner child keeps the full one.
		mHeaderContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header_vertical, this, false);
		mHeaderLayout = new HeaderLayout(mHeaderContainer);
		// super.addView skips the override below, which would put the header inside the
		// refreshable view; -1 appends.
		super.addView(mHeaderContainer, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));

		// Runs from the base constructor, before a subclass's own field initialisers, so an
		// implementation must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the refreshable view all the height the header leaves.
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * The view that scrolls and is refreshed.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when T shows its top, so a pull down opens the header.
	 */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children from XML belong to the refreshable view.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			// Reached when T is not a ViewGroup and so cannot take children.
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		// Returns the header object itself, so label changes reach its views directly.
		return mHeaderLayout;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			// Sets the pull label and zero height again; with no refresh running, nothing happens.
			mRefreshing = false;
			mHeaderLayout.reset();
			setHeaderScroll(0);
		}
	}

	/**
	 * PULL_FROM_START, the only mode, is the one this view always has.
	 */
	public final void setMode(Mode mode) {
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	private void setHeaderScroll(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Dragging back above the start point gives negative heights, which become 0.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private boolean isPullEnabled() {
		return !mRefreshing;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, no touch is intercepted or handled, so the content scrolls normally
		// and the header stays open.
		if (!isPullEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float diff = event.getY() - mInitialMotionY;
			// Only a downward move past the slop, with the content at its top, starts a drag.
			if (diff > mTouchSlop && isReadyForPullStart()) {
				mInitialMotionY = event.getY();
				mIsBeingDragged = true;
			}
			break;
		default:
			mIsBeingDragged = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down reaches this only when no child took it; claiming it lets the following moves
			// come here as well.
			if (isReadyForPullStart()) {
				mInitialMotionY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			// A finger 260 px below the start gives round(130.0) = 130 px of header, and above
			// mHeaderHeight the release label shows.
			int height = Math.round((event.getY() - mInitialMotionY) / FRICTION);
			// Set here too, because a drag that began from an unclaimed down never passed the
			// intercept check.
			mIsBeingDragged = true;
			setHeaderScroll(height);
			if (height > mHeaderHeight) {
				mHeaderLayout.releaseToRefresh();
			} else {
				mHeaderLayout.pullToRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// The header's current height decides: above mHeaderHeight starts a refresh,
				// otherwise the header closes.
				if (mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
					mRefreshing = true;
					setHeaderScroll(mHeaderHeight);
					mHeaderLayout.refreshing();
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					mHeaderLayout.reset();
					setHeaderScroll(0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * The header views and their three labels.
	 */
	private static class HeaderLayout implements ILoadingLayout {
		private final View mImage;
		private final ProgressBar mProgress;
		private final TextView mText;
		private final TextView mSubText;
		/**
		 * These start from string resources and can be replaced through ILoadingLayout.
		 */
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;

		HeaderLayout(View root) {
			mImage = root.findViewById(R.id.pull_to_refresh_image);
			mProgress = (ProgressBar) root.findViewById(R.id.pull_to_refresh_progress);
			mText = (TextView) root.findViewById(R.id.pull_to_refresh_text);
			mSubText = (TextView) root.findViewById(R.id.pull_to_refresh_sub_text);
			mPullLabel = root.getContext().getString(R.string.ptr_pull_label);
			mReleaseLabel = root.getContext().getString(R.string.ptr_release_label);
			mRefreshingLabel = root.getContext().getString(R.string.ptr_refreshing_label);
		}

		void pullToRefresh() {
			mText.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mText.setText(mReleaseLabel);
		}

		void refreshing() {
			mImage.setVisibility(View.INVISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText(mRefreshingLabel);
		}

		void reset() {
			mImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mText.setText(mPullLabel);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubText.setText(label);
			// TextUtils.isEmpty also treats null as empty, so a null label hides the sub text too.
			mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			// Shown at once, because the pull label is also the idle text.
			mText.setText(pullLabel);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			// Used from the next refresh on; the text on screen is not changed.
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}
	}
}
