/*
 * Contract for a page backed by JSON: it builds request parameters, resets its state, handles
 * results, and decides whether to intercept.
 */
package com.tormelin.widgets;

import java.util.HashMap;

import org.json.JSONObject;

public interface JsonPageCallback {
	public HashMap buildParamMap(String resoureKey, JSONObject json);
	
	public void onReset();
	
	public void handleJsonResult(JSONObject json, String resultCode);

	boolean shouldIntercept(boolean showTip);
}
