/*
 * Turns ad-unit entries from protocol responses into AdvertiseRequester.AdUnit objects by mapping
 * each entry's numeric adType to an SDK and ad type, and gives SDK and type pairs a numeric code.
 * getAdCode's four fixed codes 1 to 4 are the same numbers parseAdUnits maps from, so those pairs
 * convert back to the server's value. parseSplashItems uses a separate numbering in which every
 * result is a splash ad.
 */
package com.tormelin.advertise;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class AdUnitParser {
    /**
     * Pairs without a fixed code fall back to a computed one; a null adSdkType or adType reaching
     * that fallback throws NullPointerException.
     */
    public static int getAdCode(AdSdkType adSdkType, AdType adType) {
        if (adSdkType == AdSdkType.ADMOB && adType == AdType.BANNER) {
            return 3;
        } else if (adSdkType == AdSdkType.ADMOB && adType == AdType.REWARDED_VIDEO) {
            return 1;
        } else if (adSdkType == AdSdkType.FACEBOOK && adType == AdType.NATIVE) {
            return 2;
        } else if (adSdkType == AdSdkType.BAIDU && adType == AdType.BANNER) {
            return 4;
        } else {
            // Example: HUAWEI (ordinal 10) with SPLASH (ordinal 4) gives 10 * 10000 + 4 = 100004;
            // reordering either enum changes these codes.
            return adSdkType.ordinal() * 10000 + adType.ordinal();
        }
    }


    /**
     * 解析广告接口的广告单元信息
     */
    public static List<AdvertiseRequester.AdUnit> parseAdUnits(ProtocolData.Response_20002_AdReadMode response_20003_adReadMode) {
        // Null or empty input yields null, not an empty list, so callers must null-check.
        if (response_20003_adReadMode == null || response_20003_adReadMode.unitIds == null || response_20003_adReadMode.unitIds.size() == 0) {
            return null;
        }

        List<AdvertiseRequester.AdUnit> adUnits = new ArrayList<AdvertiseRequester.AdUnit>();
        for (ProtocolData.Response_20002_AdUnitItem adIdItem : response_20003_adReadMode.unitIds) {
            AdvertiseRequester.AdUnit adUnit = new AdvertiseRequester.AdUnit();

            switch (adIdItem.adType) {
                case 1:
                    adUnit.adSdkType = AdSdkType.ADMOB;
                    adUnit.adType = AdType.REWARDED_VIDEO;
                    break;
                case 2:
                    adUnit.adSdkType = AdSdkType.FACEBOOK;
                    adUnit.adType = AdType.NATIVE;
                    break;
                case 3:
                    adUnit.adSdkType = AdSdkType.ADMOB;
                    adUnit.adType = AdType.BANNER;
                    break;
                case 4:
                    adUnit.adSdkType = AdSdkType.BAIDU;
                    adUnit.adType = AdType.BANNER;
                    break;
                case 100:
                    adUnit.adSdkType = AdSdkType.HUAWEI;
                    adUnit.adType = AdType.SPLASH;
                    break;

                // Unknown codes leave adSdkType and adType unassigned, but the unit is still added
                // to the list.
                default:
                    break;
            }

            // split takes a regex, so the pipe is escaped; only the text before the first '|' is
            // kept, e.g. "abc|def" becomes "abc", and a null unitId throws NullPointerException.
            adUnit.unitId = adIdItem.unitId.split("\\|")[0];
            adUnits.add(adUnit);
        }

        return adUnits;
    }

    public static List<AdvertiseRequester.AdUnit> parseSplashItems(List<ProtocolData.Response_1019_AdItem> responseAdItems) {
        // Same null-for-empty rule as parseAdUnits.
        if (responseAdItems == null || responseAdItems.size() == 0) {
            return null;
        }

        List<AdvertiseRequester.AdUnit> adUnits = new ArrayList<AdvertiseRequester.AdUnit>();
        for (ProtocolData.Response_1019_AdItem adIdItem : responseAdItems) {
            AdvertiseRequester.AdUnit adUnit = new AdvertiseRequester.AdUnit();

            // Splash numbering: 1 TENCENT, 2 BAIDU, 3 TOUTIAO, 4 IFLY, matching
            // AdSdkTypeConverter.toSdkType.
            switch (adIdItem.adType) {
                case 1:
                    adUnit.adSdkType = AdSdkType.TENCENT;
                    adUnit.adType = AdType.SPLASH;
                    break;
                case 2:
                    adUnit.adSdkType = AdSdkType.BAIDU;
                    adUnit.adType = AdType.SPLASH;
                    break;
                case 3:
                    adUnit.adSdkType = AdSdkType.TOUTIAO;
                    adUnit.adType = AdType.SPLASH;
                    break;

                case 4:
                    adUnit.adSdkType = AdSdkType.IFLY;
                    adUnit.adType = AdType.SPLASH;
                    break;

                default:
                    break;
            }

            // The id is used as is, without the pipe split applied in parseAdUnits.
            adUnit.unitId = adIdItem.adId;
            adUnits.add(adUnit);
        }

        return adUnits;
    }
}
