/*
 * Detects a rightward swipe-back: the owner forwards every MotionEvent to onTouchEvent, which
 * feeds an internal GestureDetector and tracks whether the finger has moved only rightward since
 * ACTION_DOWN. When a fling that is long, fast and mostly horizontal arrives while tracking holds,
 * the listener is asked to go back, and its answer is returned for that event. A static flag lets
 * any caller stop tracking until the gesture ends.
 */
package com.tormelin.ui.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeBackGestureDetector implements GestureDetector.OnGestureListener {
	
	
	public SwipeBackGestureDetector(Activity activity, SwipeBackListener listener) {
		detector = new GestureDetector(activity, this);
		
		this.listener = listener;
		// A fifth of the display width: on a 1080 px screen a fling must move more than 216 px to
		// the right.
		edgeWidth = activity.getWindowManager().getDefaultDisplay().getWidth()/5;
	}
	
	private static boolean sGlobalDisabled = false;
	
	public static void disableGlobal() {
		sGlobalDisabled = true;
	}
	
	public interface SwipeBackListener {
		boolean onSwipeBack();
	}
	
	private GestureDetector detector;
	private SwipeBackListener listener;
	private boolean tracking;
	private boolean triggered;
	private float lastX;
	private int edgeWidth;
	
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// The detector runs first so that onFling can set triggered before it is read for this
			// same event.
			detector.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int action = (ev.getAction() & MotionEvent.ACTION_MASK);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			triggered = false;
			tracking = true;
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			sGlobalDisabled = false;
			break;
			
		default:
			// detect back movement
			if (ev.getX() >= lastX && !sGlobalDisabled) {
				// tracking...
			} else {
				tracking = false;
			}
			break;
		}
		
		lastX = ev.getX();
		
		if (triggered) {
			triggered = false;
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {	
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (tracking && e2.getX() - e1.getX() > edgeWidth && Math.abs(velocityX) > 150) {
			if (Math.abs(e1.getY() - e2.getY()) < 0.5*Math.abs(e1.getX() - e2.getX())) {
				if (listener != null) {
					triggered = listener.onSwipeBack();
				}
				tracking = false;
				return false;
			}
		}
		tracking = false;
		return false;
	}

}
