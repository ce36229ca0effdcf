/*
 * Callback pair that receives lists of strings and then a finish signal.
 */
package com.tormelin.bookread.text;

import java.util.ArrayList;

public interface StringListListener {
	public void onResult(ArrayList<String> paramArrayList);

	public void onFinish();
}
