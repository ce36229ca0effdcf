package com.tormelin.realvoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the sending side of the audiobook player's broadcasts; subclasses (the floating player)
 * implement onReceive. Progress carries the book, its cover, the ndaction that reopens the player
 * and the times in seconds; close removes the floating player.
 */
public abstract class MediaPlayReceiver extends BroadcastReceiver {

    public static final String ACTION_PROGRESS = "com.tormelin.media.play.progress";
    public static final String ACTION_CLOSE = "com.tormelin.media.play.close";
    public static final String ACTION_STATE = "com.tormelin.media.play.state";

    public static void notifyProgress(Context context, String bookId, String bookName, String cover, String ndAction, int nowTime, int totalTime) {
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("book_name", bookName);
        intent.putExtra("IMG", cover);
        intent.putExtra("NDACTION", ndAction);
        intent.putExtra("now_time", nowTime);
        intent.putExtra("total_time", totalTime);
        send(context, intent);
    }

    public static void notifyPlaying(Context context, String bookId, boolean playing) {
        Intent intent = new Intent(ACTION_STATE);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("playing", playing);
        send(context, intent);
    }

    /**
     * close also takes the floating player away.
     */
    public static void notifyPaused(Context context, boolean close) {
        Intent intent = new Intent(ACTION_STATE);
        intent.putExtra("playing", false);
        send(context, intent);
        if (close) {
            send(context, new Intent(ACTION_CLOSE));
        }
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
