/*
 * Declares an analytics component that takes an EventListener and is started, stopped and released
 * with a Context.
 */
package com.tormelin.analytics.lifecycle;

import android.content.Context;

import com.tormelin.analytics.EventListener;
import com.tormelin.Marker;

public interface AnalyticsLifecycle extends Marker {

    void setCallBack(EventListener callBack);

    void start(Context context);

    void stop(Context context);

    void release(Context context);
}
