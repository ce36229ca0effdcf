/*
 * Launches an Activity for a result through a view-less fragment and passes the result to a plain
 * callback. startForResult puts the target class, request code, callback and extras on a fragment
 * kept under one tag in the host FragmentActivity, then commits it at once. The fragment's
 * onCreate builds the Intent from those fields and calls startActivityForResult. The framework
 * then returns the result to this fragment's onActivityResult.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormelin.util.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

/**
 * 通过无界面Fragment启动Activity并获取返回值
 */
public class FragmentForResult extends Fragment {

    public interface ResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Does nothing, and the callback is never invoked, when the context does not resolve to a
     * FragmentActivity or the tag is held by a fragment of another type.
     */
    public static <T extends Activity> void startForResult(Context context, final Class<T> targetActivity, int requestCode, Bundle b, ResultCallback callback) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity instanceof FragmentActivity) {
            FragmentActivity fa = (FragmentActivity) activity;
            FragmentManager manager = fa.getSupportFragmentManager();
            // With one fixed tag a host keeps a single instance, so a new call overwrites the
            // target, request code and callback of any earlier pending launch.
            Fragment fragment = manager.findFragmentByTag(resultTag);
            if (fragment == null) {
                fragment = new FragmentForResult();
            }

            if (fragment instanceof FragmentForResult) {
                FragmentForResult ffr = (FragmentForResult) fragment;
                ffr.targetActivity = targetActivity;
                ffr.callback = callback;
                ffr.requestCode = requestCode;

                // onCreate passes getArguments() straight to putExtras, so null is replaced with
                // an empty Bundle here.
                if (b == null) {
                    b = new Bundle();
                }
                ffr.setArguments(b);
                FragmentTransaction transaction = manager.beginTransaction();
                if (ffr.isAdded()) {
                    transaction.remove(ffr);
                }
                transaction.add(ffr, resultTag);
                // commitNow runs the transaction before returning, so onCreate and the launch
                // happen within this call. Allowing state loss avoids the exception a commit would
                // throw after the host has saved its state.
                transaction.commitNowAllowingStateLoss();
            }
        }
    }

    private static String resultTag = "fragment_Result";

    /**
     * Set by startForResult before the fragment is added and read in onCreate. These are plain
     * fields that are not written to the saved instance state.
     */
    public Class targetActivity = null;
    public ResultCallback callback;
    public int requestCode;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A recreated fragment has a null callback, so its results are dropped here.
        if (this.callback != null) {
            this.callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the launch has already happened and the fields were not restored.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(getContext(), targetActivity);
        intent.putExtras(getArguments());

        startActivityForResult(intent, requestCode);
    }

    /**************************以下为埋点相关********************************/

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
