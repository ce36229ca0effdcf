/*
 * Lets a view report whether it can scroll further in a given direction.
 */
package com.tormelin.common.view;

/**
 * 用作可滚动View的接口
 */
public interface Scrollable {
    boolean canScrollVertically(int direction);
    boolean canScrollHorizontally(int direction);
}
