/*
 * Base for screen panels that live inside a host Activity and get forwarded lifecycle, menu, key
 * and result callbacks, all empty or returning false here so subclasses override only what they
 * need. PanelFactory fills the activity field before onInitData runs. hideView, show and isVisible
 * all work on whatever getView returns and do nothing while it is null. An animated hide plays a
 * slide-out, and the shared listener sets GONE only when that animation ends.
 */
package com.tormelin.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.setting.ReadSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BasePanel {
    protected Activity activity;
    /**
     * Read once when the panel is constructed, so an existing panel does not see a later change to
     * the night-mode setting.
     */
    protected boolean nightMode = ReadSettings.getInstance().isNightMode();

    /**
     * Shared by every animated hide. The animation does not change visibility by itself, so the
     * view is set to GONE here when it ends; the check skips the call if the view is already gone.
     */
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            View view = getView();
            if (view != null && view.getVisibility() != View.GONE)
                view.setVisibility(View.GONE);
        }
    };

    protected void onInitData(Bundle args) {
    }

    /**
     * Returns null in the base class, which makes hideView, show and isVisible do nothing;
     * subclasses return their root view.
     */
    public View getView() {
        return null;
    }
    public void onAttach() {}

    public void onResume() {
    }

    /**
     * Queries the panel's data again, as onResume does.
     */
    public void reload() {
        onResume();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        return false;
    }

    /**
     * Reports the selection to the analytics helper and returns false, so this panel treats the
     * item as unhandled.
     */
    @SensorsDataInstrumented
    public boolean onMenuItemSelected(MenuItem item) {

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return false;
    }

    public final void hide()
    {
        hideView(false);
	   }

    /**
     * With anim true the view stays visible until the push_right_out animation, loaded through the
     * host activity, ends and the listener hides it. With anim false it is hidden at once.
     */
    public void hideView(boolean anim) {
        View view = getView();
        if (view == null || view.getVisibility() == View.GONE)
            return;
        if (anim) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
            animation.setAnimationListener(hideAnimationListener);
            view.startAnimation(animation);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void show() {
        View view = getView();
        if (view != null && view.getVisibility() != View.VISIBLE)
            view.setVisibility(View.VISIBLE);
    }

    public final boolean isVisible() {
        View view = getView();
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void onStart() {
    }

    public void onVisibilityChanged(boolean show) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The waiting helpers act only when the host activity is a BaseActivity. Otherwise they do
     * nothing, and isWaiting returns false.
     */
    public final void showWaiting(boolean cancel, int second) {
        if (activity != null && activity instanceof  BaseActivity) {
            ((BaseActivity) activity).showWaiting(cancel, second);
        }
    }

    public final boolean isWaiting() {
        if (activity != null && activity instanceof  BaseActivity) {
            return ((BaseActivity) activity).isWaiting();
        }
        return false;
    }

    public final void dismissWaiting() {
        if (activity != null && activity instanceof  BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        }
    }
}
