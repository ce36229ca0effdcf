/*
 * sendInstallRefer returns immediately, without using either argument or calling the listener.
 */
package com.tormelin.analytics;

public final class AnalyticsUtils {
   public static void sendInstallRefer(AnalyticsApi ins, EventListener eventListener) {
   }
}
