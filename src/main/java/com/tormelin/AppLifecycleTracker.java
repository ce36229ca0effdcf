/*
 * Watches every activity's lifecycle to keep ActivityStack in step and to show a splash screen
 * when the user returns after time away. startedActivityCount goes up in onActivityStarted and
 * down in onActivityStopped. Reaching 0 means no activity is visible, so the time is stored and
 * pendingSplash is set. The next start calls showForegroundSplash unless the activity is one of
 * the excluded screens. A splash activity then opens only if resume ads are enabled and the
 * absence exceeded the remote interval.
 */
package com.tormelin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.analytics.ActivityStack;
import com.tormelin.bookread.EyestrainActivity;
import com.tormelin.bookshelf.usergrade.PersonalEditActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.guide.GuideManager;
import com.tormelin.home.AppLinkHandler;
import com.tormelin.splash.ForeGroundSplashActivity;
import com.tormelin.splash.SplashActivity;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.umeng.cconfig.UMRemoteConfig;

import java.util.Calendar;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Wall-clock time in milliseconds when the started count last fell to 0.
     */
    private long lastBackgroundTime = 0;

    /**
     * Fallback interval used when the remote config value is absent or not a whole number.
     */
    private int splashIntervalSeconds = 30;

    int startedActivityCount = 0;

    boolean pendingSplash = false;

    private Application application;

    public AppLifecycleTracker(Application application) {
        this.application = application;
    }

    /**
     * The deferred app link is handled before the resume-ad switch is checked, so it runs on every
     * return.
     */
    private void showForegroundSplash(Activity activity) {
        AppLinkHandler.handleDeferredLink(activity);
        if (!ResourceUtil.getBoolean2(R.bool.support_resume_ad_show)) {
            return;
        }


        int t = splashIntervalSeconds;
        try {
            // Integer.valueOf throws on null or non-numeric text, and the catch then keeps the
            // 30-second fallback.
            t = Integer.valueOf(UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_pop_splash_time)));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // The 1000L makes the product a long. Example: with interval 30, being away 45000 ms gives
        // 45000 > 30000 and the splash starts; being away 20000 ms shows nothing.
        if(Calendar.getInstance().getTimeInMillis() - lastBackgroundTime > t * 1000L){
            if (AppConfig.debugLog)
                Logger.d("startForGroundSplash:" + startedActivityCount);

            try {
                Intent intent = new Intent(application, ForeGroundSplashActivity.class);
                // The activity is started from the application context, which the platform allows
                // only with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
    }

    private void recordBackgroundTime(Activity activity){
        lastBackgroundTime = Calendar.getInstance().getTimeInMillis();
        // Armed here and consumed by the next onActivityStarted.
        pendingSplash = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (AppConfig.debugLog)
            Logger.d("onActivityCreated:" + activity);

        if (activity instanceof GuideActivity) {
            GuideManager.onGuideActivityCreated();
        }

        ActivityStack.push(activity);
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        if (AppConfig.debugLog)
            Logger.d("onActivityDestroyed:" + activity);

        ActivityStack.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (AppConfig.debugLog)
            Logger.d("onActivityPaused:" + startedActivityCount + ",act:" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (AppConfig.debugLog)
            Logger.d("onActivityResumed:" + startedActivityCount + ",act:" + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (AppConfig.debugLog)
            Logger.d("onActivitySaveInstanceState:" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Incremented before the pending check, so the count already includes this activity.
        startedActivityCount += 1;

        if (AppConfig.debugLog)
            Logger.d("onActivityStarted:" + startedActivityCount + ",act:" + activity);

        if(pendingSplash){
            boolean ignorePendingSplash = false;
            if(activity instanceof GuideActivity
                    || activity instanceof SplashActivity
                    || activity instanceof UserLoginActivity
                    || activity instanceof PersonalEditActivity
                    || activity instanceof EyestrainActivity) {
                ignorePendingSplash = true;
            }

            // Cleared even for excluded screens, so returning onto a guide, splash, login, profile
            // edit or eyestrain screen uses up the pending splash instead of deferring it.
            pendingSplash = false;
            if (!ignorePendingSplash) {
                showForegroundSplash(activity);
            }
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount -= 1;

        if(AppConfig.debugLog)
            Logger.d("onActivityStopped:" + startedActivityCount + ",act:" + activity);

        // When one activity opens another, the new one starts before the old one stops, so the
        // count reaches 0 only when the app leaves the foreground.
        if(startedActivityCount == 0){
            recordBackgroundTime(activity);
        }
    }

}
