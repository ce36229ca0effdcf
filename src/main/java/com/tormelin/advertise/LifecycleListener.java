package com.tormelin.advertise;

/**
 * 生命周期
 */
public interface LifecycleListener {
    /**
     * 暂停页面
     */
    void onPause();

    /**
     * 恢复页面
     */
    void onResume();

    /**
     * 销毁页面
     */
    void onDestroy();
}
