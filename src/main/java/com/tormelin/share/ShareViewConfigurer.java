/*
 * Declares how the share api fills a container with platform entries and reports taps through
 * PlatformSelectListener. Callers in this package pass either a parsed type list or null.
 */
package com.tormelin.share;

import android.view.ViewGroup;

import com.tormelin.Marker;

/**
 * 分享到配置入口。
 */
public interface ShareViewConfigurer extends Marker {
    /**
     * 配置分享入口。
     *
     * @param container
     *           视图容器
     * @param shareTypes
     *           分享入口类型
     * @param clickListener
     *           点击入口的回调
     */
    void configSharedView(ViewGroup container, int[] shareTypes, PlatformSelectListener clickListener);

    /**
     * Same as the first overload, plus shareFlags; ShareDownUpActivity passes its static flags
     * here.
     */
    void configSharedView(
            ViewGroup container, int[] shareTypes, PlatformSelectListener clickListener, int shareFlags
    );

    /** 制定授权入口 */
    void configAuthView(ViewGroup container, PlatformSelectListener clickListener);
}
