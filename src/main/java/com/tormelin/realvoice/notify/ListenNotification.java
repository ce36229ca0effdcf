/*
 * Builds and posts the ongoing "now listening" notification with a custom layout showing book
 * name, chapter name, a play/pause button and a stop button. Callers set the book, chapter and
 * playing state through the setters, then call updateNotification, showNotification or
 * startForeground, and each of these rebuilds the whole RemoteViews from those fields. Before the
 * layout is filled in, isTextColorDark probes the system's default notification text color so the
 * book and chapter text can be colored to match the notification background. The probe builds a
 * throwaway system notification, renders it, and finds its title text by id, by largest text size,
 * or by a marker string.
 */
package com.tormelin.realvoice.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.tormelin.R;
import com.tormelin.mainutil.NotificationHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom listening notification that builds a fresh RemoteViews instance on each update, so no
 * values or actions from the previous one are carried over.
 */
public class ListenNotification {

    /**
     * Application context; also used for the layout package name and for system services.
     */
    private final Context context;
    private final PendingIntent stopIntent;
    private final PendingIntent playIntent;
    private final PendingIntent contentIntent;
    /**
     * Id used for notify, startForeground and cancel, so all three act on the same notification.
     */
    private final int notificationId;

    private String bookName;
    private String chapterName;
    private boolean playing;

    /**
     * Written by the visitor in findDummyTextColor and returned from there; being static, it keeps
     * the value found by an earlier call.
     */
    private static int fallbackTextColor = 0;

    /**
     * Replaced on every updateNotification, so the view made in the constructor is never posted.
     */
    private RemoteViews listenView;

    public ListenNotification(Context context, PendingIntent stop, PendingIntent play, PendingIntent content, int id) {
        this.listenView = new RemoteViews(context.getPackageName(), R.layout.listen_notify_view);
        this.context = context;
        this.stopIntent = stop;
        this.playIntent = play;
        this.contentIntent = content;
        this.notificationId = id;
    }

    /**
     * An AppCompatActivity context inflates the default layout directly; any other context renders
     * the built notification's RemoteViews instead.
     */
    private static int resolveTextColor(Context context) {
        if (context instanceof AppCompatActivity) {
            return findTitleTextColor(context);
        } else {
            return findDummyTextColor(context);
        }
    }

    /**
     * Uses android.R.id.title when the default layout has it, otherwise the TextView with the
     * largest text size. Any exception here, such as from a missing content view or an empty
     * TextView list, reaches the catch in isTextColorDark.
     */
    private static int findTitleTextColor(Context context) {
        Notification notification = NotificationHelper.createNotificationBuilder(context).build();
        int layoutId = notification.contentView.getLayoutId();

        ViewGroup dummyView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        TextView titleView = dummyView.findViewById(android.R.id.title);
        if (titleView == null) {
            final List<TextView> textViews = new ArrayList<>();

            forEachView(dummyView, new ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        textViews.add((TextView) view);
                    }
                }
            });

            // Starts below any real text size, so the first TextView always becomes the initial
            // pick.
            float maxTextSize = Integer.MIN_VALUE;
            int mainTextId = 0;
            int size = textViews.size();
            for (int i = 0; i < size; i++) {
                float textSize = textViews.get(i).getTextSize();
                // Strictly greater, so on equal sizes the earliest TextView in depth-first order
                // wins.
                if (textSize > maxTextSize) {
                    maxTextSize = textSize;
                    mainTextId = i;
                }
            }

            return textViews.get(mainTextId).getCurrentTextColor();
        }
        return titleView.getCurrentTextColor();
    }

    /**
     * The content text is a marker so the view showing it can be found after rendering. Returns 0
     * when the built notification has no content view.
     */
    private static int findDummyTextColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText("DUMMY_TITLE");
        Notification notification = builder.build();
        PendingIntent pendingIntent = notification.contentIntent;
        if (notification.contentView == null) {
            return 0;
        } else {
            // apply renders the RemoteViews into real views; the FrameLayout only serves as the
            // parent needed for inflation.
            ViewGroup dummyView = (ViewGroup) notification.contentView.apply(context, new FrameLayout(context));
            TextView titleView = dummyView.findViewById(android.R.id.title);
            if (titleView == null) {
                forEachView(dummyView, new ViewVisitor() {
                    @Override
                    public void visit(View view) {
                        if (view instanceof TextView) {
                            TextView textView = (TextView) view;
                            // If several views show the marker, the last one visited sets the
                            // color; if none does, the static field keeps its earlier value, which
                            // is 0 before any match.
                            if ("DUMMY_TITLE".equals(textView.getText().toString())) {
                                fallbackTextColor = textView.getCurrentTextColor();
                            }
                        }
                    }
                });

                return fallbackTextColor;
            }

            return titleView.getCurrentTextColor();
        }
    }

    /**
     * Treats colors as points in RGB space and calls them similar when their distance is under
     * 180. Alpha is forced opaque so it is ignored. For example, black against 0x404040 gives
     * sqrt(3·64²) ≈ 110.9, which is similar, while black against 0x808080 gives sqrt(3·128²) ≈
     * 221.7, which is not.
     */
    private static boolean isSimilarColor(int color1, int color2) {
        color2 |= 0xFF000000;
        color1 |= 0xFF000000;
        int i = Color.red(color1) - Color.red(color2);
        int j = Color.green(color1) - Color.green(color2);
        int k = Color.blue(color1) - Color.blue(color2);

        return (Math.sqrt(i * i + j * j + k * k) < 180.0d);
    }

    /**
     * True when the default notification text is close to black, meaning a light background. Any
     * failure while probing yields false.
     */
    public static boolean isTextColorDark(Context context) {
        try {
            int black = Color.BLACK;
            int textColor = resolveTextColor(context);
            return isSimilarColor(black, textColor);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static interface ViewVisitor {

        void visit(View view);
    }

    /**
     * Pre-order depth-first walk: the visitor sees each parent before its children.
     */
    private static void forEachView(View view, ViewVisitor visitor) {
        if (view == null || visitor == null) {
            return;
        }

        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                forEachView(group.getChildAt(i), visitor);
            }
        }
    }

    public void cancelNotification() {
        ((NotificationManager) context.getSystemService("notification")).cancel(this.notificationId);
    }

    /**
     * Posts with the manager instead of as a foreground service, using the given click intent.
     */
    public void showNotification(PendingIntent pendingIntent) {
        updateNotification(null, pendingIntent);
    }

    /**
     * Uses the contentIntent from the constructor; the controller passes null there.
     */
    public void startForeground(Service service) {
        updateNotification(service, this.contentIntent);
    }

    public void updateNotification(Service service, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(this.context);
        this.listenView = new RemoteViews(this.context.getPackageName(), R.layout.listen_notify_view);
        this.listenView.setImageViewResource(R.id.iv_book_cover, R.drawable.notify_play_logo);
        this.listenView.setTextViewText(R.id.tv_book_name, bookName);
        this.listenView.setTextViewText(R.id.tv_chapter_name, chapterName);

        // Re-probed on every update, so each refresh inflates and scans a throwaway notification.
        boolean isDark = isTextColorDark(context);
        NotificationHelper.setTextColor(this.listenView, R.id.tv_book_name, isDark);
        NotificationHelper.setTextColor(this.listenView, R.id.tv_chapter_name, isDark);

        // Visibility 8 hides the button row and 0 shows it, so the play/pause image is only set
        // when the row is visible.
        if (Build.VERSION.SDK_INT <= 9) {
            this.listenView.setViewVisibility(R.id.ll_listen_button, 8);
        } else {
            this.listenView.setViewVisibility(R.id.ll_listen_button, 0);
            if (this.playing) {
                this.listenView.setImageViewResource(R.id.btn_play, R.drawable.notify_pause_normal_cd);
            } else {
                this.listenView.setImageViewResource(R.id.btn_play, R.drawable.notify_play_normal_cd);
            }
        }

        // Click intents are reattached each time because the RemoteViews is new on every update.
        this.listenView.setOnClickPendingIntent(R.id.btn_play, this.playIntent);
        this.listenView.setOnClickPendingIntent(R.id.btn_stop, this.stopIntent);

        builder.setContent(this.listenView)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(this.context.getString(R.string.playing_string))
                .setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
                .setOngoing(true)
                .setSmallIcon(R.drawable.notify_play_logo);

        Notification notification = builder.build();
        // Plain assignment, so this replaces any flags the builder set, leaving only the ongoing
        // flag.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // With a service, the notification becomes the foreground notification under the same id;
        // without one, it is only posted.
        if (service != null) {
            service.startForeground(this.notificationId, notification);
        } else {
            NotificationManager manager = (NotificationManager) this.context.getSystemService("notification");
            final int id = this.notificationId;
            manager.notify(id, notification);
            PushAutoTrackHelper.onNotify(manager, id, notification);
        }
    }

    public void setBookName(String name) {
        this.bookName = name;
    }

    public void setChapterName(String name) {
        this.chapterName = name;
    }

    public void setPlaying(boolean isPlaying) {
        this.playing = isPlaying;
    }
}
