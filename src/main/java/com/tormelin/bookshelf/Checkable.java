/*
 * Lets a shelf element report whether it is currently checked.
 */
package com.tormelin.bookshelf;

public interface Checkable {
	public boolean isChecked();
}
