/*
 * Passes a view's vertical finger drags to its nested-scrolling parents so they can move first.
 * handleTouch takes each MotionEvent of a target and returns at once unless the target is a
 * NestedScrollingChild. It shifts the event by the parent movement gathered so far in the gesture.
 * On every move it starts a nested scroll, offers the drag distance as a pre-scroll, then stops
 * it. lastY and nestScrollOffset persist between calls, so they assume one view's events arrive in
 * order, starting with ACTION_DOWN.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;

import com.tormelin.AppConfig;
import com.tormelin.changdulib.util.Logger;

/**
 * 转发滑动事件(对外部支持NestedScrolling)
 */
public class NestedTouchScroller {
	private final int touchSlop;
	// NestedScrolling
	private int[] scrollConsumed = new int[2];
	/**
	 * Filled by dispatchNestedPreScroll with how far the parent moved the target on screen; index
	 * 1 is the vertical part.
	 */
	private int[] scrollOffset = new int[2];
	private static final int INVALID_POINTER_ID = -1;
	private int activePointerIndex;
	/**
	 * Total vertical shift of the target in the current gesture, added back to every incoming
	 * event; cleared on down, up and cancel.
	 */
	private int nestScrollOffset;
	/**
	 * -1 means no gesture is running, so a move with no preceding down only records its position.
	 */
	private int lastY;

	public NestedTouchScroller(Context context) {
		nestScrollOffset = 0;
		lastY = -1;
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
	}

    public void handleTouch(View target,MotionEvent e) {
    	NestedScrollingChild child = null;
    	if (target instanceof NestedScrollingChild) {
    		child = (NestedScrollingChild) target;
		}
    	if(child==null){
    		return;
    	}
    	int action = MotionEventCompat.getActionMasked(e);
    	e.offsetLocation(0, nestScrollOffset);
    	int y = (int) e.getY();
    	switch (action) {
    	case MotionEvent.ACTION_DOWN: {
    		lastY = y;
    		nestScrollOffset = 0;
    		break;
    	}
    	case MotionEvent.ACTION_MOVE: {
    		if (lastY != -1) {
    			// Positive when the finger moves up: lastY 300 and y 280 give dy 20, which the
    			// parent may consume.
    			int dy = lastY - y;
    			if (AppConfig.debugLog) {
    				Logger.d("======xxxxxxxxxxxlastY:"+lastY+"y:" + y + "，nestScrollOffset:" + nestScrollOffset);
				}
				int scrollY = target.getScrollY();
                // 开始向上层view传递偏移量：垂直滑动
                if (child.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL) && child.dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                	// 计算消耗掉的位移，必须减去scrollOffset
                    int consumedY = scrollConsumed[1];
                    // 修改事件偏移量，处理父容器对事件的消费
                    e.offsetLocation(0, -scrollOffset[1]);
                    // 相对初始位置的偏移量
                    nestScrollOffset += scrollOffset[1];
                	lastY = y - scrollOffset[1];
                	// lastY ends as the event's y after this shift, so the next dy counts only
                	// finger motion.
                	lastY = (int) e.getY();
                	if (AppConfig.debugLog) {
                		Logger.d("nestScrollOffset:" + nestScrollOffset + ",event.getY():" + e.getY() + ",lastY:" + lastY+",y="+y+",consumed[1]:"+consumedY+",scrollOffset[1]:"+scrollOffset[1]);
					}
                } else {
                	lastY = y;
                }
        		// Each move is its own nested-scroll session, started and stopped within the same
        		// call.
        		child.stopNestedScroll();
			}else {
		        lastY = y;
			}
    		break;
    	}

    	case MotionEvent.ACTION_CANCEL:
    	case MotionEvent.ACTION_UP:
    		lastY = -1;
    		nestScrollOffset = 0;
    		child.stopNestedScroll();    		
    		// 之后事件不需要处理移动偏移量，重置
            break;
    	}
    	
    }
}
