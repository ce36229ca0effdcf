/*
 * Shared constant path for an analytics endpoint.
 */
package com.tormelin;

public class AppsFlyerConstants {
    /**
     * AppsFlyer analytics path
     */
    public static final String appsFlyerAnalyticsPath = "/appsflyer/analytics";
}
