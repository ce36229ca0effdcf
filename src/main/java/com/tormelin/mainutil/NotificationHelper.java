/*
 * Creates notification builders whose channel id is the app's package name. Greys RemoteViews text
 * on two listed device models, or whenever it is date text.
 */
package com.tormelin.mainutil;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    public static NotificationCompat.Builder createNotificationBuilder(Context con) {
        return new NotificationCompat.Builder(con, con.getPackageName());
    }

    public static void setDefaultTextColor(RemoteViews remoteViews, int viewId) {
        setTextColor(remoteViews, viewId, false);
    }


    /**
     * For other models and non-date text, nothing is set and the view keeps its existing color.
     */
    public static void setTextColor(RemoteViews remoteViews, int viewId, boolean isDateText) {
        final String MODEL = Build.MODEL;
        if ("GT-I9500".equalsIgnoreCase(MODEL)||
                "WAS-AL00".equalsIgnoreCase(MODEL)
                ) {
            remoteViews.setTextColor(viewId, Color.GRAY);
        }
        if(isDateText) {
            remoteViews.setTextColor(viewId, Color.GRAY);
        }
    }
}
