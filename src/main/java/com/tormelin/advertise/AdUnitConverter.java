/*
 * Converts server protocol ad records into AdvertiseRequester.AdUnit lists, and translates between
 * the integer codes used on the wire and the AdSdkType and AdType enums. The list converters pass
 * each record's numeric fields through toSdkType and toAdType. An unknown code therefore becomes a
 * null enum, which the request code treats as unsupported. toSdkCode and toStyleCode go the other
 * way, for the error reports sent back to the server.
 */
package com.tormelin.advertise;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class AdUnitConverter {
    /**
     * Wraps one record into a one-element list; ratio keeps its default of 0, so no aspect-ratio
     * sizing applies to this unit.
     */
    public static List<AdvertiseRequester.AdUnit> toAdUnits(ProtocolData.AdmobAdDto20018 admobAdDto) {
        List<AdvertiseRequester.AdUnit> result = new ArrayList<>();

        AdvertiseRequester.AdUnit temp = new AdvertiseRequester.AdUnit();
        temp.unitId = admobAdDto.unitID;
        temp.adSdkType = toSdkType(admobAdDto.adType);
        temp.adType = toAdType(admobAdDto.adShowType);
        result.add(temp);

        return result;
    }

    /**
     * Same mapping as the single-record toAdUnits, for the other record type; ratio stays 0 here
     * too.
     */
    public static List<AdvertiseRequester.AdUnit> toAdverts(ProtocolData.AdmobAdDto admobAdDto) {
        List<AdvertiseRequester.AdUnit> result = new ArrayList<>();

        AdvertiseRequester.AdUnit temp = new AdvertiseRequester.AdUnit();
        temp.unitId = admobAdDto.unitID;
        temp.adSdkType = toSdkType(admobAdDto.adType);
        temp.adType = toAdType(admobAdDto.adShowType);
        result.add(temp);

        return result;
    }

    /**
     * A null input yields an empty list rather than null, and the source order is kept, which sets
     * the order in which the requester tries the units.
     */
    public static List<AdvertiseRequester.AdUnit> toAdUnits(List<ProtocolData.AdvertiseUnit> units) {
        List<AdvertiseRequester.AdUnit> result = new ArrayList<>();

        if (units != null) {
            for (ProtocolData.AdvertiseUnit temp : units) {
                AdvertiseRequester.AdUnit adUnit = new AdvertiseRequester.AdUnit();
                adUnit.adSdkType = toSdkType(temp.adsdkType);
                adUnit.adType = toAdType(temp.adType);
                adUnit.unitId = temp.gdsId;
                adUnit.ratio = temp.ratio;
                result.add(adUnit);
            }
        }

        return result;
    }

    /**
     * Same as the AdvertiseUnit variant, but the unit id is read from adId; a null input also
     * gives an empty list.
     */
    public static List<AdvertiseRequester.AdUnit> convertAdInfos(List<ProtocolData.AdmobInfo> units) {
        List<AdvertiseRequester.AdUnit> result = new ArrayList<>();

        if (units != null) {
            for (ProtocolData.AdmobInfo temp : units) {
                AdvertiseRequester.AdUnit adUnit = new AdvertiseRequester.AdUnit();
                adUnit.adSdkType = toSdkType(temp.adSdkType);
                adUnit.adType = toAdType(temp.adType);
                adUnit.unitId = temp.adId;
                adUnit.ratio = temp.ratio;

                result.add(adUnit);
            }
        }

        return result;
    }

    /**
     * 获取广告渠道代码
     *
     * @param sdkType 广告类型
     * @return 渠道代码
     */
    public static int toSdkCode(AdSdkType sdkType) {
        // sdkType must not be null, because switching on a null enum throws NullPointerException;
        // enum values without a case, such as NONE, give 0. The codes are the inverse of
        // toSdkType.
        switch (sdkType) {
            case TENCENT:
                return 1;
            case BAIDU:
                return 2;
            case TOUTIAO:
                return 3;
            case SENSETIME:
                return 4;
            case IFLY:
                return 5;
            case SELF:
                return 6;
            case ADMOB:
                return 7;
            case TUIA:
                return 8;
            case FACEBOOK:
                return 10;
            case HUAWEI:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * Any code without a case, for example 0 or 9, gives null rather than an exception, so callers
     * must treat null as unsupported.
     */
    public static AdSdkType toSdkType(int code) {
        switch (code) {
            case 1:
                return AdSdkType.TENCENT;
            case 2:
                return AdSdkType.BAIDU;
            case 3:
                return AdSdkType.TOUTIAO;
            case 4:
                return AdSdkType.SENSETIME;
            case 5:
                return AdSdkType.IFLY;
            case 6:
                return AdSdkType.SELF;
            case 7:
                return AdSdkType.ADMOB;
            case 8:
                return AdSdkType.TUIA;
            case 10:
                return AdSdkType.FACEBOOK;
            case 100:
                return AdSdkType.HUAWEI;
            default:
                return null;
        }
    }

    /**
     * @param adType 广告类型
     * @return 广告样式：1 bannber，2 信息流，3 激励视频，4 启动广告，5 原生视频
     */
    public static int toStyleCode(AdType adType) {
        // Inverse of toAdType; a null adType throws NullPointerException, and values without a
        // case, such as NONE, give 0.
        switch (adType) {
            case BANNER:
                return 1;
            case NATIVE:
                return 2;
            case REWARDED_VIDEO:
                return 3;
            case SPLASH:
                return 4;
            case NATIVE_VIDEO:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * @param styleCode 广告样式：1 bannber，2 信息流，3 激励视频，4 启动广告，5 原生视频
     * @return 广告样式
     */
    public static AdType toAdType(int styleCode) {
        // Codes outside 1 to 5 return null, which requestSingle rejects before contacting any SDK.
        switch (styleCode) {
            case 1:
                return AdType.BANNER;
            case 2:
                return AdType.NATIVE;
            case 3:
                return AdType.REWARDED_VIDEO;
            case 4:
                return AdType.SPLASH;
            case 5:
                return AdType.NATIVE_VIDEO;
            default:
                return null;
        }
    }
}
