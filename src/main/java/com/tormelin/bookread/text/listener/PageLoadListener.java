/*
 * Declares one callback for being told that page loading has finished.
 */
package com.tormelin.bookread.text.listener;

public interface PageLoadListener {
	public void onLoadComplete();
}
