/*
 * Stand-in for Facebook Audience Network's AdSettings: how integration errors are reported.
 */
package com.facebook.ads;

public class AdSettings {
    static IntegrationErrorMode integrationErrorMode;

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }
}
