/*
 * Declares the analytics contract that each provider implements and that AnalyticsRegistry's
 * composite fans out to. It covers setup, several event-logging overloads, broadcast intake, and
 * app-link and install-referrer lookups, which report their results through an EventListener.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.Marker;

import java.util.Map;

public interface AnalyticsApi extends Marker {
   String IDENTITY_LINK = "IdentityLink";

   void init(Context context);

   void onEvent(Context context, String eventName, Bundle params);

   void logEvent(String eventName);

   void logEvent(String eventType, String eventDesc);

   void logEvent(String eventType, Map<String, String> event);

   void logEvent(Context context, String eventType, Map<String, String> event);

   void onReceive(Context context, Intent intent);

   void handleAppLink(Context context, EventListener eventListener);

   void requestInstallRefer(EventListener eventListener);
}
