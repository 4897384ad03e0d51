package com.garlerel.employee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garlerel.employee.R;

/**
 * The narrow WheelView of the height picker: shorter rows and smaller text.
 */
public class WheelViewSmall extends WheelView {

	public WheelViewSmall(Context context, AttributeSet attrs) {
		super(context, attrs, R.dimen.wheel_item_height_small, 16);
	}
}
