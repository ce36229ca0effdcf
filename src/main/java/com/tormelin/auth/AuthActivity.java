/*
 * Hosts a platform-login picker. A caller starts it for a result through one of the static
 * launchers, which keep the caller's AuthCallback in a static field because a callback object
 * cannot travel inside the Intent. initContent gets a ShareAuthApi from ShareApiProvider and lets
 * it fill the inflated content view with platform choices. Picking a platform calls
 * getPlatformInfo with the inner authCallback, which relays each outcome to the stored caller
 * callback. Results from platform screens come back through onActivityResult and go to the same
 * ShareAuthApi.
 */
package com.tormelin.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.frame.activity.BaseDownUpActivity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.PlatformSelectListener;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.share.ShareAuthApi;
import com.tormelin.share.ShareUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

public class AuthActivity extends BaseDownUpActivity implements View.OnClickListener
{
    /**
     * Request code the launchers pass to startActivityForResult, so the calling activity can match
     * this screen's result.
     */
    public static int REQUEST_CODE = 2223;
    public static final String EXTRA_PLATFORM_CONFIG = "KEY_PLATFORM_CONFIG";
    ShareAuthApi authHelper;
    private View contentView;

    /**
     * Parses textIds into platform ids, stores the callback statically, and starts this screen for
     * a result. When parsing yields null, the extra is left out.
     */
    public static void launchWithConfig(Activity context, String textIds ,AuthCallback callback)
    {
        int[] platformIds = ShareUtils.parsePlatformIds(textIds);
        // Set before the activity starts, so the relay sees it as soon as a platform is picked. A
        // second launch overwrites the first caller's callback.
        AuthActivity.callback = callback;
        Intent intent = new Intent(context, AuthActivity.class);
        if(platformIds != null)
            intent.putExtra(EXTRA_PLATFORM_CONFIG, platformIds);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void launchDefault(Activity context, AuthCallback callback)
    {
        launchWithConfig(context,null,callback);
    }

    private static AuthCallback callback;
    /**
     * Passed to ShareAuthApi.getPlatformInfo. Each method forwards only while the static callback
     * is still set, so results arriving after onDestroy are dropped.
     */
    private AuthCallback authCallback = new AuthCallback()
    {
        @Override
        public void onComplete(int platformId, int state, Map<String, String> resultMap)
        {
            if (callback != null) {
                callback.onComplete(platformId, state, resultMap);
                // Only success closes the picker; errors and cancels leave it open.
                finish();
            }
        }

        @Override
        public void onError(int platformId, int state, Throwable throwable)
        {
            if (callback != null) {
                callback.onError( platformId, state, throwable);
            }
        }

        @Override
        public void onCancel( int platformId, int state)
        {
            if (callback != null) {
                callback.onCancel(platformId, state);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, so the ShareAuthApi that started
        // the platform flow receives it.
        authHelper.onActivityResult(requestCode, resultCode, data);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v)
    {
        // Both branches report the click to Sensors tracking. The isFrameEnabled check on the
        // view's hash code with 3000 only decides whether the method returns early.
        if (!AppUtils.isFrameEnabled(v.hashCode(), 3000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the static field means later results reaching authCallback are ignored, and the
        // caller's callback is not held beyond this screen.
        callback = null;
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(AppConfig.debugLog)
        {
            Logger.d("ActivityManager.getInstance().getStackCount() =============" + ActivityStack.getInstance().size());
        }
        // When this screen is the only activity in ActivityStack, no other tracked activity lies
        // beneath it, so it closes itself.
        if (ActivityStack.getInstance().size() == 1) {
            finish();
        }
    }

    @Override
    protected View createContentView(){
        View root = inflateAuthView(this);
        // Kept for initContent, which hands this container to ShareAuthApi to fill. initContent
        // therefore expects this method to have run first.
        contentView = root.findViewById(R.id.content);
        return root;
    }

    protected View inflateAuthView(Context context){
        // Inflated without a parent; the root is returned to createContentView.
        return LayoutInflater.from(context).inflate(R.layout.auth_dialog_layout,null);
    }

    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        authHelper = ShareApiProvider.getAuthApi(this);
        int[] platformIds = getIntent().getIntArrayExtra(EXTRA_PLATFORM_CONFIG);
        authHelper.configAuthView((ViewGroup) contentView, new PlatformSelectListener() {
            @Override
            public void onPlatformSelected(int platformId) {
                // Each selection starts a login for that platform, and the outcome comes back
                // through authCallback.
                authHelper.getPlatformInfo(AuthActivity.this,platformId,authCallback);
            }
        });
    }
}
