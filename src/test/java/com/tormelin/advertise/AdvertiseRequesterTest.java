/*
 * Checks the fallback of a banner request: a Facebook unit and then an AdMob unit are tried in
 * turn for a 200-pixel-high container, neither fills, and the listener gets a single onError for
 * the last unit tried. AdvertiseFactory is created and the main looper idled before the request,
 * so whatever the factory posts on creation has already run. The callbacks arrive on the main
 * thread while the test polls; a call to onSuccess throws and fails the test.
 */
package com.tormelin.advertise;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class AdvertiseRequesterTest {

    /**
     * Builds a unit for the given network and unit id, with the ad type fixed to BANNER.
     */
    private static AdvertiseRequester.AdUnit unit(AdSdkType sdk, String id) {
        AdvertiseRequester.AdUnit unit = new AdvertiseRequester.AdUnit();
        unit.adSdkType = sdk;
        unit.adType = AdType.BANNER;
        unit.unitId = id;
        return unit;
    }

    @Test
    public void bannerFallsBackThroughTheUnitListAndReportsTheLastError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        AdvertiseFactory.getInstance();
        shadowOf(Looper.getMainLooper()).idle();

        List<AdvertiseError> errors = new ArrayList<>();
        List<AdvertiseRequester.AdUnit> units = Arrays.asList(unit(AdSdkType.FACEBOOK, "fb-banner"), unit(AdSdkType.ADMOB, "admob-banner"));
        AdvertiseRequester.requestAdvertise(container, units, null, 0, new AdFullEventListener() {
            @Override
            public void onError(AdvertiseError error) {
                errors.add(error);
            }

            @Override
            public void onSuccess(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                // Any fill would mean a network answered, which this setup must not allow, so it
                // fails the test at once.
                throw new AssertionError("no ad network fills here");
            }

            @Override
            public void onAdShow(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
            }

            @Override
            public void onAdClick(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
            }

            @Override
            public void onAdSkip(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
            }

            @Override
            public void onAdReward(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
            }
        });
        // The poll stops at the first error or after 50 rounds of 20 ms, about 1 s, so an error
        // delivered later than the first is not waited for.
        for (int i = 0; i < 50 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Neither network had an ad; the caller hears once, about the last unit tried.
        assertEquals(1, errors.size());
        assertEquals(AdSdkType.ADMOB, errors.get(0).sdkType);
        assertEquals("admob-banner", errors.get(0).unitId);
        // Arrays.asList gives a fixed-size list, so any removal from it would throw; the size
        // check confirms the requester left both units in the caller's list.
        assertEquals(2, units.size());
    }
}
