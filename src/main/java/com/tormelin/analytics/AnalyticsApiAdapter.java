/*
 * Gives every AnalyticsApi method a default so providers override only what they use; apart from
 * two forwarding methods, the defaults do nothing.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AnalyticsApiAdapter implements AnalyticsApi {
   public void onReceive(Context context, Intent intent) {
   }

   public void handleAppLink(Context context, EventListener eventListener) {
   }

   /**
    * AnalyticsUtils.sendInstallRefer has an empty body, so the listener is not called unless a
    * subclass overrides this.
    */
   public void requestInstallRefer(EventListener eventListener) {
      AnalyticsUtils.sendInstallRefer(this, eventListener);
   }

   public void init(Context context) {
   }

   public void logEvent(String eventName) {
   }

   public void onEvent(Context context, String eventName, Bundle params) {
   }

   public void logEvent(String eventType, String eventDesc) {
   }

   public void logEvent(Context context, String eventType, Map<String, String> event) {
   }

   /**
    * Forwards with a null Context, so a subclass that overrides only the three-argument overload
    * still receives these calls.
    */
   public void logEvent(String eventType, Map<String, String> event) {
      this.logEvent((Context) null, eventType, event);
   }
}
