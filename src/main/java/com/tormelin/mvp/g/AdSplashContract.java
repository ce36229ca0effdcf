/*
 * Defines the three roles of the splash-ad screen. The model holds the ad response fields and the
 * flow flags. The view draws the ad, the countdown and errors, and launches intents. The presenter
 * runs the ad request, the timeout and countdown timers, and decides when to leave for the main
 * screen, reading and writing the model's flags and calling back into the view.
 */
package com.tormelin.mvp.g;

import android.content.Intent;

import com.tormelin.advertise.AdLegacyCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.home.ItemInfo;
import com.tormelin.mvp.Model;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class AdSplashContract {

    public interface AdSplashModel extends Model {

        List<ProtocolData.Response_1019_AdItem> getAdList();

        /**
         * True once a response, error or timeout has been handled; the presenter uses it to act
         * only on the first of these.
         */
        boolean isRequesting();

        int getCountdown();

        void setGdsId(String gdsId);

        void setTimedOut(boolean timedOut);

        boolean hasVersion();

        void setCountdown(int countdown);

        boolean isTimedOut();

        void setAdList(List<ProtocolData.Response_1019_AdItem> adList);

        /**
         * Shared by the pause, resume and ad-shown events and cleared on pause; whichever of the
         * ad-shown or resume events finds it already set triggers the jump to the main screen.
         */
        void setJumpPending(boolean jumpPending);

        void setRequesting(boolean requesting);

        ItemInfo getAdPage();

        boolean isJumpPending();

        String getGdsId();

        int getAdType();

        void setAdType(int adType);
    }

    public interface AdSplashView extends MvpView {

        void updateCountdown(int countdown);

        void hideLoading();

        /**
         * The presenter passes its start-animation choice as the second argument.
         */
        void startIntent(Intent intent, boolean finish);

        Intent getUPActIntent();

        void showAd(int adType, String gdsId, ItemInfo adPage, List<ProtocolData.Response_1019_AdItem> adList);

        void setAdState(boolean show, int countdown);

        void setSkipEnabled(boolean b);

        void showError(String message);

        Intent createIntent(Class aClass);
    }

    public interface AdSplashPresenter extends Presenter {
        void goMain(boolean enableStartAnim);

        void startCountdown(int duration);

        void loadAd();

        AdLegacyCallback getSplashCallback();

        AdSdkType getAdProvider();

        void onPause();

        void onResume();

        void cancelTimers();

        void onAdClicked(String errorMessage);

        void onStop();
    }
}
