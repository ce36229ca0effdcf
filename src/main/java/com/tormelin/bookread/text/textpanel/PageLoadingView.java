package com.tormelin.bookread.text.textpanel;

/**
 * Lets a caller toggle loading visibility and request a new layout.
 */
public interface PageLoadingView {

	void setLoadingVisible(boolean visible);

	void requestLayout();
}
