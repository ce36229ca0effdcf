package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Base of a platform integration that serves one platform, built into the app: it supports and
 * has that platform only, and needs nothing at the activity's start and end.
 */
public abstract class SimpleSocialApi implements SocialApi {
    protected abstract int getSocialPlatform();

    @Override
    public boolean isInstall(Activity activity, int type) {
        return type == getSocialPlatform();
    }

    @Override
    public boolean isSupportShare(int type) {
        return type == getSocialPlatform();
    }

    @Override
    public boolean isSupportAuth(int type) {
        return type == getSocialPlatform();
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, int scene, int type, Intent data) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
