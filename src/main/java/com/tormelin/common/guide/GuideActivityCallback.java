/*
 * Passes the privacy check result to GuideActivity: cancelling finishes the activity, and
 * continuing runs its startup with the saved bundle.
 */
package com.tormelin.common.guide;

import android.os.Bundle;

import com.tormelin.home.PrivacyHelper;

class GuideActivityCallback implements PrivacyHelper.Callback {

    final GuideActivity activity;

    final Bundle bundle;

    GuideActivityCallback(GuideActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onContinue() {
        activity.initApp(bundle);
    }
}
