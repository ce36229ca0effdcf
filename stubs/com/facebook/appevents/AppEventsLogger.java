/*
 * Stand-in for the Facebook SDK's AppEventsLogger (an analytics service): events are taken and
 * sent nowhere.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static void activateApp(Application application, String applicationId) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
