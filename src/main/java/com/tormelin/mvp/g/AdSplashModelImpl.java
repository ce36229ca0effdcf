/*
 * Holds the state of the splash-ad flow, which the presenter writes and reads; only the
 * constructor and the ad page getter do more than store fields.
 */
package com.tormelin.mvp.g;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.changdulib.util.InitSettings;
import com.tormelin.home.ItemInfo;
import com.tormelin.home.SplashAdvertHelper;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class AdSplashModelImpl implements AdSplashContract.AdSplashModel {
    /**
     * 鉴定结果  true：已经设置过版本号  false：还没设置过版本号
     */
    private boolean hasVersion;

    /**
     * 开机广告，调用SplashAdvertHelper.loadSplashAdvert()获得
     */
    private ItemInfo adPage;

    /**
     * Stays -1 until a successful ad response sets it; the presenter passes it to the view and
     * converts it to an SDK type.
     */
    private int adType = -1;

    private String gdsId = "";

    /**
     * Volatile so the presenter's synchronized finish handler sees a write made on another thread;
     * the setter is synchronized as well.
     */
    private volatile boolean requesting;

    /**
     * 广告列表
     */
    private List<ProtocolData.Response_1019_AdItem> adList;

    /**
     * 广告时间
     */
    private int countdown = 0;

    /**
     * Set by the presenter's timeout timer; once it is true, the finish handler opens the main
     * screen instead of showing the ad.
     */
    private boolean timedOut;

    private boolean jumpPending = false;

    public AdSplashModelImpl() {
        try {
            // True when the stored version setting is no longer at its initial value; if the
            // lookup throws, the field keeps its default of false.
            hasVersion = !InitSettings.isInitialValue(AppConfig.getStringResource(R.string.version));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public List<ProtocolData.Response_1019_AdItem> getAdList() {
        return adList;
    }

    @Override
    public boolean isRequesting() {
        return requesting;
    }

    @Override
    public int getCountdown() {
        return countdown;
    }

    @Override
    public void setGdsId(String gdsId) {
        this.gdsId = gdsId;
    }

    @Override
    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    @Override
    public boolean hasVersion() {
        return hasVersion;
    }

    @Override
    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    @Override
    public boolean isTimedOut() {
        return timedOut;
    }

    @Override
    public void setAdList(List<ProtocolData.Response_1019_AdItem> adList) {
        this.adList = adList;
    }

    @Override
    public void setJumpPending(boolean jumpPending) {
        this.jumpPending = jumpPending;
    }

    @Override
    public synchronized void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    @Override
    public ItemInfo getAdPage() {
        // Loaded on first access; when the helper returns null, each later call tries to load it
        // again.
        if (adPage == null)
            adPage = SplashAdvertHelper.loadSplashAdvert();
        return adPage;
    }

    @Override
    public boolean isJumpPending() {
        return jumpPending;
    }

    @Override
    public String getGdsId() {
        return gdsId;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public void setAdType(int adType) {
        this.adType = adType;
    }
}
