/*
 * Announces that a book was bought so that receivers can refresh its content.
 */
package com.tormelin.realvoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.ApplicationInit;

/**
 * 购买后，刷新内容，UI
 */
public abstract class VoiceBuyRefreshReceiver extends BroadcastReceiver {
    /**
     * Built when the class first loads, so ApplicationInit.appContext must already be set by then.
     */
    public static final String ACTION_BUY_REFRESH = ApplicationInit.appContext.getPackageName() + ".media.buy.refresh";

    public static final String EXTRA_BOOK_ID = "KEY_BOOK_ID";

    public static void sendRefresh(Context context, String bookId) {
        Intent intent = new Intent(ACTION_BUY_REFRESH);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        context.sendBroadcast(intent);
    }
}
