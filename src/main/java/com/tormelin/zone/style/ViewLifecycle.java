/*
 * No call order is enforced here; BaseViewLifecycle supplies empty defaults for these callbacks.
 */
package com.tormelin.zone.style;

/**
 * 控件声明周期事件管控。
 */
public interface ViewLifecycle {
    void create();

    void resume();

    void pause();

    void refresh();

    void destroy();
}
