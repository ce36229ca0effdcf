/*
 * Keeps the reading panel's four margins as shared static pixel values. Each margin is a setting
 * converted by AppUtils.dpToPxInt, plus a display cutout inset in full-screen mode.
 * updateCutoutInsets fills cutoutInsets for the current rotation and then calls applyMargins,
 * which rebuilds all four margins from the settings. A settings change therefore needs only
 * applyMargins, while a rotation or cutout change needs updateCutoutInsets.
 */
package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.view.Display;
import android.view.Surface;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;
import com.syreno.android.compat.CutoutHelper;

public class ReadingPanelMargins {
    /**
     * These initial values come from the settings alone; no cutout inset is added until
     * applyMargins runs.
     */
    public static int topMargin = AppUtils.dpToPxInt(ReadSettings.getInstance().getTopMargin());
    public static int leftMargin = AppUtils.dpToPxInt(ReadSettings.getInstance().getLeftMargin());
    public static int bottomMargin = AppUtils.dpToPxInt(ReadSettings.getInstance().getBottomMargin());
    public static int rightMargin = AppUtils.dpToPxInt(ReadSettings.getInstance().getRightMargin());
    /**
     * Indexed left, top, bottom, right, the order in which applyMargins reads it.
     */
    public static int[] cutoutInsets = new int[4];

    /**
     * Returns the live array, so callers see later updates.
     */
    public static int[] getCutoutInsets() {
        return cutoutInsets;
    }

    public static void updateCutoutInsets(Activity activity) {
        // Zeroing first stops a previous rotation's inset from lingering, and leaves all sides at
        // zero when there is no cutout.
        cutoutInsets[0] = 0;
        cutoutInsets[1] = 0;
        cutoutInsets[2] = 0;
        cutoutInsets[3] = 0;
        if (CutoutHelper.hasCutout(activity)) {
            int[] insets = new int[2];
            CutoutHelper.getSafeInsets(activity, insets);
            int top = insets[1];
            Display display = activity.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            // The cutout inset lands on the side of the screen the cutout faces in this rotation
            switch (rotation) {
                case Surface.ROTATION_0:
                    cutoutInsets[1] = top;
                    break;
                case Surface.ROTATION_90:
                    cutoutInsets[0] = top;
                    break;
                case Surface.ROTATION_180:
                    cutoutInsets[2] = top;
                    break;
                case Surface.ROTATION_270:
                    cutoutInsets[3] = top;
                    break;
            }
        }
        applyMargins();
    }

    public static void applyMargins() {
        int topCutoutInset = 0;
        int leftCutoutInset = 0;
        int bottomCutoutInset = 0;
        int rightCutoutInset = 0;
        // Insets count only in full screen with a nonzero cutout mode. Example: a top setting that
        // converts to 20 px with a top inset of 60 gives topMargin 80.
        if (ReadSettings.getInstance().isFullScreen() && ReadSettings.getInstance().getCutoutMode() != 0) {
            leftCutoutInset = cutoutInsets[0];
            topCutoutInset = cutoutInsets[1];
            bottomCutoutInset = cutoutInsets[2];
            rightCutoutInset = cutoutInsets[3];
        }
        topMargin = AppUtils.dpToPxInt(ReadSettings.getInstance().getTopMargin()) + topCutoutInset;
        leftMargin = AppUtils.dpToPxInt(ReadSettings.getInstance().getLeftMargin()) + leftCutoutInset;
        bottomMargin = AppUtils.dpToPxInt(ReadSettings.getInstance().getBottomMargin()) + bottomCutoutInset;
        rightMargin = AppUtils.dpToPxInt(ReadSettings.getInstance().getRightMargin()) + rightCutoutInset;
    }
}
