/*
 * Debug screen whose buttons crash the app, block the main thread, load a fixed set of sample ads,
 * or load one ad whose SDK, type and unit id are picked on screen. Both ad paths build lists of
 * AdvertiseRequester.AdUnit and pass them to showAds. showAds requests them into the layout's
 * container at full screen width and reports errors by log and toast. Each click handler reports
 * the click to the analytics helper on every exit path, early returns included.
 */
package com.tormelin.test;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.R;
import com.tormelin.advertise.AdEventListener;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdUnitConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestActivity extends AppCompatActivity {
    /**
     * Shows a loading toast first, then passes the container, the units, a null third argument and
     * the display width in pixels. Only onError acts; the other callbacks are left empty.
     */
    private void showAds(List<AdvertiseRequester.AdUnit> units) {
        ToastHelper.queueLongText("广告加载中。。。。");

        ViewGroup adContainer = (ViewGroup) findViewById(R.id.container);

        AdvertiseRequester.requestAdvertise(adContainer, units, null, getResources().getDisplayMetrics().widthPixels, new AdEventListener() {
            @Override
            public void onAdShow(AdSdkType adSdkType, AdType adType, String wfId, String unitId) {

            }

            @Override
            public void onAdClick(AdSdkType adSdkType, AdType adType, String wfId, String unitId) {

            }

            @Override
            public void onError(AdvertiseError error) {
                Logger.d("广告加载失败:" + error.toString());
                ToastHelper.queueLongText("广告加载失败:" + error.toString());
            }

            @Override
            public void onSuccess(AdSdkType adSdkType, AdType adType, String wfId, String unitId) {

            }
        });
    }

    /**
     * Builds three ADMOB units: a banner, a native ad and a rewarded video, each with its own
     * example unit id.
     */
    private void loadSampleAds() {
        List<AdvertiseRequester.AdUnit> units = new ArrayList<>();;
        units.clear();
        AdvertiseRequester.AdUnit adUnit = new AdvertiseRequester.AdUnit();
        adUnit.adSdkType = AdSdkType.ADMOB;
        adUnit.adType = AdType.BANNER;
        adUnit.unitId = "/6499/example/banner1";
        units.add(adUnit);

        adUnit = new AdvertiseRequester.AdUnit();
        adUnit.adSdkType = AdSdkType.ADMOB;
        adUnit.adType = AdType.NATIVE;
        adUnit.unitId = "/6499/example/native";
        units.add(adUnit);

        adUnit = new AdvertiseRequester.AdUnit();
        adUnit.adSdkType = AdSdkType.ADMOB;
        adUnit.adType = AdType.REWARDED_VIDEO;
        adUnit.unitId = "/6499/example/rewarded";
        units.add(adUnit);

        // The list converted from an empty input comes first, and the three sample units are
        // appended after it in the order they were added.
        List allUnits = AdUnitConverter.toAdUnits(new ArrayList<>());
        if (units != null) {
            allUnits.addAll(units);
        }

        showAds(allUnits);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // The click is tracked before the exception is thrown, since nothing after the throw would
        // run.
        findViewById(R.id.crash).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                RuntimeException crash = new RuntimeException("这是测试模拟崩溃");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                throw crash;
            }
        });

        findViewById(R.id.loadad).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // When AppUtils.isFrameEnabled returns false for this view's hash code and 1500,
                // the click is only tracked and no ads load.
                if (!AppUtils.isFrameEnabled(view.hashCode(), 1500)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                loadSampleAds();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.anr).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                try {
                    // Sleeps ten seconds on the main thread, so the screen does not respond during
                    // that time. An interrupt only prints the stack trace.
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The sdk spinner lists every AdSdkType constant in enum order and the adtype spinner
        // lists every AdType constant; the load handler later reads their selections.
        Spinner sdk = (Spinner) findViewById(R.id.sdk);
        SdkAdapter sdkAdapter = new SdkAdapter(this);
        sdk.setAdapter(sdkAdapter);
        sdkAdapter.setDataArray(AdSdkType.values());

        Spinner adType = (Spinner) findViewById(R.id.adtype);
        AdTypeAdapter adTypeAdapter = new AdTypeAdapter(this);
        adType.setAdapter(adTypeAdapter);
        adTypeAdapter.setDataArray(AdType.values());

        findViewById(R.id.load).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (!AppUtils.isFrameEnabled(view.hashCode(), 1500)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                // The id text is trimmed, so an id of only spaces counts as empty. The request is
                // then skipped, just as it is when either spinner has no selection.
                TextView setText = (TextView) findViewById(R.id.ad_id);
                String adId = setText.getText().toString().trim();
                AdSdkType sdkType = (AdSdkType) sdk.getSelectedItem();
                AdType type = (AdType) adType.getSelectedItem();
                if (sdkType == null || type == null || StringUtil.isEmpty(adId)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                AdvertiseRequester.AdUnit adUnit = new AdvertiseRequester.AdUnit();
                adUnit.adSdkType = sdkType;
                adUnit.adType = type;
                adUnit.unitId = adId;
                // Requests exactly one unit, built from the chosen SDK, type and id.
                showAds(Arrays.asList(adUnit));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Each row is a new centered TextView showing the constant's name(); AdTypeAdapter below does
     * the same for AdType.
     */
    public class SdkAdapter extends ViewHolderAdapter<AdSdkType, SdkAdapter.SdkViewHolder> {

        public SdkAdapter(Context context) {
            super(context);
        }

        @Override
        protected SdkViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return new SdkViewHolder(new TextView(parent.getContext()));
        }

        public class SdkViewHolder extends ViewHolder<AdSdkType> {

            public SdkViewHolder(View itemView) {
                super(itemView);
                ((TextView) itemView).setGravity(Gravity.CENTER);
            }

            @Override
            protected void bindData(AdSdkType adType) {
                ((TextView) view).setText(adType.name());
            }
        }
    }

    public class AdTypeAdapter extends ViewHolderAdapter<AdType, AdTypeAdapter.AdTypeViewHolder> {

        public AdTypeAdapter(Context context) {
            super(context);
        }

        @Override
        protected AdTypeViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return new AdTypeViewHolder(new TextView(parent.getContext()));
        }

        public class AdTypeViewHolder extends ViewHolder<AdType> {

            public AdTypeViewHolder(View itemView) {
                super(itemView);
                ((TextView) itemView).setGravity(Gravity.CENTER);
            }

            @Override
            protected void bindData(AdType adType) {
                ((TextView) view).setText(adType.name());
            }
        }
    }
}
