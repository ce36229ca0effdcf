/*
 * Base for asynchronous result handlers: subclasses implement onSuccess, may override the empty
 * onError, and can carry a numeric tag and keyed extras.
 */
package com.tormelin.changdulib.parser.ndb;

import java.util.HashMap;
import java.util.Map;

public abstract class Callback<T> {

	private Map<String, Object> extras;
	
	private long tag;
	
	public void onError() {
		
	}
	
	public abstract void onSuccess(T t);
	
	/**
	 * The map is created on the first put, so getExtra returns null before that.
	 */
	public Callback<T> putExtra(String key, Object extra) {
		if (extras == null) {
			extras = new HashMap<String, Object>();
		}
		extras.put(key, extra);
		return this;
	}
	
	public Object getExtra(String key) {
		if (extras == null) {
			return null;
		}
		return extras.get(key);
	}

	public long getTag() {
		return tag;
	}

	public void setTag(long tag) {
		this.tag = tag;
	}
}
