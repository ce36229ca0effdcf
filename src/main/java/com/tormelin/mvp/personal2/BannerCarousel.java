/*
 * Holds a list of banners and hands them out in rotation through nextBanner; replacing the list
 * with setBanners resets the position.
 */
package com.tormelin.mvp.personal2;

import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class BannerCarousel implements Personal2Contract.BannerSource {

    public List<ProtocolData.Response_1204_Banners> banners;
    public int index = 0;

    @Override
    public ProtocolData.Response_1204_Banners nextBanner() {
        if (banners == null || banners.isEmpty()) {
            return null;
        }
        // The index advances before the read, so after a reset three banners come back in the
        // order 1, 2, 0.
        index = (index + 1) % banners.size();
        return banners.get(index);
    }

    @Override
    public void setBanners(List<ProtocolData.Response_1204_Banners> banners) {
        this.index = 0;
        this.banners = banners;
    }
}
