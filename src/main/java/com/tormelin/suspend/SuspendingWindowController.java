/*
 * Shows a campaign image in a floating window pinned to the bottom-right and serves as the
 * SuspendingView's listener for its collapsed width, alpha and vertical position. The constructor
 * registers with SuspendingViewManager; show() adds the window hidden, and loadBackground or
 * pullAndDismiss downloads the image named by AppUtils and reveals the window through showView.
 * While another registered view is shown, onShow hides this window and onHide restores it only if
 * it was visible before. destroy() removes the window, drops the views and unregisters both the
 * manager entry and the HIDE_ACTION receiver.
 */
package com.tormelin.suspend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.tormelin.R;
import com.tormelin.bookshelf.SuspendingView;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.os.ViewUtils;
import com.tormelin.util.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SuspendingWindowController extends SuspendingViewBase implements SuspendingView.SuspendingListener {
    /**
     * Wait after a pullAndDismiss image load before the window is shown and collapsed.
     */
    protected static final long DISMISS_DELAY_MS = 4000;

    private Context context;

    private WindowManager windowManager;

    private SuspendingView suspendingView;

    private View floatLayout;

    private ActionReceiver actionReceiver;

    /**
     * Whether the window was visible at the last onShow, so onHide knows whether to restore it.
     */
    boolean wasVisible;

    /**
     * URL of the last requested image; it is set before the download finishes, so a repeat call
     * during the download takes the same-URL branch.
     */
    String imageUrl;

    /**
     * Used only in the offset formula of getPositionY.
     */
    private final float SCALE_WIDTH = 0.555f;

    /**
     * Fraction of the background width used as the collapsed width.
     */
    private final float SCALE_HEIGHT = 0.666f;

    /**
     * Supplies the window token that attaches the floating window as a panel of the anchor's
     * window.
     */
    private View anchorView;

    private GifImageView gifView;

    /**
     * Non-null only when the downloaded file decoded as a GIF; the size getters then prefer it
     * over the layout background.
     */
    private GifDrawable gifDrawable;

    public SuspendingWindowController(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;

        // Registered before show() runs, yet onShow dereferences suspendingView, so notifyShow
        // must not reach this object until show() has succeeded.
        SuspendingViewManager.getInstance().register(this);

        initWindowManager();
    }

    private void updatePosition() {
        // Keeps x at 0 and takes y from getPositionY, which stays uncached while the view is
        // hidden.
        suspendingView.moveTo(0, getPositionY());
    }

    /**
     * 0 means not yet computed; only a positive background height fixes the value.
     */
    private int cachedPositionY = 0;

    private void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Not forced, so showView waits for an ongoing animation to end first.
     */
    private void showWithDelay() {
        showView(false);
    }

    public void refreshImage() {
        loadBackground(false);
    }

    /**
     * Does nothing until show() has created the views, or when the campaign URL is empty. A new
     * URL is downloaded at the size getFrameDpInt(120) gives for both sides and shown on load; the
     * same URL just reshows the gifView. force skips waiting for an ongoing animation.
     */
    public void loadBackground(final boolean force) {
        if (suspendingView == null)
            return;

        if (floatLayout == null) {
            return;

        }
        String imgUrl = AppUtils.getSuspendingCampaignImg();
        if (!imgUrl.equalsIgnoreCase(imageUrl) && !TextUtils.isEmpty(imgUrl)) {
            imageUrl = imgUrl;
            int dpInt = AppUtils.getFrameDpInt(120);
            DrawablePulloverHolder.getPuller().pullDrawable(
                    context,
                    imgUrl,
                    0,
                    dpInt,
                    dpInt,
                    0,
                    new IDrawablePullover.PullCallbackAdapter() {
                        @Override
                        public void onBitmapLoaded(int source, Bitmap bitmap, String url) {
                            // The layout background is cleared only when a GIF decoded, so a
                            // static image stays as the background otherwise.
                            applyBackground(bitmap, url);
                            showView(force);
                            if (gifDrawable != null && floatLayout != null) {
                                floatLayout.setBackgroundResource(0);
                            }
                        }
                    }
            );
        } else if (imgUrl.equalsIgnoreCase(imageUrl) && !TextUtils.isEmpty(imgUrl)) { // 图片路径相同，则不用再次下载
            // gifView still holds the earlier image, so showing it is enough; here the layout
            // background is cleared whether or not it was a GIF.
            gifView.setVisibility(View.VISIBLE);
            showView(force);
            if (floatLayout != null) {
                floatLayout.setBackgroundResource(0);
            }
        }
    }

    /**
     * Downloads the campaign image even if it matches imageUrl, which this method never updates,
     * then after DISMISS_DELAY_MS shows the window and collapses it.
     */
    public void pullAndDismiss() {
        if (suspendingView == null ||
                floatLayout == null) {
            return;
        }
        String imgUrl = AppUtils.getSuspendingCampaignImg();
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        int dpInt = AppUtils.getFrameDpInt(120);
        DrawablePulloverHolder.getPuller().pullDrawable(
                context,
                imgUrl,
                0,
                dpInt,
                dpInt,
                0,
                new IDrawablePullover.PullCallbackAdapter() {

                    @Override
                    public void onBitmapLoaded(int source, Bitmap bitmap, String url) {
                        applyBackground(bitmap, url);
                        suspendingView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The controller may have been destroyed during the delay.
                                if (suspendingView == null) {
                                    return;
                                }
                                showWithDelay();
                                suspendingView.collapse();
                            }
                        }, DISMISS_DELAY_MS);
                    }
                }
        );
    }

    @Override
    public int getCollapsedWidth() {
        // Example: a visible background 300px wide gives (int)(300 * 0.666) = 199; a hidden view
        // gives 0.
        return (int) (getBackgroundWidth() * SCALE_HEIGHT);
    }

    @Override
    public void setAlpha(float alpha) {
        // View.setAlpha exists from API 11, so older devices keep full opacity.
        if (null != floatLayout && android.os.Build.VERSION.SDK_INT >= 11) {
            floatLayout.setAlpha(alpha);
        }
    }

    @Override
    public int getPositionY() {
        // Computed once a background height is known, so later changes in background size or
        // navigation bar are not picked up.
        // getBackgroundHeight is 0 while the view is hidden.
        if (cachedPositionY == 0) {
            int bottomMargin = AppUtils.getFrameDpInt(80);
            int backgroundHeight = getBackgroundHeight();
            float closeIconHeight = getCloseIconHeight();
            // closeIconHeight is a float, so the ratio is not truncated. Example: icon 60 and
            // background 300 give 60 * 0.555 * 0.2 = 6.66; with a margin of 240 and a navigation
            // bar of 126, y = (int)(246.66) + 126 = 372.
            float moveDistance = backgroundHeight > 0
                    ? closeIconHeight * SCALE_WIDTH * (closeIconHeight / backgroundHeight) : 0;

            Activity activity = ActivityUtils.getActivity(context);
            int navigationBarHeight = 0;
            if (activity != null) {
                navigationBarHeight = SmartBarUtils.getSystemNavigationBarHeight(activity);
            }

            int positionY = (int) (bottomMargin + moveDistance) + navigationBarHeight;
            if (backgroundHeight <= 0) {
                return positionY;
            }
            cachedPositionY = positionY;
        }
        return cachedPositionY;
    }

    @Override
    public void onShow() {
        // Recorded before hiding; a second onShow with no onHide in between sees GONE and records
        // false, so the next onHide will not restore the window.
        wasVisible = suspendingView.getVisibility() == View.VISIBLE;
        super.onShow();

        hideLayout();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Restores through a non-forced showView, which waits out any animation.
        if (wasVisible) {
            showWithDelay();
        }
    }

    public void show(OnClickListener clickListener) {
        // An existing floatLayout, which is also kept after removeWindow, makes this a no-op.
        if (floatLayout != null)
            return;

        try {
            LayoutParams squarePlacer = new LayoutParams();

            // With an attached anchor the window is a panel over the anchor's window; otherwise it
            // is a plain application window with no token.
            if (anchorView != null && anchorView.getWindowToken() != null) {
                squarePlacer.type = LayoutParams.TYPE_APPLICATION_PANEL;
                squarePlacer.token = anchorView.getWindowToken();
            } else {
                squarePlacer.type = LayoutParams.TYPE_APPLICATION;
            }

            squarePlacer.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so touches outside the window reach the windows
            // below; it may also extend past the screen bounds.
            squarePlacer.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL //
                    | LayoutParams.FLAG_NOT_FOCUSABLE //
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            squarePlacer.gravity = Gravity.BOTTOM | Gravity.RIGHT;//右浮

            squarePlacer.width = WindowManager.LayoutParams.WRAP_CONTENT;

            squarePlacer.height = WindowManager.LayoutParams.WRAP_CONTENT;

            suspendingView = new SuspendingView(context, windowManager, squarePlacer, this);

            actionReceiver = new ActionReceiver();
            IntentFilter actionFilter = new IntentFilter();
            actionFilter.addAction(Changdu.HIDE_ACTION);
            // Unregistered in removeWindow or destroy.
            context.registerReceiver(actionReceiver, actionFilter);

            suspendingView.setOnClickListener(clickListener);

            floatLayout = LayoutInflater.from(context).inflate(R.layout.float_layout, null);
            LayoutParams superPlacer = new LayoutParams();
            superPlacer.gravity = Gravity.CENTER;

            gifView = floatLayout.findViewById(R.id.gif_view);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                squarePlacer.x = 0;
                squarePlacer.y = getPositionY();
            }
            suspendingView.addView(floatLayout, superPlacer);
            // Added hidden; within this class it becomes visible only through showView.
            hideLayout();
            windowManager.addView(suspendingView, squarePlacer);
        } catch (Exception e) {
            e.printStackTrace();
            // Undoes the receiver registration and clears the fields so a later show() can retry.
            if (actionReceiver != null) {
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
            suspendingView = null;
            floatLayout = null;
        }
    }

    /**
     * 隐藏悬浮球
     */
    public void hideSuspendingView() {
        suspendingView.hide();
    }

    /**
     * 获取弹窗上方按钮图标的高度。
     */
    public int getCloseIconHeight() {
        Drawable drawable = context.getResources().getDrawable(R.drawable.sign_alert_close);
        if (drawable == null) {
            return 0;
        }
        return drawable.getIntrinsicHeight();
    }

    public int getBackgroundHeight() {
        if (floatLayout == null) {
            return 0;
        }

        Drawable drawable = floatLayout.getBackground();

        // A decoded GIF takes precedence over the layout background.
        if (this.gifDrawable != null)
            drawable = this.gifDrawable;

        // A hidden view reports 0, which keeps getPositionY from caching.
        if (suspendingView.getVisibility() == View.VISIBLE && drawable != null) {
            return drawable.getIntrinsicHeight();
        } else {
            return 0;
        }
    }

    /**
     * 获取背景图片的宽度。
     */
    public int getBackgroundWidth() {
        // Unlike getBackgroundHeight, this needs show() to have created floatLayout, and it also
        // falls back to the drawable held by gifView.
        Drawable drawable = floatLayout.getBackground();

        if (this.gifDrawable != null)
            drawable = this.gifDrawable;

        if (drawable == null && this.gifView != null)
            drawable = this.gifView.getDrawable();
        if (suspendingView.getVisibility() == View.VISIBLE && drawable != null) {
            return drawable.getIntrinsicWidth();
        } else {
            return 0;
        }
    }

    public int getTotalHeight() {
        return getPositionY() + getBackgroundHeight();

    }

    public boolean isShowing() {
        return suspendingView.isShowing();
    }

    public void pauseView() {
        suspendingView.pause();
    }

    /**
     * Keeps suspendingView and floatLayout set, so show() stays a no-op afterwards; destroy clears
     * them.
     */
    public void removeWindow() {
        if (windowManager != null && suspendingView != null) {
            SuspendingViewManager.getInstance().unregister(this);

            windowManager.removeViewImmediate(suspendingView);

            floatLayout.setBackgroundDrawable(null);
        }

        if (actionReceiver != null) {
            context.unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    public void destroy() {
        if (windowManager == null)
            return;

        if (suspendingView == null)
            return;

        SuspendingViewManager.getInstance().unregister(this);

        windowManager.removeViewImmediate(suspendingView);

        floatLayout.setBackgroundDrawable(null);
        // Nulling these lets show() build a new window and makes the pending delayed or posted
        // runnables return early.
        suspendingView = null;
        floatLayout = null;
        this.gifDrawable = null;

        if (actionReceiver != null) {
            context.unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    public void restoreView() {
        suspendingView.restore();

    }

    void applyBackground(Bitmap bitmap, String url) {
        if (floatLayout != null)
            floatLayout.setBackgroundResource(0);
        // The bitmap always becomes the layout background first; the downloaded file is then tried
        // as a GIF.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

        ViewUtils.setBackground(floatLayout, drawable);
        try {
            // Reads the cached file for url; a missing file or one that is not a GIF throws and
            // leaves gifDrawable null.
            this.gifDrawable = new GifDrawable(DrawablePulloverHolder.getPuller().getFile(url));
        } catch (Throwable ex) {
            this.gifDrawable = null;
            ex.printStackTrace();
        }
        gifView.setVisibility(View.VISIBLE);
        if (gifDrawable != null) {
            gifView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } else {
            gifView.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides the floating view when Changdu.HIDE_ACTION is broadcast, after passing the broadcast
     * to the tracking helper.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (suspendingView != null)
                suspendingView.hide();
        }
    }

    public void showView(boolean force) {

        // When the view is not animating, or force is set: pause any animation and show at once.
        if (suspendingView.isAnimating() && !force) {
            final SuspendingView view = suspendingView;
            // Wait on another thread until the view is no longer animating, then show it on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    // Waits on the view's monitor only if it is still animating; the wait ends on
                    // a notify on that view or on an interrupt, which is flagged again.
                    synchronized (view) {
                        if (view.isAnimating()) {
                            try {
                                view.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }

                        view.post(new Runnable() {

                            @Override
                            public void run() {
                                // Skips the show if the controller was destroyed or rebuilt while
                                // waiting.
                                if (suspendingView != view) {
                                    return;
                                }
                                view.setVisibility(View.VISIBLE);
                                updatePosition();
                            }
                        });
                    }

                }
            }.start();
        } else {
            suspendingView.pause();
            suspendingView.setVisibility(View.VISIBLE);

            updatePosition();
        }
    }

    public void hideLayout() {
        // GONE makes the background size getters return 0.
        if (suspendingView != null)
            suspendingView.setVisibility(View.GONE);
    }

}
