/*
 * Static helpers that create a panel through its no-argument constructor, give it the host
 * activity and arguments, and can add its view to a parent so it fills the parent in both
 * directions. A panel is created only on the main thread with a non-null class and activity.
 * Otherwise null is returned, and it is also returned, after logging, when construction or
 * onInitData throws.
 */
package com.tormelin.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;

public class PanelFactory {

    private PanelFactory() {
    }

    /**
     * The create methods call this after onInitData, so a panel must build its view by then for it
     * to be added.
     */
    public static void attachView(BasePanel panel, ViewGroup parent) {
        if ((panel.getView() == null) || parent == null) {
            return;
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(panel.getView(), lp);
    }

    public static BasePanel createPanel(Class<? extends BasePanel> clazz, Activity activity, Bundle args) {
        BasePanel panel = null;
        try {
            if (clazz != null & AppUtils.isMainThread() && activity != null) {
                panel = clazz.newInstance();
                if (panel != null) {
                    panel.activity = activity;
                    panel.onInitData(args);
                }
            }
        } catch (Exception e) {
            Logger.d(e);
            panel = null;
        }
        return panel;
    }

    /**
     * Runs the same steps as createPanel and then attaches the view. A null parent makes it return
     * null rather than a panel with no parent.
     */
    public static BasePanel createAttachedPanel(Class<? extends BasePanel> clazz, Activity activity, Bundle args, ViewGroup parent) {
        BasePanel panel = null;
        try {
            if (clazz != null & AppUtils.isMainThread() && activity != null && parent != null) {
                panel = clazz.newInstance();
                if (panel != null) {
                    panel.activity = activity;
                    panel.onInitData(args);
                    attachView(panel, parent);
                }
            }
        } catch (Exception e) {
            Logger.d(e);
            panel = null;
        }
        return panel;
    }
}
