/*
 * Decides at launch whether to show a cached splash ad before opening the main Changdu screen.
 * onCreate loads a stored ad response from a file, and getAdByTime picks an entry whose time
 * window contains the current moment. If one is found, it is passed to a SimpleSplashFragment;
 * otherwise a jump is scheduled after SPLASH_DELAY_MS. The fragment reports back through
 * onSplashFinished. All jumps go through jumpRunnable on ApplicationInit.mainHandler, which
 * onDestroy removes.
 */
package com.tormelin.splash;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.DateFormatter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LightSplashActivity extends AppCompatActivity implements SimpleSplashFragment.SplashFinishListener {
    public static final int SPLASH_DELAY_MS = 2000;
    /**
     * Created in onCreate before any postJump call, because postJump posts this instance and
     * onDestroy removes it.
     */
    Runnable jumpRunnable = null;

    public static String getSplashCacheFilePath() {
        return StorageUtils.getWritablePath("/download/adv/91xmks.adv");
    }

    private void scheduleDefaultJump() {
        postJump(SPLASH_DELAY_MS);
    }

    /**
     * Without the shared handler it jumps synchronously instead of waiting. A delay of 0 is still
     * posted, so the jump runs on a later message.
     */
    private void postJump(long delay) {
        if (ApplicationInit.mainHandler != null) {
            ApplicationInit.mainHandler.postDelayed(jumpRunnable, delay);
        } else {
            jumpToMain();
        }
    }

    /**
     * Returns the first entry whose window strictly contains now; a time equal to beginTime or
     * endTime does not match. A parse failure on any entry ends the scan with null, even if a
     * later entry would match. A null list also gives null.
     */
    public ProtocolData.PandaAdvInfo getAdByTime(ProtocolData.Response_1012 data) {
        ArrayList<ProtocolData.PandaAdvInfo> list = data.pandaAdvInfoList;
        if (list != null) {
            // 获取当前系统时间
            Calendar today = Calendar.getInstance();

            try {

                for (ProtocolData.PandaAdvInfo adInfo : list) {
                    Date maxDateFrom = DateFormatter.INSTANCE.utcDateTimeFormat.parse(adInfo.beginTime);
                    Date maxDateEnd = DateFormatter.INSTANCE.utcDateTimeFormat.parse(adInfo.endTime);

                    // 取出活动开始结束的时间
                    Calendar maxFrom = Calendar.getInstance();
                    maxFrom.setTime(maxDateFrom);

                    Calendar maxEnd = Calendar.getInstance();
                    maxEnd.setTime(maxDateEnd);

                    // 如果今日大于活动开始时间，小于活动结束时间
                    if (today.after(maxFrom)
                            && today.before(maxEnd)) {
                        return adInfo;
                    }
                }
            } catch (Throwable e) {
                // 时间解析失败时视为没有可用的广告
            }
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏
        SmartBarUtils.hideBottomUIMenu(this);

        jumpRunnable = new Runnable() {
            @Override
            public void run() {
                jumpToMain();
            }
        };

        // The cache file is read synchronously on the UI thread; a missing or unreadable file
        // yields null and the default jump.
        String filepath = getSplashCacheFilePath();
        NetDataManager netDataManager = new NetDataManager();
        ProtocolData.Response_1012 response_1012 = netDataManager.loadFromFile(DataSourceType.ACT, ProtocolData.Response_1012.class, filepath);
        if (response_1012 != null && response_1012.resultState == 10000) {
            ProtocolData.PandaAdvInfo advInfo = getAdByTime(response_1012);
            // Returns before setContentView, so the window stays empty until the delayed jump.
            if (advInfo == null) {
                scheduleDefaultJump();
                return;
            }

            // 设置 SmartBar 为透明
            SmartBarUtils.setTranslucentStatus(this, true);
            // The container needs a fixed id so the fragment transaction can target it.
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setId(R.id.style_form_data);
            setContentView(frameLayout);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment simpleSplashFragment = new SimpleSplashFragment();
            // The chosen entry travels as a Serializable argument, which
            // SimpleSplashFragment.onCreate reads back under the same key.
            Bundle bundle = new Bundle();
            ProtocolData.PandaAdvInfo pandaAdvInfo = advInfo;
            bundle.putSerializable(SimpleSplashFragment.splashDataKey, pandaAdvInfo);
            simpleSplashFragment.setArguments(bundle);
            transaction.replace(R.id.style_form_data, simpleSplashFragment);

            transaction.commit();
        } else {
            scheduleDefaultJump();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending jump from starting the main screen after this activity is gone.
        if (null != jumpRunnable && ApplicationInit.mainHandler != null) {
            ApplicationInit.mainHandler.removeCallbacks(jumpRunnable);
        }
    }

    /**
     * Forwards the launch extras so data given to the splash reaches the main screen, then
     * finishes so back does not return to the splash.
     */
    public void jumpToMain() {
        Intent intent = new Intent(this, Changdu.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        startActivity(intent);
        finish();
    }

    @Override
    public void onSplashFinished(boolean skip) {
        postJump(skip ? SPLASH_DELAY_MS : 0);
    }
}
