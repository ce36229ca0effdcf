/*
 * Maps server SDK codes 1 to 4 to TENCENT, BAIDU, TOUTIAO and IFLY, the numbering
 * AdUnitParser.parseSplashItems also uses; any other value returns null, so callers must handle
 * null.
 */
package com.tormelin.advertise;

public class AdSdkTypeConverter {
    public static AdSdkType toSdkType(int value) {
        AdSdkType adSdkType = null;
        switch (value) {
            case 1: {
                adSdkType = AdSdkType.TENCENT;
                break;
            }
            case 2: {
                adSdkType = AdSdkType.BAIDU;
                break;
            }
            case 3: {
                adSdkType = AdSdkType.TOUTIAO;
                break;
            }
            case 4: {
                adSdkType = AdSdkType.IFLY;
                break;
            }
        }
        return adSdkType;
    }
}
