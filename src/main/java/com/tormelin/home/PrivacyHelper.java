package com.tormelin.home;

import android.app.Activity;

import com.tormelin.settings.MmkvHelper;

/**
 * The privacy consent asked before the app starts: the dialog until the user agrees, and the
 * choice sent to the server.
 */
public class PrivacyHelper {

    public interface Callback {
        void onCancel();

        void onContinue();
    }

    /**
     * Continues at once when the user already agreed; otherwise shows the dialog, where agreeing
     * continues and refusing cancels.
     */
    public static void check(Activity activity, final Callback callback) {
        if (MmkvHelper.getDefault().getBoolean(PrivacyDialog.KEY_AGREED_PRIVACY, false)) {
            callback.onContinue();
            return;
        }
        PrivacyDialog.showPrivacyDialog(activity, new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onDisagree() {
                callback.onCancel();
            }

            @Override
            public void onAgree() {
                callback.onContinue();
            }
        });
    }

    public static void setAgreed(boolean agreed) {
        PrivacyDialog.reportPrivacyChoice(agreed);
    }
}
