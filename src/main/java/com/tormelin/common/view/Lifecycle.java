/*
 * Contract for objects that can be paused, resumed and destroyed.
 */
package com.tormelin.common.view;

public interface Lifecycle {
	public void pause();

	public void resume();

	public void destroy();
}
