package com.tormelin.advertise;

/**
 * 老版本广告监听器
 */
@Deprecated
public interface AdLegacyCallback {
    /**
     * 当前广告百分比
     *
     * @param percentage 百分比进度
     */
    void onPercent(int percentage);

    /**
     * 广告消失
     */
    void onDismiss();

    /**
     * 停止广告
     */
    void onCancel();

    /**
     * 广告展示
     */
    void onShow();

    /**
     * 延迟广告
     *
     * @param time 时间
     */
    void onDelay(long time);
}
