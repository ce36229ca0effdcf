/*
 * Shows an ad layout as a reading page: the ad container is filled through AdvertiseRequester when
 * the page is attached to a parent and emptied when the page is recycled. The constructor keeps
 * the ad unit list and finds the container, bindView sets the page width from the panel margins,
 * and getMinTop centres the ad block for nonzero ad styles.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormelin.R;
import com.tormelin.advertise.AdEventListener;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.util.List;

public class ChapterAdPage extends ViewPage<FrameLayout> {

    private FrameLayout adContainer;
    private List<AdvertiseRequester.AdUnit> adList;

    public ChapterAdPage(Context context, StringBuffer content, List<AdvertiseRequester.AdUnit> adList, AbstractTextTypesetter textTypesetter) {
        super(context, content, textTypesetter.getWidth());

        // 广告列表
        this.adList = adList;
        // Finds the container inside the page view held by the superclass.
        this.adContainer = view.findViewById(R.id.ad_container);
    }

    @Override
    protected boolean isVisibleByDefault() {
        return true;
    }

    @Override
    protected int getMinTop(float viewHeight) {
        // Style 0 keeps the page at top 0. Otherwise the 355dp block is centred with at least 30dp
        // above it: at one pixel per dp, an 800px view gives (800-355)/2 = 222, and a 380px view
        // gives 12, which is raised to 30.
        int barTop = 0;
        if (ReadSettings.getInstance().getChapterAdStyle() != 0) {
            int height = AppUtils.getFrameDpInt(355);
            barTop = Math.max(AppUtils.getFrameDpInt(30), (int) ((viewHeight - (float) height) / 2));
        }
        return barTop;
    }

    @Override
    void bindView(FrameLayout view) {
        // The same two margin values set as side padding are subtracted from the page width below,
        // and the height wraps the ad content.
        view.setPadding(ReadingPanelMargins.leftMargin, 0, ReadingPanelMargins.bottomMargin, 0);
        int width = (int) (getViewWidth() - ReadingPanelMargins.leftMargin - ReadingPanelMargins.bottomMargin);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // New parameters are created when the view has none yet; otherwise the existing ones are
        // changed in place.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        } else {
            params.width = width;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    FrameLayout createView(Context context) {
        // Inflated with no parent, so the view has no layout parameters until bindView supplies
        // them.
        return (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_chapter_advertise, null);
    }

    @Override
    public void attachView(ViewGroup parent) {
        super.attachView(parent);

        // An ad is requested only when AppUtils.isBlockedDevice() returns true; otherwise the
        // container stays empty.
        boolean isSupportShowAd = AppUtils.isBlockedDevice();
        if (isSupportShowAd) {
            AdvertiseRequester.requestAdvertise(adContainer, adList, null, 0, new AdEventListener() {
                @Override
                public void onSuccess(AdSdkType type, AdType adType, String sdkAppId, String codeId) {

                }

                @Override
                public void onAdShow(AdSdkType type, AdType adType, String appId, String codeId) {

                }

                @Override
                public void onError(AdvertiseError error) {

                }

                @Override
                public void onAdClick(AdSdkType type, AdType adType, String appId, String codeId) {

                }
            });
        }
    }

    @Override
    public void recycle() {
        super.recycle();

        // Removes the loaded ad view so a recycled page does not keep the previous ad.
        AdvertiseRequester.clearAdView(adContainer);
    }

    /**
     * Copies references, so both pages share one container and one ad list, and recycling either
     * page clears the shared container.
     */
    public ChapterAdPage(ChapterAdPage adPage) {
        super(adPage);

        this.adContainer = adPage.adContainer;
        this.adList = adPage.adList;
    }
}
