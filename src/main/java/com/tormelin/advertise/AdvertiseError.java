/*
 * Holds the details of a failed ad request: SDK, ad type, app and unit ids, error code and
 * message, all public and mutable.
 */
package com.tormelin.advertise;

public class AdvertiseError {
    public AdSdkType sdkType;//SDK平台
    public AdType adType;//广告类型
    public String appId;
    public String unitId;
    public int errorCode;
    public String errorMessage;

    public AdvertiseError(AdSdkType sdkType, AdType adType, String appId, String unitId, int errorCode, String errorMessage) {
        this.sdkType = sdkType;
        this.adType = adType;
        this.appId = appId;
        this.unitId = unitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Labels differ from field names (adSdkType, adAppId, adUnitId); string values are quoted
        // and null fields print as null.
        return "AdvertiseError{" +
                "adSdkType=" + sdkType +
                ", adType=" + adType +
                ", adAppId='" + appId + '\'' +
                ", adUnitId='" + unitId + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
