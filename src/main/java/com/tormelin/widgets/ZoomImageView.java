/*
 * An ImageView that hands touch handling, drawing and sizing to a ZoomController, through the
 * GestureCanvas type. The view passes its measured size to the controller and offers each touch to
 * it first. It wraps the controller's drawing in a canvas save/restore, and it clears the
 * controller on detach. The controller calls onRedraw to ask for an invalidate.
 */
package com.tormelin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.tormelin.gesture.GestureCanvas;
import com.tormelin.gesture.ZoomController;
import com.tormelin.pageswitch.RedrawListener;

public class ZoomImageView extends ImageView implements RedrawListener {
	private GestureCanvas zoomController;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initZoom(context);
	}

	public ZoomImageView(Context context) {
		super(context);
		initZoom(context);
	}

	private void initZoom(Context context) {
		zoomController = new ZoomController(context, this);
		// An empty SimpleOnGestureListener keeps every callback at its default, which returns
		// false.
		zoomController.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
		});
	}

	@Override
	public void onRedraw() {
		invalidate();
	}

	@Override
	protected void dispatchDraw(@NonNull Canvas canvas) {
		// The save/restore pair keeps any canvas change the controller makes from leaking into
		// later drawing.
		canvas.save();

		zoomController.draw(canvas);
		
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		zoomController.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// These are the sizes from the measure specs, taken before super.onMeasure, so they can
		// differ from the final measured size. With an UNSPECIFIED spec they may be 0.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		zoomController.setSize(width, height);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String message = "onTouchEvent:========================================= event=" + event;

		// When the controller consumes the event, ImageView's own touch handling is skipped.
		if (zoomController.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

}
