package com.tormelin.bookread.text.textpanel;

/**
 * A laid-out page as its paragraphs see it: they ask it to draw again, to be recycled or to lay
 * itself out again.
 */
public interface PageLoadingView {

	void onRedraw(boolean whole);

	void onRecycle();

	void requestLayout();
}
