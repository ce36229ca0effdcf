/*
 * Shows and hides a group of views with animations while toggling FLAG_FORCE_NOT_FULLSCREEN on the
 * host activity's window. Instances come only from create, which requires a non-null activity and
 * the main thread. Every public action is ignored once the activity is finishing, after release,
 * or off the main thread. Showing with the status-bar flag adds the flag, waits for
 * StatusBarHelper2 to report the status bar height, then sets each view's top margin to that
 * height. An internal Handler clears the flag after a short delay when hideWithDelay asks it to.
 */
package com.tormelin.common;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.util.Objects;

public class StatusBarHelper {

	/**
	 * Message id handled only by handler to clear the fullscreen-override flag; HIDE_DELAY_MS is
	 * the delay in milliseconds before that message runs.
	 */
	private static final int HIDE_MSG_WHAT = 1020;
	private static final int HIDE_DELAY_MS = 100;
	private Activity activity;
	private View[] views;

	private Animation showAnimation;
	private Animation hideAnimation;

	private VisibilityListener listener;

	private StatusBarHelper(Activity activity) {
		this.activity = activity;
		initAnimations();
	}

	/**
	 * Gate for every operation: false once release has set activity to null, once the activity is
	 * finishing, or when called off the main thread.
	 */
	private boolean isActive() {
		return activity != null && !activity.isFinishing() && AppUtils.isMainThread();
	}

	public static StatusBarHelper create(Activity activity) throws Throwable {
		Objects.requireNonNull(activity,"activity is null");
		if (!AppUtils.isMainThread()) {
			throw new RuntimeException("StateBarTrusteer need to running in main thread!");
		}
		return new StatusBarHelper(activity);
	}

	private void initAnimations() {
		showAnimation = AnimationUtils.loadAnimation(activity, com.tormelin.R.anim.show_jump_top_anim);
		// The show animation waits 50 ms and then runs for 200 ms; the hide animation runs for 200
		// ms with no offset.
		showAnimation.setStartOffset(50);
		showAnimation.setDuration(200);
		hideAnimation = AnimationUtils.loadAnimation(activity, com.tormelin.R.anim.hide_jump_top_anim);
		hideAnimation.setDuration(200);
	}

	private void hideAllViews() {
		applyHidden(true);
	}

	/**
	 * Sets each non-null view to GONE. The hide animation plays only when animate is true and
	 * ReadSettings has not disabled animations. onHide is still sent for every non-null view, even
	 * one that was already gone.
	 */
	private void applyHidden(boolean animate) {
		if (!isActive() || views == null) {
			return;
		}

		for (View view : views) {
			if (null == view) {
				continue;
			}

			if (view.getVisibility() != View.GONE) {
				view.setVisibility(View.GONE);
				if (animate && hideAnimation != null) {
					if (!ReadSettings.getInstance().isAnimationDisabled())
						view.startAnimation(hideAnimation);
				}
			}
			if (null != listener) {
				listener.onHide(view);
			}
		}
	}

	private void showViews(final int topMargin) {
		if (!isActive() || views == null) {
			return;
		}

		for (View view : views) {
			if (view == null) {
				continue;
			}

			// Only views not already visible are animated, so a second show does not replay it;
			// unlike hiding, this animation ignores the ReadSettings switch.
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
				view.startAnimation(showAnimation);
			}
			// The margin is applied only when SmartBarUtils reports that translucent mode is not
			// applied.
			if (!SmartBarUtils.isTranslucentApply()) {
				setTopMargin(view, topMargin);
			}
			if (null != listener) {
				listener.onShow(view);
			}
		}
	}

	private void setTopMargin(View view, final int topMargin) {
		if (view == null)
			return;
		// The cast requires the view's layout params to be MarginLayoutParams.
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.topMargin = topMargin;
		view.setLayoutParams(lp);
	}

	public void setViews(View... views) {
		this.views = views;
	}

	public void hideWithDelay(boolean removeFlag) {
		if (!isActive()) {
			return;
		}

		// Views are hidden with animation at once; the window flag is cleared only after
		// HIDE_DELAY_MS through handler, and only when removeFlag is true.
		hideAllViews();
		if (removeFlag) {
			handler.sendEmptyMessageDelayed(HIDE_MSG_WHAT, HIDE_DELAY_MS);
		}
	}

	public void hide(boolean ignored, boolean removeFlag) {
		setHidden(ignored, removeFlag, true);
	}

	public void setHidden(boolean ignored, boolean removeFlag, boolean animate) {
		if (!isActive()) {
			return;
		}

		applyHidden(animate);

		if (removeFlag) {
			// When the manufacturer string contains Meizu the flag is left untouched here, just as
			// showWithStatusFlag does not add it.
			if (!Build.MANUFACTURER.contains("Meizu")) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}

	}

	public void release() {
		activity = null;

		views = null;
		// Clearing pending messages stops the delayed flag clear from running after activity has
		// become null.
		if (null != this.handler) {
			this.handler.removeCallbacksAndMessages(null);
		}

		listener = null;
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread running create,
	 * which create restricts to the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_MSG_WHAT:
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				break;
			}
		}
	};

	public void setListener(VisibilityListener listener) {
		this.listener = listener;
	}

	public static interface VisibilityListener {
		public void onShow(View v);

		public void onHide(View v);
	}

	public void show() {

		if (!isActive()) {
			return;
		}

		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// showViews runs when StatusBarHelper2 reports the height and checks isActive again then,
		// since the activity may have finished meanwhile.
		StatusBarHelper2.requestStatusBarHeight(activity, new StatusBarHelper2.StatusBarHeightCallback() {
			@Override
			public void onHeightReady(int height) {
				showViews(height);
			}
		});
	}

	public void showWithStatusFlag(boolean invisible) {

		if (!isActive()) {
			return;
		}

		// With invisible false no flag is touched and the views are shown with a zero top margin.
		if (invisible) {

			if (!Build.MANUFACTURER.contains("Meizu")) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}

			StatusBarHelper2.requestStatusBarHeight(activity, new StatusBarHelper2.StatusBarHeightCallback() {
				@Override
				public void onHeightReady(int height) {
					// Meizu devices get a zero margin even after the height arrives.
					if (Build.MANUFACTURER.contains("Meizu")) {
						showViews(0);
					} else {
						showViews(height);
					}

				}
			});

		} else {
			showViews(0);
		}
	}
}
