/*
 * A RefreshGroup without the error page. The constructor detaches the error view that the base
 * class adds, and six error-view methods are overridden to throw UnsupportedOperationException.
 * setErrorMessage2 is not overridden, so it still sets text on the detached view.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class RefreshLayout extends RefreshGroup {

    private void initLayout() {

    }

    private void removeErrorViewInit() {
        removeErrorView();
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
        // This must run after the base constructor, which is where the error view is added; the
        // footer is left in place.
        removeErrorViewInit();
    }

    @Deprecated
    @Override
    public void resetErrorMessage() {
        throw new UnsupportedOperationException(
                "Required method resetErrorMessage was deprecated.");
    }

    @Deprecated
    @Override
    public void showErrorView() {
        throw new UnsupportedOperationException(
                "Required method showErrorView was deprecated.");
    }

    @Deprecated
    @Override
    public void hideErrorView() {
        throw new UnsupportedOperationException(
                "Required method hideErrorView was deprecated.");
    }

    @Deprecated
    @Override
    public boolean isErrorViewShown() {
        throw new UnsupportedOperationException(
                "Required method isErrorViewShow was deprecated.");
    }

    @Deprecated
    @Override
    public void setErrorImage(int resId) {
        throw new UnsupportedOperationException(
                "Required method setErrorImage was deprecated.");
    }

    @Deprecated
    @Override
    public void setErrorMessage(String text) {
        throw new UnsupportedOperationException(
                "Required method setErrorMessage was deprecated.");
    }
}
