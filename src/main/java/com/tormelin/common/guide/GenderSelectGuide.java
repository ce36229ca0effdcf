/*
 * Shows a gender choice on first launch and keeps the answer in the default key-value store.
 * onCreate reads IS_GENDER_FIRST_TAG. When it is already true, the stored gender is saved again,
 * the listener completes and the activity finishes without showing any UI. Otherwise the layout is
 * shown and three buttons share one GenderClickListener, whose taps save a code through saveGender
 * and finish the activity.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.settings.KvStore;
import com.tormelin.settings.MmkvHelper;

/**
 * 首次启动时选择性别的跳转界面
 */

public class GenderSelectGuide implements GuideLifecycle {

    private Activity activity;

    private GuideStepListener listener;

    /**
     * Store keys: the done flag, the chosen gender code, and a flag set whenever the selection
     * screen is shown.
     */
    public static final String IS_GENDER_FIRST_TAG = "is_gender_first_tag";
    public static final String FIRST_SELECT_GENDER = "first_select_gender";
    public static final String IS_FIRST_IN = "is_first_in";

    /**
     * Codes stored under FIRST_SELECT_GENDER; reading the key back gives -1 when nothing was ever
     * stored.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_UNKNOWN = 3;

    private GenderClickListener clickListener;

    public GenderSelectGuide(Activity activity, GuideStepListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Writes both keys before calling onComplete, so the listener always sees the stored values; a
     * null listener only skips the callback.
     */
    private void saveGender(int gender, boolean first) {
        KvStore sp = MmkvHelper.getDefault();
        sp.putInt(FIRST_SELECT_GENDER, gender);
        sp.putBoolean(IS_GENDER_FIRST_TAG, first);
        if (this.listener != null)
            this.listener.onComplete();
    }

    private void bindClickListeners() {
        clickListener = new GenderClickListener();
        // If findViewById returns null, the exception is printed and the buttons after it stay
        // unbound.
        try {
            activity.findViewById(R.id.woman).setOnClickListener(clickListener);
            activity.findViewById(R.id.man).setOnClickListener(clickListener);
            activity.findViewById(R.id.bt_unknow).setOnClickListener(clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KvStore sp = MmkvHelper.getDefault();
        boolean isGenderFirst = sp.getBoolean(IS_GENDER_FIRST_TAG, false);
        if (isGenderFirst) {
            // Saves the stored code again, or -1 if there is none, which also fires onComplete
            // before the activity finishes.
            saveGender(sp.getInt(FIRST_SELECT_GENDER, -1), true);
            activity.finish();
        } else {
            AnalyticsHelper.reportUmengEventWithLabel(activity, "XB-XZ-000", "性别选择-页面展示");

            activity.setContentView(R.layout.first_gender_select_layout);

            bindClickListeners();

            // Written on every showing of the screen until a choice sets IS_GENDER_FIRST_TAG.
            sp.putBoolean(IS_FIRST_IN, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void finish() {

    }

    public class GenderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            view.setSelected(true);
            switch (view.getId()) {
                case R.id.man:
                    AnalyticsHelper.reportUmengEventWithLabel(activity, "XB-XZ-001", "性别选择-男");
                    saveGender(GENDER_MALE, true);
                    break;
                case R.id.woman:
                    AnalyticsHelper.reportUmengEventWithLabel(activity, "XB-XZ-002", "性别选择-女");
                    saveGender(GENDER_FEMALE, true);
                    break;
                case R.id.bt_unknow:
                    AnalyticsHelper.reportUmengEventWithLabel(activity, "XB-XZ-003", "性别选择-跳过");
                    saveGender(GENDER_UNKNOWN, true);
                    break;
            }
            // Runs for any id, so a view with no matching case closes the screen without saving a
            // code or notifying the listener.
            activity.finish();
        }
    }
}
