/*
 * Works out the status bar height in pixels for an activity and keeps it both in a static field
 * and under the key "StatusBarHeight" in the default key-value store. getStatusBarHeight tries
 * these sources in order: the saved value, the top of the window's visible display frame, an
 * internal dimension resource found by reflection, and a fixed table keyed by screen density.
 * requestStatusBarHeight must run on the main thread. It answers at once when a height is already
 * known; otherwise it defers getStatusBarHeight by 100 ms through a Handler and then calls the
 * callback. Only a visible-frame result is written to the store.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.settings.KvStore;
import com.tormelin.settings.MmkvHelper;

import java.util.Objects;

public class StatusBarHelper2
{
    /**
     * Zero or less means no height is known yet. It is filled by getStatusBarHeight and
     * requestStatusBarHeight and read back by getCachedStatusBarHeight.
     */
    private static int cachedStatusBarHeight;
    
    private static final int HEIGHT_DEFAULT = 50;
    
    private static final int HEIGHT_HIGH_DPI = 38;
    
    private static final int HEIGHT_MEDIUM_DPI = 25;
    
    private static final int HEIGHT_LOW_DPI = 19;
    
    public final static int MAX_DENSITY_DPI = 320;
    
    private static final int MSG_LOAD_HEIGHT = 0x1004;
    
    private static final int LOAD_DELAY_MS = 100;
    
    public interface StatusBarHeightCallback
    {
        void onHeightReady(final int height);
    }
    
    public static int computeStatusBarHeight(Activity activity)
    {
        // Fills the metrics from the default display; only densityDpi is used below.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        
        int statusBarHeight;
        
        // The exact densities 120, 160, 240 and 320 map to 19, 25, 38 and 50. Any other value
        // falls into ranges: below 120 gives 19, 121 to 319 gives 25, and above 320 gives 50. For
        // example, 213 dpi gives 25 and 480 dpi gives 50.
        switch (displayMetrics.densityDpi)
        {
            case 120:
                statusBarHeight = HEIGHT_LOW_DPI; //height: 19
                break;
            case 160:
                statusBarHeight = HEIGHT_MEDIUM_DPI; //height: 25
                break;
            case 240:
                statusBarHeight = HEIGHT_HIGH_DPI; //height: 38
                break;
            case MAX_DENSITY_DPI:
                statusBarHeight = HEIGHT_DEFAULT; //height: 50
                break;
            default:
                if (displayMetrics.densityDpi < 120)
                    statusBarHeight = HEIGHT_LOW_DPI; //height: 19
                else if (displayMetrics.densityDpi <= 320)
                    statusBarHeight = HEIGHT_MEDIUM_DPI; //height: 25
                else
                    statusBarHeight = HEIGHT_DEFAULT; //height: 50
                Logger.d("displayMetrics.densityDpi: " + displayMetrics.densityDpi + " statusBarHeight: " + statusBarHeight);
                break;
            
        }
        return statusBarHeight;
    }
    
    public static int getCachedStatusBarHeight()
    {
        return cachedStatusBarHeight;
    }
    
    /**
     * Reads the int field status_bar_height from the internal dimen class by reflection, then
     * resolves that id against the activity's resources. Any exception is logged and 0 is
     * returned, which getStatusBarHeight treats as no result.
     */
    private static int readStatusBarHeightFromResources(Activity activity)
    {
        int statusBarHeight = 0;
        int id = 0;
        
        try
        {
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            id = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
            
            statusBarHeight = activity.getResources().getDimensionPixelSize(id);
        }
        catch (Exception e)
        {
            Logger.printException(e);
        }
        
        return statusBarHeight;
    }
    
    /**
     * The top of the visible display frame is the space the status bar takes above the window. A
     * null activity gives 0.
     */
    private static int getVisibleTopInset(Activity activity)
    {
        if (activity != null)
        {
            Rect outRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            return outRect.top;
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * The activity argument is not used. Returns 0 when no height has been saved.
     */
    public static int getSavedStatusBarHeight(Activity activity){
        KvStore kvStore = MmkvHelper.getDefault();
        return kvStore.getInt("StatusBarHeight", 0);
    }
    
    public static int getStatusBarHeight(Activity activity)
    {
        // Lookups run only while nothing is cached. With a null activity and an empty cache, the
        // cached value (0 or less) is returned unchanged.
        if (cachedStatusBarHeight <= 0 && activity != null)
        {
            KvStore kvStore = MmkvHelper.getDefault();
            cachedStatusBarHeight = kvStore.getInt("StatusBarHeight", 0);
            if (cachedStatusBarHeight > 0){
                return cachedStatusBarHeight;
            }
            
            // 判断方法1
            cachedStatusBarHeight = getVisibleTopInset(activity);
            // A zero inset sends the lookup on to the fallbacks. Their results are returned but
            // not stored, so the cache stays at 0 or less and the next call tries again.
            if (cachedStatusBarHeight <= 0)
            {
                // 判断方法2
                int tempHeight = readStatusBarHeightFromResources(activity);
                if (tempHeight > 0) return tempHeight;
                return computeStatusBarHeight(activity);
            }
            else
            {
                // Saving only positive visible-frame values keeps fallback estimates out of the
                // store.
                kvStore.putInt("StatusBarHeight", cachedStatusBarHeight);
            }
        }
        return cachedStatusBarHeight;
    }
    
    /**
     * 请求获取状态栏高度，只在主线程中运行<br>
     * 若不在主线程中调用，则抛出异常
     *
     * @param activity
     * @param callback 回调函数，可为null
     */
    public static void requestStatusBarHeight(Activity activity, final StatusBarHeightCallback callback)
    {
        // Throws NullPointerException for a null activity and RuntimeException off the main
        // thread, before any state is read.
        Objects.requireNonNull(activity, "activity is null.");
        if (!AppUtils.isMainThread())
            throw new RuntimeException("the function runned a thread.");
        
        // In the cached and saved paths the callback runs synchronously, before this method
        // returns. In the deferred path it runs from the message queue about 100 ms later.
        if (cachedStatusBarHeight <= 0)
        {
            cachedStatusBarHeight = getSavedStatusBarHeight(activity);
            if (cachedStatusBarHeight <= 0){
                // A Handler built with no Looper argument binds to the calling thread's looper,
                // which here is the main thread's.
                new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        if (msg.what == MSG_LOAD_HEIGHT)
                        {
                            // Assigning the result here also caches a resource or density
                            // fallback, which getStatusBarHeight itself leaves uncached.
                            cachedStatusBarHeight = getStatusBarHeight(activity);
                            if (callback != null)
                                callback.onHeightReady(cachedStatusBarHeight);
                        }
                        else
                            super.handleMessage(msg);
                    }
                }.sendEmptyMessageDelayed(MSG_LOAD_HEIGHT, LOAD_DELAY_MS);
            }else {
                if (callback != null)
                    callback.onHeightReady(cachedStatusBarHeight);
            }
        }
        else
        {
            if (callback != null)
                callback.onHeightReady(cachedStatusBarHeight);
        }
    }
    
}
