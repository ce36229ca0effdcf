/*
 * Shows a reply notice as an extra application window pinned to the top-right of an activity,
 * slides it in, hides it on a timer and passes taps to the activity's action handler. show() is
 * the entry point: it removes any window already up through dismiss(), then attach() gets the
 * WindowManager, adds the inflated view, queues the slide-in and fills in the avatar, text and tap
 * action. One second of slide-in is followed by a two-second delay, then hide(true) slides the
 * view out and calls dismiss(). dismiss() removes the view and resets the window, data and key
 * fields, so the same instance can be shown again.
 */
package com.tormelin.zone.style;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.syreno.imageviewlib.roundimageview.newview.RoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommentFloatWindow {
    private WindowManager windowManager;
    private View floatView;
    /**
     * Auto-hide task posted once the slide-in ends; cancelHide removes it from the view's queue so
     * it does not fire after dismiss.
     */
    private Runnable hideRunnable;
    private ObjectAnimator slideAnimator;
    private ProtocolData.Response_8001_MyReplyInfo replyInfo;
    /**
     * Key of the notice on screen; show() ignores a call with this key, and dismiss() resets it to
     * null so the key can be shown again later.
     */
    private String sourceKey;

    private CommentFloatWindow() {

    }

    /**
     * The actionUrl stored as the view tag is what the click listener runs. With debug logging on,
     * a fixed comment action replaces the tag, so a tap works even when replyInfo is null.
     */
    private void bindContent() {
        if (replyInfo != null) {
            RoundImageView header = floatView.findViewById(R.id.header);
            TextView message = floatView.findViewById(R.id.message);
            DrawablePulloverHolder.getPuller().pullForImageView(replyInfo.replyerHead, header);
            message.setText(replyInfo.message);
            floatView.setTag(replyInfo.actionUrl);
        }

        if (AppConfig.debugLog) {
            floatView.setTag("ndaction:tocomment(index=1)");
        }
    }

    public static CommentFloatWindow create() {
        return new CommentFloatWindow();
    }

    /**
     * The window does not take focus and does not block touches outside it, so the activity below
     * keeps input.
     */
    private void addFloatView(final Context context) {
        floatView = View.inflate(context, R.layout.comment_float_view, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 类型
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
// 设置flag
        int flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // FLAG_NOT_TOUCH_MODAL不阻塞事件传递到后面的窗口
        flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.RGBA_8888;

        params.flags = flags;

        // With TOP|RIGHT gravity, x is measured from the right edge and y from the top, so x=0 and
        // y=170dp place the window flush right, 170dp down.
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        // 以屏幕右上角为原点，设置x、y初始值
        params.x = 0;
        params.y = AppUtils.getFrameDpInt(170);
        // 设置悬浮窗口长宽数据
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        windowManager.addView(floatView, params);

        floatView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Only a String tag is run, and only when the context is a BaseActivity; in every
                // other case the tap is just tracked.
                Object tag = v.getTag();
                if (tag instanceof String) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).executeNdAction(tag.toString());
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * windowManager must be set before addFloatView uses it. slideIn only posts its work, so
     * bindContent fills the view before the animation starts.
     */
    private void attach(Context context) {
        windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        addFloatView(context);
        slideIn();
        bindContent();
    }

    private void slideIn() {
        if (floatView != null) {
            final View view = floatView;
            // Posting waits for layout, so getMeasuredWidth gives the real width and the view
            // starts shifted fully to the right.
            floatView.post(new Runnable() {
                @Override
                public void run() {
                    // Stops if the window was dismissed, or dismissed and replaced, before the
                    // post ran, so a stale post never animates a newer window.
                    if (floatView == null || floatView != view) {
                        return;
                    }
                    ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(floatView, "translationX", floatView.getMeasuredWidth(), 0f);
                    valueAnimator.setDuration(1000);
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.start();
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (floatView != null) {
                                //2s后自动消失
                                hideRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        hide(true);
                                    }
                                };
                                floatView.postDelayed(hideRunnable, 2000);
                            }
                        }
                    });
                    slideAnimator = valueAnimator;
                }
            });
        }
    }

    private void cancelHide() {
        if (floatView != null) {
            Runnable r = null;
            if ((r = hideRunnable) != null) {
                floatView.removeCallbacks(r);
            }
        }
    }

    /**
     * replyInfo is set, then cleared by dismiss() along with the old window, so it is set again
     * before attach. Without reply data, nothing is shown unless debug logging is on.
     */
    public void show(Activity activity, ProtocolData.Response_8001_MyReplyInfo replyInfo, String key) {
        Logger.d("activity:" + activity + activity.isFinishing());
        if (key.equals(sourceKey)) {
            return;
        }

        this.replyInfo = replyInfo;

        if (replyInfo != null || AppConfig.debugLog) {
            dismiss();
            this.replyInfo = replyInfo;
            sourceKey = key;
            attach(activity);
        }
    }

    /**
     * With slideOut, the view slides right by its width over 1000 ms and dismiss runs when the
     * slide ends; otherwise dismiss runs at once. Does nothing when no window is up.
     */
    public void hide(boolean slideOut) {
        if (floatView != null) {
            if (slideOut) {
                ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(floatView, "translationX", 0f, floatView.getMeasuredWidth());
                valueAnimator.setDuration(1000);
                valueAnimator.setRepeatCount(0);
                valueAnimator.start();
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dismiss();
                    }
                });
                slideAnimator = valueAnimator;
            } else {
                dismiss();
            }
        }
    }

    /**
     * Exceptions from removeView, such as a view that is already gone, are printed and swallowed
     * so the fields below still get reset.
     */
    public void dismiss() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            cancelHide();
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            replyInfo = null;
            floatView = null;
            windowManager = null;
            sourceKey = null;
            // The animator is cancelled only after floatView is null. A cancel also fires
            // onAnimationEnd, and the hide listener's dismiss() then finds nothing to do.
            if (slideAnimator != null) {
                slideAnimator.cancel();
                slideAnimator = null;
            }
        }
    }
}
