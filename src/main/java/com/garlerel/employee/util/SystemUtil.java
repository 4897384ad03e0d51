/*
 * Reads the screen size and converts between dp and pixels, both from the context's display
 * metrics. dip2px multiplies by the density and px2dip divides by it, and each adds 0.5 before the
 * int cast.
 */
package com.garlerel.employee.util;

import android.content.Context;

/**
 * Screen size and dp/px conversion.
 */
public class SystemUtil {

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 makes positive results round to the nearest pixel: at density 2.75, 10 dp
        // gives 27.5 + 0.5 = 28.0, so 28 px. Negative values are cut toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context ctx, float pxValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
