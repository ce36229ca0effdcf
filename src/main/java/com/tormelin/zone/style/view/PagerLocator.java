/*
 * Finds the ViewPager under a touch point inside a container. create maps a type constant to a
 * finder class and builds it by reflection; it returns null for an unknown type or when
 * construction throws. The book-store finder unwraps a BookStoreLayout to its style list view and
 * moves the event point into that list's coordinates. The shared search then walks the list's
 * visible children and returns the first child hit that is a pager or wraps one.
 */
package com.tormelin.zone.style.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import changdu.android.support.v4.view.ViewPager;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.zone.BookStoreLayout;

/**
 * 根据坐标点查找第一个匹配的PagerView
 */
public class PagerLocator {
    public static final int TYPE_BOOK_STORE = 1;

    public static PagerFinder create(int type) {
        Class<? extends PagerFinder> clazz = null;
        switch (type) {
            case TYPE_BOOK_STORE:
                clazz = BookStorePagerFinder.class;
                break;
            default:
                break;
        }

        PagerFinder finder = null;
        if (clazz != null) {
            try {
                // Any failure here is only logged, and the method returns null.
                finder = clazz.newInstance();
            } catch (Exception e) {
                Logger.d(e);
            }
        }

        return finder;
    }

    static abstract class BasePagerFinder implements PagerFinder {

        /**
         * One rectangle is reused by every lookup, so each call overwrites it.
         */
        private Rect hitRect;

        public BasePagerFinder() {
            initRect();
        }

        private void initRect() {
            hitRect = new Rect();
        }

        /**
         * 查找坐标点所在的ViewPager
         */
        protected final ViewPager findPagerAt(StyleListView container, float x, float y) {
            if (container != null) {
                // Child hit rectangles are in the container's scrolled content space, so its
                // scroll is added: y 100 with scrollY 400 tests children at 500.
                x = x + container.getScrollX();
                y = y + container.getScrollY();

                Rect rect = hitRect;
                View childView = null;
                // Goes from last to first, so when children overlap, the one drawn on top is found
                // first.
                for (int i = container.getChildCount() - 1; i >= 0; i--) {
                    childView = container.getChildAt(i);
                    if (childView == null || childView.getVisibility() != View.VISIBLE) {
                        continue;
                    }

                    childView.getHitRect(rect);
                    if (!rect.contains((int) x, (int) y)) {
                        continue;
                    }

                    if (childView instanceof ViewPager) {
                        return (ViewPager) childView;
                    }

                    // A hit child that is neither kind does not end the search; earlier children
                    // are still tried.
                    if (childView instanceof PagerLayout) {
                        return ((PagerLayout) childView).getPagerView();
                    }
                }
            }

            return null;
        }
    }

    static class BookStorePagerFinder extends BasePagerFinder {

        @Override
        public ViewPager find(ViewGroup container, MotionEvent e) {
            if (container == null || !(container instanceof BookStoreLayout) || e == null)
                return null;

            StyleLayout styleLayout = ((BookStoreLayout) container).getStyleLayout();
            if (styleLayout == null) {
                return null;
            }

            StyleListView styleListView = styleLayout.getStyleListView();
            // Subtracting the style layout's offset and then the list's offset moves the point
            // into the list's frame: x 50, layout left 10, list left 5 gives 35.
            return findPagerAt(styleListView, e.getX() - styleLayout.getLeft() - styleListView.getLeft(), e.getY() - styleLayout.getTop() - styleListView.getTop());
        }
    }

    interface PagerFinder {
        public ViewPager find(ViewGroup container, MotionEvent e);
    }
}
