/*
 * Shows one cached splash ad with a skip countdown and tells the hosting activity when it is done.
 * onCreate reads the PandaAdvInfo argument; onCreateView inflates the layout once and runs
 * initViews. initViews reports an exposure, looks for the ad image on disk and either starts a
 * CountDownTimer of duration seconds or finishes at once. Skip, ad click and countdown end all
 * call finishSplash, which reaches the activity through SplashFinishListener. An ad click also
 * stores the ad's href in MMKV under splashKey.
 */
package com.tormelin.splash;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.settings.MmkvHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.io.File;
import java.util.ArrayList;

public class SimpleSplashFragment extends Fragment {
    /**
     * Argument key shared with LightSplashActivity.
     */
    public static final String splashDataKey = "key_splash_data";
    /**
     * Key under which the clicked ad's href is stored when the user taps the ad.
     */
    public static String splashKey = "splash_key";
    IDrawablePullover imagePullover;
    private View rootView;
    private View loadingView;
    private ImageView platformIcon;
    private TextView skipTimerText;
    private View advTimerLayout;
    CountDownTimer skipCountDown;
    private ProtocolData.PandaAdvInfo advInfo;

    /**
     * 启动完成事件通知
     * @param delay 是否因广告延迟而跳转，否则直接跳转
     */
    private void finishSplash(boolean delay){
        // Does nothing when the fragment is detached (getActivity is null) or the host does not
        // implement the listener.
        if (getActivity() instanceof SplashFinishListener){
            ((SplashFinishListener)getActivity()).onSplashFinished(delay);
        }
    }

    private void initViews() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(advInfo.href);
        // 启动广告曝光
        AnalyticsReporter.reportExposureWithTime(80010000L, list);

        platformIcon = rootView.findViewById(R.id.plathform_icon);
        advTimerLayout = rootView.findViewById(R.id.ll_adv_timer);
        skipTimerText = rootView.findViewById(R.id.et_adv_timer);
        loadingView = rootView.findViewById(R.id.loading);
        imagePullover = DrawablePulloverHolder.getPuller();

        // Created before the image check because both the start below and the click handlers use
        // it. With duration 5 it runs 5000 ms, ticking every 1000 ms.
        skipCountDown = new CountDownTimer(advInfo.duration * 1000, 1000) {
            @Override
            public void onFinish() {
                finishSplash(false);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds remaining seconds up, e.g. 3400 ms shows 3400/1000+1 = 4.
                String text = getString(R.string.jump_to) + " " + (millisUntilFinished / 1000 + 1);
                skipTimerText.setText(text);
            }
        };
        // The file name comes from the hash code of imgSrc, so the download side has to use the
        // same scheme.
        String fileName = StorageUtils.getWritablePath(String.format("/download/adv/img/%s.img", "" + advInfo.imgSrc.hashCode()));
        File imageFile = new File(fileName);
        // Files of 10 bytes or less are treated as missing.
        if (imageFile.exists() && imageFile.canRead() && imageFile.length() > 10) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), imageFile.getAbsolutePath());
            if (loadingView != null) {
                ViewCompat.setBackground(loadingView, bitmapDrawable);
                advTimerLayout.setVisibility(View.VISIBLE);
                skipTimerText.setVisibility(View.VISIBLE);
                // A full-screen ad (isFllScreen == 1) hides the platform icon.
                platformIcon.setVisibility(advInfo.isFllScreen == 1 ? View.GONE : View.VISIBLE);
                skipCountDown.start();
            } else {
                finishSplash(false);
            }
        } else {
            // 广告原图不存在
            finishSplash(true);
        }

        skipTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When AppUtils.isFrameEnabled rejects the click for this view id with 1000, the
                // click is only tracked and otherwise ignored.
                if(!AppUtils.isFrameEnabled(v.getId(), 1000)){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // 记录点击跳过时间
                AnalyticsReporter.reportClickPositionTime(80020000L);
                if (null != skipCountDown) {
                    // Cancelling first keeps onFinish from calling finishSplash a second time.
                    skipCountDown.cancel();
                }
                finishSplash(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(!AppUtils.isFrameEnabled(v.getId(), 1000)){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                //点击广告
                MmkvHelper.getDefault().putString(splashKey, advInfo.href);

                if (null != skipCountDown) {
                    skipCountDown.cancel();
                }
                finishSplash(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding splashDataKey, as LightSplashActivity supplies; initViews
        // dereferences advInfo without a null check.
        advInfo = (ProtocolData.PandaAdvInfo) getArguments().getSerializable(splashDataKey);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is cached, so a recreated view reuses it and does not repeat the exposure
        // report or restart the timer.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.splash_layout, null);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the timer so onFinish cannot notify the host after the fragment is destroyed.
        if (null != skipCountDown) {
            skipCountDown.cancel();
            skipCountDown = null;
        }
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the following overrides only forward lifecycle changes to the Sensors tracker
        // after calling super.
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

    /**
     * delay is true when the host should wait before jumping, false when it should jump right
     * away.
     */
    interface SplashFinishListener{
        void onSplashFinished(boolean delay);
    }
}
