/*
 * Rotates through a list of hot search words fetched from the network, pushing the current word
 * and its index to registered listeners every 10 seconds on the main thread. getInstance creates
 * the single instance and starts the fetch, and a successful fetch stores the words and restarts
 * the timer. Adding a listener notifies all listeners at once and resets the countdown, and
 * removing the last one stops it. The index and words fields are the shared state that currentHint
 * and advanceIndex read, and an empty hint is never delivered.
 */
package com.tormelin.zone.search;

import android.os.Handler;
import android.os.Looper;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 搜索热词刷新管理类
 */
public class HotWordManager {

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static HotWordManager instance;

    /**
     * The first call builds the instance and starts fetchHotWords; later calls return the same
     * object without fetching again.
     */
    public static HotWordManager getInstance() {
        if (instance == null) {
            instance = new HotWordManager();
            instance.fetchHotWords();
        }
        return instance;
    }

    public interface HintListener {
        void onHint(String word, int index);
    }

    /**
     * Position in words of the hint now shown; advanceIndex wraps it back to 0.
     */
    public int index = 0;

    public List<String> words;

    /**
     * A HashSet, so adding the same listener twice registers it once, and the notify order is not
     * defined.
     */
    private Set<HintListener> listeners = new HashSet<>();

    /**
     * Bound to the main looper, so refreshTask and the listener callbacks it triggers run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every 10,000 ms even with no listeners and only advances while listeners
     * exist, so the loop runs until stop removes it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (listeners != null && listeners.size() > 0) {
                advanceIndex();
                notifyListeners();
            }
            handler.postDelayed(refreshTask, 10000);
        }
    };

    // 通知所有监听器
    private void notifyListeners() {
        // An exception from one listener ends this pass for the listeners after it; it is printed
        // and not rethrown.
        try {
            for (HintListener listener : listeners) {
                // While words is not loaded the hint is empty, so no listener is called.
                String current = currentHint();
                if (!StringUtil.isEmpty(current)) {
                    listener.onHint(current, index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通知单个监听器
    private void notifyListener(HintListener listener) {
        String current = currentHint();
        // Calls only the given listener, and only when it is non-null and a hint is available.
        if (listener != null && !StringUtil.isEmpty(current)) {
            listener.onHint(current, index);
        }
    }

    // 重调度刷新定时器（启动 / 重置）
    private void rescheduleRefresh() {
        // Removing the pending run first keeps exactly one refreshTask queued; without it each
        // call would add another posting and the rotation would speed up.
        handler.removeCallbacks(refreshTask);
        // A listener added just now gets the current word at once instead of after 10 seconds.
        notifyListeners();
        handler.postDelayed(refreshTask, 10_000);  // 刷新间隔
    }

    public void addListener(HintListener listener) {
        listeners.add(listener);
        rescheduleRefresh(); // 启动或重置定时器
    }


    public String currentHint() {
        // Returns "" for a null or empty list or an index out of range; for example, with 3 words
        // and index 3 the result is "".
        if (words == null || words.size() == 0 || index < 0 || index >= words.size()) {
            return "";
        }
        return words.get(index);
    }

    public void advanceIndex() {
        // 切换到下一个
        index = index + 1;
        // With 3 words, index 2 becomes 3 and is reset to 0. While words is null the index always
        // returns to 0.
        if (words == null || index < 0 || index >= words.size()) {
            index = 0;
        }
    }

    /**
     * 获取热词
     */
    public void fetchHotWords() {
        // Runs only while no words are loaded, so once a non-empty list is stored, later calls do
        // nothing.
        if (words == null || words.size() == 0) {
            String url = MetaDetailHelper.getUrl(40053, null);
            new NetDataManager(Looper.getMainLooper()).submitPullIfExpired(DataSourceType.ACT, 40053, url,
                    ProtocolData.Response_40053.class, null, null,
                    new DataListener<ProtocolData.Response_40053>() {
                        @Override
                        public void onPulled(int query, ProtocolData.Response_40053 result, DataResult result2) {
                            // Only resultState 10000 is accepted; any other value shows errMsg as
                            // a long toast and leaves words unchanged.
                            if (result.resultState == 10000) {
                                HotWordManager.this.words = result.words;

                                // 通知监听者数据已就绪
                                HotWordManager.this.notifyListeners();

                                // 同步重置定时刷新
                                HotWordManager.this.rescheduleRefresh();
                            } else {
                                ToastHelper.queueLongText(result.errMsg);
                            }
                        }

                        @Override
                        public void onError(int query, int errorCode, DataResult result) {
                            // Only the code is logged and words stays null, so a later
                            // fetchHotWords call will request again.
                            Logger.d("errorCode" + errorCode);
                        }

                        @Override
                        public void onException(int query, int count, DataResult result, Throwable e) {
                            DataListenerHelper.notifyException(this, query, count, result, e);
                        }
                    },
                    true
            );
        }
    }

    public void removeListener(HintListener listener) {
        listeners.remove(listener);
        // Removing the last listener stops the timer.
        if (listeners.size() == 0) {
            stop();
        }
    }

    public void stop() {
        // Clears the listeners too; words and index are kept.
        handler.removeCallbacks(refreshTask);
        listeners.clear();
    }
}
