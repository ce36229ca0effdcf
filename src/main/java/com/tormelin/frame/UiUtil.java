/*
 * Collects static helpers for UI code: dp-to-pixel conversion, showing and hiding the soft
 * keyboard, an Android id lookup, a package-installed check and a flag check delegated to
 * ActionRepeatController. It also checks the device against a fixed list of model names for each
 * SDK level. The methods without a Context argument read FrameGlobals.appContext, so that field
 * must be set before they run.
 */
package com.tormelin.frame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.ui.util.ActionRepeatController;

/**
 * 提供对外可以方便直接使用的工具类
 */
public class UiUtil {

    public static int dpToPxSimple(float dp) {
        // Uses the global app context; dpToPx does the rounding.
        return dpToPx(FrameGlobals.appContext, dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28. For negative values the cast truncates
        // toward zero instead.
        return (int) (dp *
                context.getResources().getDisplayMetrics().density
                + 0.5f);
    }

    public static String getAndroidId() {
        // Reads the secure-settings Android id through the content resolver of the global app
        // context.
        return Settings.Secure.getString(FrameGlobals.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 隐藏输入法
     */
    public static void hideSoftInput(View view) {
        if (view != null) {
            Context context = view.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides only when the input method manager is active, and uses the view's window token
            // to target its window.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static boolean isModelSupported() {
        // Returns false when Build.MODEL or Build.DEVICE matches one of the names listed for the
        // current SDK level, ignoring case. Only levels N_MR1, P, Q and 0x1e (30) have lists, and
        // every other level returns true.
        int sdkVer = android.os.Build.VERSION.SDK_INT;
        if (sdkVer == android.os.Build.VERSION_CODES.N_MR1) {
            if (android.os.Build.MODEL.equalsIgnoreCase("Moto Z (2) Play")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Moto Z (2) Play")) {
                return false;
            }
        }

        if (sdkVer == android.os.Build.VERSION_CODES.P) {
            if (android.os.Build.MODEL.equalsIgnoreCase("moto g(6) play")
                    || android.os.Build.DEVICE.equalsIgnoreCase("moto g(6) play")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("moto g(6)")
                    || android.os.Build.DEVICE.equalsIgnoreCase("moto g(6)")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("Moto Z (2) Play")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Moto Z (2) Play")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("moto e6s")
                    || android.os.Build.DEVICE.equalsIgnoreCase("moto e6s")) {
                return false;
            }
        }

        if (sdkVer == android.os.Build.VERSION_CODES.Q) {
            if (android.os.Build.MODEL.equalsIgnoreCase("moto g(7) play")
                    || android.os.Build.DEVICE.equalsIgnoreCase("moto g(7) play")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("Moto G Turbo Edition")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Moto G Turbo Edition")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("LG Q60")
                    || android.os.Build.DEVICE.equalsIgnoreCase("LG Q60")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("LG K41S")
                    || android.os.Build.DEVICE.equalsIgnoreCase("LG K41S")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("K42")
                    || android.os.Build.DEVICE.equalsIgnoreCase("K42")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("K52")
                    || android.os.Build.DEVICE.equalsIgnoreCase("K52")) {
                return false;
            }
        }
        if (sdkVer == 0x1e) {
            if (android.os.Build.MODEL.equalsIgnoreCase("Galaxy A72")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Galaxy A72")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("Galaxy A30s")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Galaxy A30s")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("moto g(9)")
                    || android.os.Build.DEVICE.equalsIgnoreCase("moto g(9)")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("Galaxy A11")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Galaxy A11")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("Galaxy A71")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Galaxy A71")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("Galaxy A72")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Galaxy A72")) {
                return false;
            }

            if (android.os.Build.MODEL.equalsIgnoreCase("Galaxy M51")
                    || android.os.Build.DEVICE.equalsIgnoreCase("Galaxy M51")) {
                return false;
            }

        }

        return true;
    }

    public static boolean hasFlag(int flag, int bitCode) {
        // Passes both arguments unchanged to ActionRepeatController.isActionEnabled.
        return ActionRepeatController.isActionEnabled(flag, bitCode);
    }

    public static boolean isPackageInstalled(final Context context, final String packageName) {
        try {
            // A missing package throws NameNotFoundException, which is logged and reported as not
            // installed.
            return (context.getPackageManager().getPackageInfo(packageName, 0) != null);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * show输入法
     */
    public static void showSoftInput(View view) {
        if (view != null) {
            final Context context = view.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard only while the input method is accepting text, and then uses
            // SHOW_FORCED.
            if (imm.isAcceptingText()) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public static void showSoftInputDelayed(final View view, long mills) {
        if (view != null) {
            // Posts to the view's own message queue, so the keyboard is shown after mills
            // milliseconds on the UI thread. A null view posts nothing.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(view);
                }
            }, mills);
        }
    }
}
