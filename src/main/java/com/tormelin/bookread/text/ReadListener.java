/*
 * Callback pair: a batch of results of any element type, then a finish signal.
 */
package com.tormelin.bookread.text;

import java.util.ArrayList;

public interface ReadListener {
	public abstract void onResult(ArrayList<?> paramArrayList);

	public abstract void onFinish();
}
