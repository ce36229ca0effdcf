/*
 * Hosts child activities in an ActivityGroup, wrapping its context so the app's locale and any
 * dynamically loaded resources apply, and giving the group a back-to-front exit slide, a lazily
 * built waiting dialog and permission requests. Results of started activities are handed to the
 * current child, and permission results go to the helper made by the first requestPermission call.
 * Every start through startActivityForResult copies the shared public extras from the group's own
 * launch intent and fills in a track position. onCreate builds the tracking and dimming helpers
 * that setAlpha and the track-position methods use without a null check, so those are only usable
 * after onCreate.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.tormelin.PermissionCallback;
import com.tormelin.PermissionHelper;
import com.tormelin.PermissionRequester;
import com.tormelin.StatusBarAware;
import com.tormelin.WaitingHost;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.frame.R;
import com.tormelin.resource.dynamic.DynamicResource;
import com.tormelin.ui.util.WaitingDialog;

import java.io.Serializable;

public class AbsActivityGroup extends ActivityGroup implements WaitingHost, StatusBarAware,
        ActivityCompat.OnRequestPermissionsResultCallback
        , PermissionRequester {
    private static final boolean DEVELOPER_MODE = false;

    private Resources wrapResource;

    /**
     * Created on the first getWaiting call; later calls reuse the same dialog.
     */
    private WaitingDialog waiting;

    public WaitingDialog getWaiting() {
        if (null == waiting)
            waiting = new WaitingDialog(this);

        return waiting;
    }

    private WindowDimmer activityAlphaController;

    private TrackPositionHelper trackPositionHelper;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Configuration.setLocale exists only from API 17, so older platforms keep the incoming
        // configuration's locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overrideConfiguration.setLocale(LocaleHelper.getLocale(this));
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrapper is applied first and the dynamic-resource wrapper wraps it; a null
        // from DynamicResource falls back to the locale-wrapped context.
        newBase = LocaleHelper.wrapContext(newBase);
        Context wrappedContext = DynamicResource.wrapContext(newBase);

        super.attachBaseContext(wrappedContext != null ? wrappedContext : newBase);
    }

    @Override
    public void setAlpha(int currentAlpha) {
        this.activityAlphaController.setAlpha(currentAlpha);
    }

    protected void enterAnimation() {
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected void exitAnimation() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition only affects the transition when called right after finish,
        // hence this order.
        exitAnimation();
    }

    /**
     * 提交currentTrackPath方法
     */
    public void reportTrackPositionAbsolute(int currentTrackpath) {
        trackPositionHelper.submitPosition(currentTrackpath);
    }

    /**
     * 提交currentTrackPath方法
     */
    public void reportTrackPositionRelative(int currentTrackpath) {
        trackPositionHelper.submitPositionOffset(currentTrackpath);
    }

    /**
     * 设置currentTrackPath方法
     */
    public void saveTempTrackPath(long position) {
        trackPositionHelper.setPosition(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getCurrentActivity is null before any child has been started; otherwise the result goes
        // to the child through onActivityResultStub, which calls the child's own onActivityResult.
        BaseActivity curActivity = (BaseActivity) getCurrentActivity();
        if (curActivity != null) {
            curActivity.onActivityResultStub(requestCode, resultCode, data);
        }
    }

    /**
     * 界面半透明化
     */
    protected boolean isUseTranslucentStatus() {
        return true;
    }

    /**
     * 隐藏底部的导航栏
     */
    protected boolean isHideNavigationBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers are created here before the status-bar setup.
        trackPositionHelper = new TrackPositionHelper(this);

        activityAlphaController = new WindowDimmer(this);

        SmartBarUtils.setTranslucentStatus(this, true);

        if (SmartBarUtils.hasSmartBar()) {
            SmartBarUtils.hideActionBarByActivity(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Until requestPermission has created the helper, permission results are dropped.
        if (requester != null) {
            requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resetPosition runs on every resume, before startActivityForResult next reads
        // getPosition.
        trackPositionHelper.resetPosition();
    }

    @Override
    public Resources getResources() {
        // The first resolved Resources is cached for the life of the group; when DynamicResource
        // gives none, the platform resources are cached instead.
        if (wrapResource == null) {
            wrapResource = DynamicResource.resolveResources(getBaseContext());

            if (wrapResource == null)
                wrapResource = super.getResources();
        }

        return wrapResource;
    }

    PermissionHelper requester;

    @Override
    public void requestPermission(String[] permissions, PermissionCallback callback) {
        if (requester == null) {
            requester = new PermissionHelper(this);
        }
        requester.requestPermission(permissions, callback);
    }


    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public void startActivity(Intent intent) {
        // Any exception from starting is printed and swallowed, so the caller gets no signal that
        // the start failed.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Each key in BaseActivity.PUBLIC_PARAMS is copied from the group's launch extras unless
        // the outgoing intent already has it; only Serializable or Parcelable values are copied,
        // others are skipped.
        Bundle startParams = getIntent().getExtras();
        if (startParams != null) {
            for (String key : BaseActivity.PUBLIC_PARAMS) {
                if (intent.hasExtra(key)) continue;
                if (!startParams.containsKey(key)) continue;

                Object value = startParams.get(key);
                if (value instanceof Serializable) {
                    intent.putExtra(key, (Serializable) value);
                } else if (value instanceof Parcelable) {
                    intent.putExtra(key, (Parcelable) value);
                }
            }
        }

        // A nonzero track_position already on the intent wins; otherwise the helper's position is
        // used if positive, else the subclass default if positive. Example: helper position 0 and
        // getDefaultTrackPosition returning 5 gives track_position 5.
        long trackPosition = intent.getLongExtra("track_position", 0L);
        if (trackPosition == 0L)
        {
            if (trackPositionHelper.getPosition() > 0L) {
                intent.putExtra("track_position", trackPositionHelper.getPosition());
            } else {
                long defaultPosition = getDefaultTrackPosition();
                //提交的是默认的trackpath
                if (trackPosition == 0L && defaultPosition > 0L)
                    intent.putExtra("track_position", defaultPosition);
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Returning 0 means no default is added.
     */
    protected long getDefaultTrackPosition() {
        return 0;
    }

    @Override
    public void hideWaiting() {
        // Only dismisses when visible, and showWaiting only shows when hidden, so repeated calls
        // are harmless.
        if (getWaiting().isShowing())
            getWaiting().dismiss();
    }

    @Override
    public void showWaiting(int color) {
        if (!getWaiting().isShowing())
            getWaiting().showDefault(color);
    }
}
