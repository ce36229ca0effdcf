/*
 * Shows a loading indicator as a view added directly to the activity's WindowManager: a large
 * layout for any type but 1, a small one for type 1. The activity is held weakly, and the
 * indicator appears only when that activity is on top of the foreground task. runWithWaiting shows
 * the large indicator, runs the work on a new thread and then posts a message that DismissHandler
 * turns into dismiss. Show and dismiss synchronize on windowManager, so they do not interleave.
 */
package com.tormelin.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.R;

import java.lang.ref.WeakReference;

public class WaitingDialog{
	
	private static class DismissHandler extends Handler
	{
		/**
		 * Weak, so a queued dismiss message does not keep the WaitingDialog alive; once it is
		 * collected, the message does nothing.
		 */
		private final WeakReference<WaitingDialog> activityRef;
		
		public DismissHandler(WaitingDialog dialog)
		{
			activityRef = new WeakReference<WaitingDialog>(dialog);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			if (activityRef.get() != null)
			{
				activityRef.get().dismissInternal();
			}
		}
	}
	
	private WeakReference<Activity> activityRef;
	private View topView;
	private View smallView;
	
	private Handler handler;
	private boolean touchable;
	private boolean fullScreen;
	private boolean showing;

	private WindowManager windowManager;
	
	public WaitingDialog(Activity activity)
	{
		this.activityRef = new WeakReference<Activity>(activity);
		touchable = true;
		showing = false;
		// Fetched once from the activity; it also serves as the lock for showing and dismissing.
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	}
	
	private void dismissInternal() {
		this.dismiss();
	}

	public void dismiss() {
		try {
			synchronized (windowManager) {
				if (topView != null) {
					try {
						// If this removal throws, dismiss returns at once: the small view is not
						// removed and showing stays true.
						windowManager.removeView(topView);
					} catch (Exception e) {
						Logger.info(e);
						return;
					}
					topView = null;
				}
				if (smallView != null) {
					try {
						windowManager.removeView(smallView);
					} catch (Exception e) {
						Logger.info(e);
						return ;
					}
					smallView = null;
				}

				// fullScreen is cleared as well, so each show has to ask for full screen again.
				showing = false;
				fullScreen = false;
			}
		}catch(Throwable e){
			Logger.error(e);
		}
	}
	
	public boolean isShowing()
	{
		return showing;
	}
	
	/**
	 * Drops the queued dismiss from runWithWaiting so the indicator stays up after the work ends;
	 * does nothing before runWithWaiting has made the handler.
	 */
	public void cancelPendingDismiss()
	{
		if (handler != null)
		{
			handler.removeMessages(0);
		}
	}
	
	/**
	 * Applies at the next show; false adds FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE so touches
	 * reach the activity underneath.
	 */
	public WaitingDialog setTouchable(boolean touchable)
	{
		this.touchable = touchable;	
		return this;
	}
	
	/**
	 * Applies at the next show and overrides touchable, because the full-screen params use their
	 * own fixed flags.
	 */
	public WaitingDialog setFullScreen(boolean fullScreen)
	{
		this.fullScreen = fullScreen;
		
		return this;
	}
	
	public void showDefault(int type) {
		showWithText(type, 0);
	}

	
	@SuppressWarnings("deprecation")
	public void showWithText(int type, @StringRes int labelId) {
		//type 0大的加载图标  1小的加载图标
		Activity activity = activityRef == null ? null : activityRef.get();
		if( activity == null )
			return;
		
		// A background activity gets no window, since the indicator is shown only for the top
		// activity.
		if(!TaskStackUtil.isTopActivity(activity) )
			return;
		
		try {
			synchronized (windowManager) {

				WindowManager.LayoutParams lp = null;
				
				int cue = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

				int total_flag = touchable ? cue: cue | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
				if (type != 1) {
					// The inflated view is reused across shows and is dropped only after
					// removeView succeeds in dismiss.
					if (topView == null) {
						topView = LayoutInflater.from(activity).inflate(
								R.layout.waiting_layout, null);
					}

					TextView view = topView.findViewById(R.id.identify_label);
					String text = "";
					// With labelId 0 the text stays empty and the label is set to GONE.
					if (labelId != 0) {
						text = ResourceUtil.getString(labelId);
					}

					view.setVisibility(StringUtil.isEmpty(text)?View.GONE:View.VISIBLE);
					view.setText(text );

					lp = new WindowManager.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION, total_flag, PixelFormat.TRANSLUCENT);

					if(fullScreen) {
						lp = new WindowManager.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.TYPE_APPLICATION,
								WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
										| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
								PixelFormat.TRANSLUCENT);
					}

					windowManager.addView(topView, lp);

				} else {
					if (smallView == null) {
						smallView = LayoutInflater.from(activity).inflate(
								R.layout.small_waiting_layout, null);

					}

					lp = new WindowManager.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
							total_flag,
							PixelFormat.TRANSLUCENT);

					if(fullScreen) {
						lp = new WindowManager.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.TYPE_APPLICATION,
								WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
										| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
								PixelFormat.TRANSLUCENT);
					}

					windowManager.addView(smallView, lp);
				}

				// Set only after addView succeeds; on any failure the Throwable is logged and
				// showing keeps its old value.
				showing = true;
			}
		}catch(Throwable e){
			Logger.error(e);
		}
	}
	
	public void runWithWaiting(final Runnable runnable) {
		if (runnable == null)
			return;
		
		// Made on the calling thread, so the first call needs a thread with a Looper, normally the
		// UI thread, and dismiss then runs there.
		if (handler == null)
			handler = new DismissHandler(this);
		
		showDefault(0);
		
		new Thread() {
			public void run() {
				// Clears a dismiss still queued from an earlier run, so it cannot close the
				// indicator just shown.
				handler.removeMessages(0);
				try {
					runnable.run();
				} catch (Throwable e) {
					Logger.error(e);
				}
				// Sent even when the work throws, so the indicator is dismissed unless
				// cancelPendingDismiss removes the message first.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
}
