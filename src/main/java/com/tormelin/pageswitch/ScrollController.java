/*
 * Lets a pager ask whether a previous or next page exists and report scroll progress.
 */
package com.tormelin.pageswitch;

public interface ScrollController {

    int DIRECTION_PREV = 1;

    int DIRECTION_NEXT = 2;

    void onScrollStart(int direction);

    void onScrollStop();

    boolean canScrollTo(int direction);

    void onScrollUpdate(int offsetY);

    void onScrollEnd(int direction);
}
