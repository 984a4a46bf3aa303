/*
 * Keeps the scroll view from ever taking touch events away from its children, while still passing
 * gesture start and cancel events to its own scrolling logic. It logs every intercept check and
 * every touch event it handles itself.
 */
package com.privolio.android.velocity.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.privolio.android.utils.GKIMLog;

public class VCustomScrollView extends ScrollView {
    private static final String TAG = VCustomScrollView.class.getSimpleName();

	public VCustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VCustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VCustomScrollView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {		
		boolean out;
		// getAction() returns the raw action, so secondary-pointer actions that carry a pointer
		// index fall to the default branch and are only logged.
		int action = ev.getAction();
		switch(action){
			case MotionEvent.ACTION_DOWN: 
				out = false;
				GKIMLog.lf(null, 1, TAG+"=>onInterceptTouchEvent: DOWN super " + out);				
				// Passing DOWN to the ScrollView's own handler lets it record where a gesture
				// starts, even though the event is not intercepted.
				super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL: 
				out = false;
				GKIMLog.lf(null, 1, TAG+"=>onInterceptTouchEvent: CANCEL super " + out);				
				// CANCEL is passed on the same way so the scroll view can reset its gesture state;
				// MOVE and UP are not passed here.
				super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_UP: 
				out = false;
				GKIMLog.lf(null, 1, TAG+"=>onInterceptTouchEvent: UP super " + out);								
				break;
			default: 
				GKIMLog.lf(null, 1, TAG+"=>onInterceptTouchEvent: " + action);				
		}
		// Never intercept; children keep receiving the touch events
		return false;
    } 	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		GKIMLog.lf(null, 1, TAG+"=>onTouchEvent action: " + ev.getAction());
		return super.onTouchEvent(ev);
	}
	
	
}
