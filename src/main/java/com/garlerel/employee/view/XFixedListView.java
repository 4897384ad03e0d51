package com.garlerel.employee.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An XListView that takes the full height of its rows, for use inside a ScrollView. Its
 * IXListViewListener is XListView's.
 */
public class XFixedListView extends XListView {

	public XFixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
