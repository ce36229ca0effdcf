/*
 * Seek bar that passes down, up and cancel touches to the normal seek handling only when
 * AppUtils.isFrameEnabled accepts them, and lets every other touch action through unchanged.
 */
package com.tormelin.bookread.pdf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.tormelin.mainutil.AppUtils;

public class MySeek extends AppCompatSeekBar {

	public MySeek(Context context) {
		this(context, null);
	}

	public MySeek(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
			// The key mixes the view id with the action by XOR, so down, up and cancel are checked
			// under separate keys; a rejected event returns false and the seek bar never sees it.
			if(AppUtils.isFrameEnabled(getId() ^ event.getAction(),200)){
				return super.onTouchEvent(event);
			}
		}
		else{
			return super.onTouchEvent(event);
		}
		return false;
	}
}
