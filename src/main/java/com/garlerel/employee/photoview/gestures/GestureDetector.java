/*
 * Contract for a detector that consumes touch events, reports scaling and forwards gestures to a
 * listener.
 */
package com.garlerel.employee.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
