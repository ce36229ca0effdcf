/*
 * Base AppCompat activity that applies the app's locale and, unless a subclass opts out,
 * dynamically loaded resources, and adds a waiting dialog, a swipe-to-exit gesture, input
 * blocking, permission requests, track-position passing and status-bar styling after resume. Every
 * showWaiting variant goes through postWaiting, which keeps one pending task in waitingRunnable,
 * so a newer show replaces an older one still waiting and hideWaiting cancels it. showWaitingAll
 * sets hasStartAllWaiting, which makes every other show and hide return early until hideWaitingAll
 * or doBackPressEvent clears it. onCreate must run before touch events arrive, since
 * dispatchTouchEvent uses the swipe detector it creates.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.PermissionCallback;
import com.tormelin.PermissionHelper;
import com.tormelin.PermissionRequester;
import com.tormelin.PushAgentHolder;
import com.tormelin.StatusBarAware;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.frame.R;
import com.tormelin.resource.dynamic.DynamicResource;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.ui.util.ExitPromptHelper;
import com.tormelin.ui.util.SwipeBackGestureDetector;
import com.tormelin.ui.util.WaitingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements StatusBarAware, PermissionRequester {
    private static final boolean DEVELOPER_MODE = false;

    /**
     * Keys listed here are copied from this activity's launch extras into each activity it or an
     * AbsActivityGroup starts; the list starts empty and is shared by every instance.
     */
    public final static List<String> PUBLIC_PARAMS = new ArrayList<String>();

    /**
     * Boolean launch extra read by isHideNavigationBar.
     */
    public static final String PARAM_HIDE_NAVIGATION_BAR = "PARAM_HIDE_NAVIGATION_BAR";

    private Resources wrapResource;
    private WaitingDialog waiting;// 请求数据的进度对话框
    /**
     * Holds only a task posted with a delay; on platforms that run tasks at once it stays null.
     */
    private Runnable waitingRunnable;

    /**
     * 在 Android 9.0 及以上延迟 800ms 执行，否则立即执行
     */
    private void postWaiting(Runnable task) {
        if (task == null)
            return;

        // Cancelling first means only the newest task survives. Example: showWaiting at 0 ms and
        // showWaitingMsg at 300 ms on API 28+ leave only the message dialog, shown at 1100 ms.
        removeWaitingRunnable();

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getDecorView().postDelayed(waitingRunnable = task, 800L);
            } else {
                task.run();
            }
        } catch (Throwable t) {
            // If posting fails, for instance without a window, the task runs immediately instead
            // of being lost.
            task.run();
        }
    }

    private void removeWaitingRunnable() {
        try {
            if (waitingRunnable != null) {
                getWindow().getDecorView().removeCallbacks(waitingRunnable);
                waitingRunnable = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overrideConfiguration.setLocale(LocaleHelper.getLocale(this));
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LocaleHelper.wrapContext(newBase);

        // useDynamicResource is called here, before onCreate, so an override must not rely on
        // anything set in onCreate or later.
        if (useDynamicResource()) {
            Context wrappedContext = DynamicResource.wrapContext(newBase);

            newBase = wrappedContext != null ? wrappedContext : newBase;
        }
        super.attachBaseContext(newBase);
    }

    private WindowDimmer activityAlphaController;

    private TrackPositionHelper trackPositionHelper;

    private SwipeBackGestureDetector flingExitDetector;

    /**
     * The detector calls this on a swipe; the returned flag tells it whether the gesture was
     * consumed.
     */
    private SwipeBackGestureDetector.SwipeBackListener callBack = new SwipeBackGestureDetector.SwipeBackListener() {
        @Override
        public boolean onSwipeBack() {
            return onFlingExitExcute();
        }
    };

    /**
     * Set in onPause and cleared in onResume; only showWaiting(int) checks it.
     */
    boolean isPause;

    /**
     * 是否已经开始了遮盖显示
     */
    private boolean hasStartAllWaiting = false;
    /**
     * 更新过程中，是否不可操作，用于控制按键
     */
    protected boolean isInteruptOperation = false;

    public WaitingDialog getWaiting() {
        if (null == waiting)
            waiting = new WaitingDialog(this);

        return waiting;
    }

    private boolean isFilingExitEnable = true;

    public void disableFlingExit() {
        isFilingExitEnable = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While set, every key event is reported consumed and never reaches the views; hideWaiting
        // clears it only when it actually dismisses a visible dialog.
        if (isInteruptOperation) {
            return isInteruptOperation;
        }
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable et) {
            // A failure inside normal dispatch is logged and the event reported unhandled.
            Logger.d(et);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isInteruptOperation) {
            return isInteruptOperation;
        }
        // The swipe detector sees each touch first; when it claims one, no view receives that
        // event.
        if (isFilingExitEnable && flingExitDetector.onTouchEvent(event))
            return true;

        try {
            return super.dispatchTouchEvent(event);
        } catch (Throwable et) {
            Logger.d(et);
        }

        return false;
    }

    /**
     * 处理返回键按下事件
     */
    public void doBackPressEvent() {
        // Only ends full-screen waiting; in any other state this does nothing.
        if (hasStartAllWaiting) {//拦截全屏显示 处理事件
            hideWaitingAll();
        }
    }

    protected void enterAnimation() {
        // hold keeps this activity still while the new one slides in from the right; exitAnimation
        // slides it out to the right over the previous page.
        this.overridePendingTransition(R.anim.in_from_right, R.anim.hold);
    }

    public void executeNdAction(final String url) {
        ActivityHandlerHolder.getListener().handle(BaseActivity.this, url);
    }

    protected void exitAnimation() {
        this.overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    /**
     * Zero or negative finishes now; otherwise finish is posted on the decor view, and if
     * postExecute finds no window the activity is not finished.
     */
    public void finish(int duration) {
        if (duration <= 0) {
            finish();
            return;
        }

        postExecute(new Runnable() {

            @Override
            public void run() {
                try {
                    finish();
                } catch (Throwable ex) {
                }
            }
        }, duration);
    }

    public boolean onFlingExitExcute() {
        //禁止快速滑动退出
        if (!isNeedExcuteFlingExit())
            return false;

        // When finishSpecify returns true the subclass has done its own closing, yet true is still
        // returned so the gesture counts as handled.
        if (!finishSpecify()) {
            // prepareFinish runs in both branches; only the wait before finish differs, 150 ms or
            // none.
            if (ExitPromptHelper.shouldDelayFinish(this, 16)) {
                ExitPromptHelper.prepareFinish(BaseActivity.this);
                finish(150);
            } else {
                ExitPromptHelper.prepareFinish(BaseActivity.this);
                finish();
            }
        }

        return true;
    }

    /**
     * 最后一个finish的是否可以指定finish
     */
    protected boolean finishSpecify() {
        return false;
    }

    /**
     * 是否需要快速滑动退出
     */
    public boolean isNeedExcuteFlingExit() {
        return true;
    }

    /**
     * 是否使用动态资源
     */
    protected boolean useDynamicResource() {
        return true;
    }

    /**
     * currentTrackPath未打点时的默认值 需要特殊处理的子类可override
     */
    protected long getDefaultTrackPosition() {
        return 0;
    }

    @Override
    public Resources getResources() {
        // With dynamic resources off, each call goes straight to the platform and the cache is
        // never filled.
        if (!useDynamicResource()) {
            return super.getResources();
        }

        // The first resolved Resources is cached; a null from DynamicResource falls back to the
        // platform resources, which are then cached.
        if (wrapResource == null) {
            wrapResource = DynamicResource.resolveResources(getBaseContext());

            if (wrapResource == null)
                wrapResource = super.getResources();
        }

        return wrapResource;
    }

    public void hideWaiting() {
        // Full-screen waiting ignores this, so it ends only through hideWaitingAll or
        // doBackPressEvent.
        if (hasStartAllWaiting) {
            return;
        }

        // Cancelling here also stops a show still inside its 800 ms delay, even though no dialog
        // is visible yet.
        removeWaitingRunnable();
        if (getWaiting().isShowing()) {
            getWaiting().dismiss();
            isInteruptOperation = false;
        }
    }

    public void hideWaitingAll() {
        // The flag is cleared first, otherwise hideWaiting would return without hiding.
        hasStartAllWaiting = false;
        this.hideWaiting();
    }

    /**
     * 隐藏底部的导航栏
     */
    protected boolean isHideNavigationBar() {
        return getIntent().getBooleanExtra(PARAM_HIDE_NAVIGATION_BAR, false);
    }

    public boolean isWaiting() {
        return getWaiting().isShowing();
    }

    /**
     * Public entry that lets AbsActivityGroup pass a result into this activity's protected
     * onActivityResult.
     */
    public void onActivityResultStub(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // Any throwable from the default back handling is printed instead of crashing the app.
            super.onBackPressed();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackPositionHelper = new TrackPositionHelper(this);

        activityAlphaController = new WindowDimmer(this);
        PushAgentHolder.getPushAgent().onAppStart(this);

        flingExitDetector = new SwipeBackGestureDetector(this, callBack);

        if (isUseTranslucentStatus()) {
            SmartBarUtils.setTranslucentStatus(this, true);
        }

        if (SmartBarUtils.hasSmartBar()) {
            SmartBarUtils.hideActionBarByActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending show stops a delayed task from showing the dialog on a destroyed
        // activity; getWaiting creates the dialog here if it never existed.
        removeWaitingRunnable();

        getWaiting().cancelPendingDismiss();

        ActivityCallbackRegistry.getInstance().clearActivity(this);

        AdvertiseRequester.onActivityDestroyed(this);

        super.onDestroy();
    }

    /**
     * With no action bar AppCompat shows its options panel only for the MENU key, which phones lack:
     * the panel is opened as that key would open it.
     */
    @Override
    public void openOptionsMenu() {
        getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Inside a hosting activity the child returns false for BACK without calling super, so it
        // neither consumes the key nor starts the default back tracking.
        if (getParent() != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so a show requested during pausing is already skipped.
        isPause = true;

        super.onPause();

        try {
            DrawablePulloverHolder.getPuller().pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results arrive here only for requests made by this activity's own helper; when a parent
        // handled the request, the parent's onRequestPermissionsResult receives them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requester != null) {
            requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        isPause = false;
        // resetPosition runs on every resume, so a position from before this page left the
        // foreground is handed to the helper's reset before any new start reads it.
        if (trackPositionHelper != null)
            trackPositionHelper.resetPosition();

        super.onResume();
        try {
            DrawablePulloverHolder.getPuller().resume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置状态栏字色
        if (shouldUpdateBarStatueAfterResume() || this instanceof AlphaCallback) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity context = BaseActivity.this;
                    // The walk up getParent reaches the outermost activity, so inside an
                    // ActivityGroup the host's status bar is the one styled.
                    while (context.getParent() != null) {
                        context = context.getParent();
                    }
                    try {
                        if (isUseDarkStatueBarForDefault()) {
                            SmartBarUtils.setStatusBarDarkMode(context);
                        } else {
                            SmartBarUtils.setStatusBarLightMode(context);
                        }
                    } catch (Throwable tx) {
                        tx.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    protected boolean shouldUpdateBarStatueAfterResume() {
        return true;
    }

    protected void postExecute(Runnable runnable, int delay) {
        // Without a window or decor view the runnable is dropped silently.
        if (getWindow() == null || getWindow().getDecorView() == null)
            return;

        getWindow().getDecorView().postDelayed(runnable, delay);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On failure null is returned, the same value as a successful call with no sticky
        // broadcast, so callers cannot tell the two apart.
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return null;
    }

    /**
     * 界面半透明化
     */
    protected boolean isUseTranslucentStatus() {
        return true;
    }

    /**
     * 状态栏默认是否使用深色模式
     */
    protected boolean isUseDarkStatueBarForDefault() {
        return true;
    }

    /**
     * 提交currentTrackPath方法
     */
    public void reportTrackPositionAbsolute(int currentTrackpath) {
        // Before onCreate has built the helper, these track-position calls do nothing.
        if (trackPositionHelper == null)
            return;

        trackPositionHelper.submitPosition(currentTrackpath);
    }

    /**
     * 提交currentTrackPath方法
     */
    public void reportTrackPositionRelative(int currentTrackpath) {
        if (trackPositionHelper == null)
            return;

        trackPositionHelper.submitPositionOffset(currentTrackpath);
    }

    public void reloadData() {

    }

    PermissionHelper requester;

    @Override
    public void requestPermission(String[] permissions, PermissionCallback callback) {
        // A parent PermissionRequester, such as AbsActivityGroup, runs the request with its own
        // helper and receives the results; the local variable shadows the field.
        if (getParent() != null && getParent() instanceof PermissionRequester) {
            PermissionRequester requester = (PermissionRequester) getParent();
            requester.requestPermission(permissions, callback);
            return;
        }

        if (requester == null) {
            requester = new PermissionHelper(this);
        }
        requester.requestPermission(permissions, callback);
    }

    /**
     * 更新运行在UI线程，且延迟运行
     */
    public void runOnUiThread(Runnable runnable, int delay) {
        if (runnable == null)
            return;

        // Delay zero or less on the main thread runs synchronously; from another thread it is
        // queued with Activity.runOnUiThread; a positive delay goes through postExecute, which
        // also works from a background thread.
        if (delay <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (delay <= 0) {
            runOnUiThread(runnable);
        } else {
            postExecute(runnable, delay);
        }
    }

    /**
     * 设置currentTrackPath方法
     */
    public void saveTempTrackPath(long position) {
        if (trackPositionHelper == null)
            return;

        trackPositionHelper.setPosition(position);
    }

    @Override
    public void setAlpha(int currentAlpha) {
        if (this.activityAlphaController != null)
            this.activityAlphaController.setAlpha(currentAlpha);
    }

    public void setResultStub(int resultCode) {
        // The result is set on this activity and on any parent, so the host's caller sees the same
        // result.
        setResultStub(resultCode, null);
    }

    public void showErrorMessage(int errorCode) {
        ToastHelper.queueShortText("errorCode:" + errorCode);
    }

    public void showWaiting(final int color) {
        if (hasStartAllWaiting) {//拦截全屏显示
            return;
        }

        if (isPause)
            return;

        // The isShowing check runs when the task runs, after the delay, so a dialog shown
        // meanwhile is not shown twice.
        postWaiting(new Runnable() {
            @Override
            public void run() {
                if (!getWaiting().isShowing())
                    getWaiting().showDefault(color);
            }
        });
    }

    public void showWaitingAll() {
        // showWaiting(0) must come before the flag, since it returns early once the flag is set;
        // if the activity is paused, the flag is still set although no dialog was posted.
        this.showWaiting(0);
        hasStartAllWaiting = true;
    }

    public void showWaiting(Runnable task) {
        if (hasStartAllWaiting) {//拦截全屏显示
            return;
        }

        final Runnable runnable = task;

        // The task runs only inside this posted runnable, so on API 28+ it waits 800 ms and never
        // runs if a later show or a hideWaiting cancels it first.
        postWaiting(new Runnable() {
            @Override
            public void run() {
                getWaiting().runWithWaiting(runnable);
            }
        });
    }

    public void showWaitingMsg(@StringRes final int msgId) {
        if (hasStartAllWaiting) {//拦截全屏显示
            return;
        }

        postWaiting(new Runnable() {
            @Override
            public void run() {
                if (!getWaiting().isShowing())
                    getWaiting().showWithText(0, msgId);
            }
        });
    }

    public void showWaiting(final boolean touchable, final int color) {
        if (hasStartAllWaiting) {//拦截全屏显示
            return;
        }

        postWaiting(new Runnable() {
            @Override
            public void run() {
                if (!getWaiting().isShowing())
                    getWaiting().setTouchable(touchable).showDefault(color);
            }
        });
    }

    public void showWaiting(final boolean touchable, final boolean isFullScreen, final int color) {
        if (hasStartAllWaiting) {//拦截全屏显示
            return;
        }

        postWaiting(new Runnable() {
            @Override
            public void run() {
                if (!getWaiting().isShowing())
                    getWaiting().setTouchable(touchable).setFullScreen(isFullScreen).showDefault(color);
            }
        });
    }

    public void showWaiting(final boolean touchable, final int color, final boolean isInteruptOperation) {
        if (hasStartAllWaiting) {//拦截全屏显示
            return;
        }

        postWaiting(new Runnable() {
            @Override
            public void run() {
                // The flag is assigned when the task runs, before the isShowing check, so it takes
                // effect even if a dialog is already visible.
                BaseActivity.this.isInteruptOperation = isInteruptOperation;

                if (!getWaiting().isShowing())
                    getWaiting().setTouchable(touchable).showDefault(color);
            }
        });
    }

    public void showWaiting(@StringRes final int msgId, final boolean touchable) {
        if (hasStartAllWaiting) {//拦截全屏显示
            return;
        }

        postWaiting(new Runnable() {
            @Override
            public void run() {
                // With no isShowing check, touchability and text are applied even to a dialog
                // already on screen.
                getWaiting().setTouchable(touchable).showWithText(0, msgId);
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Plain startActivity calls reach this method too, through the framework's
        // startActivity(Intent, Bundle), so every start gets these extras.
        Bundle startParams = getIntent().getExtras();
        if (startParams != null) {
            for (String key : PUBLIC_PARAMS) {
                if (intent.hasExtra(key)) continue;

                // For track_position the helper's positive position beats the value inherited from
                // the launch extras. Example: inherited 7 and helper 12 gives 12; helper 0 falls
                // through and copies 7.
                if (key.equals("track_position"))//提交了trackpath，下个页面传递参数
                {
                    long trackPosition = trackPositionHelper != null ? trackPositionHelper.getPosition() : 0;
                    if (trackPosition > 0L) {
                        intent.putExtra(key, trackPosition);
                        continue;
                    }
                }

                if (!startParams.containsKey(key)) continue;

                Object value1 = startParams.get(key);
                // Only Serializable or Parcelable values are copied, so other extras are left off
                // the new intent.
                if (value1 instanceof Serializable) {
                    intent.putExtra(key, (Serializable) value1);
                } else if (value1 instanceof Parcelable) {
                    intent.putExtra(key, (Parcelable) value1);
                }
            }
        }

        // A track_position already set on the intent or copied above is kept; otherwise the
        // helper's position is used, then the subclass default, and nothing is added if both are 0
        // or less.
        long trackPosition = intent.getLongExtra("track_position", 0L);
        if (trackPosition == 0)
        {
            trackPosition = (trackPositionHelper != null ? trackPositionHelper.getPosition() : 0L);
            if (trackPosition > 0L) {
                intent.putExtra("track_position", trackPosition);
            } else {
                trackPosition = getDefaultTrackPosition();
                //提交的是默认的trackPath
                if (trackPosition > 0L)
                    intent.putExtra("track_position", trackPosition);
            }
        }

        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException in
            // the platform; here that and any other throwable are only printed.
            super.unregisterReceiver(receiver);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void setResultStub(int resultCode, Intent data) {
        this.setResult(resultCode, data);

        if (getParent() != null)
            getParent().setResult(resultCode, data);

    }
}
