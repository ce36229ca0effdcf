/*
 * Contract taking a touch point and action code, returning a boolean.
 */
package com.tormelin.bookread.text.readfile;

public interface TouchHandler {
	 boolean onTouch(float x, float y, int action);
}
