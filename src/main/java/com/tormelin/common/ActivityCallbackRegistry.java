/*
 * Keeps one shared registry that maps each activity's hash code to its own key-to-callback map, so
 * other code can call back into an activity by a string key. register adds or replaces a callback
 * under the activity's map, dispatch runs the callback for a key in every activity's map, and
 * clearActivity drops a whole map. An activity's map stays in the registry until clearActivity is
 * called; dispatch only removes single keys from it.
 */
package com.tormelin.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;

public class ActivityCallbackRegistry {
	/**
	 * 给activity提供反向调用入口
	 */
	private static ActivityCallbackRegistry instance;// 单实例

	public final static String CALLBACK_TAG = "CODE_ON_CALLBACK";

	public interface Callback {
		public Object handle(Bundle data);
	}

	// 按activity存放
	SparseArray<HashMap<String, Callback>> callbacksByActivity = new SparseArray<HashMap<String, Callback>>();

	private ActivityCallbackRegistry() {
	}

	public static synchronized ActivityCallbackRegistry getInstance() {
		if (instance == null) {
			instance = new ActivityCallbackRegistry();
		}
		return instance;
	}

	private HashMap getCallbackMap(Activity activity) {
		// Hash codes are the registry key, so two activities with equal hash codes would share one
		// callback map.
		int hashCode = activity.hashCode();
		HashMap<String, Callback> callbacks = callbacksByActivity.get(hashCode);
		if (callbacks == null) {
			callbacks = new HashMap<String, Callback>();
			callbacksByActivity.put(hashCode, callbacks);
		}
		return callbacks;
	}

	/**
	 * 清除activity注册的所有回调
	 */
	public void clearActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		if (callbacksByActivity != null) {
			int hashCode = activity.hashCode();
			HashMap<String, Callback> callbacks = callbacksByActivity.get(hashCode);
			if (callbacks != null) {
				callbacks.clear();
				callbacksByActivity.remove(hashCode);
			}
		}
	}

	/**
	 * 执行key对应的回调
	 * 
	 * @return 最后一个执行的回调的返回值
	 */
	public Object dispatch(String key, Bundle data) {
		// The loop runs in SparseArray index order, which is ascending hash code.
		int count = callbacksByActivity.size();
		Object ret = null;
		for (int i = 0; i < count; i++) {
			HashMap<String, Callback> map = callbacksByActivity.valueAt(i);
			if (map == null) {
				continue;
			}
			Callback callback = map.get(key);
			if (callback == null) {
				continue;
			}
			if (callback != null) {
				// 返回值为false时保留该回调，否则移除
				ret = callback.handle(data);
				// This starts as true whatever the result is, so a null or non-Boolean return
				// removes the callback after one run. Only a Boolean result decides the outcome.
				boolean valid = ret == null ? true : true;
				if (ret instanceof Boolean) {
					valid = ((Boolean) ret).booleanValue();
				}
				if (valid) {
					map.remove(key);
				}
			}
		}
		// Each matching callback overwrites ret, so only the result from the highest-indexed
		// activity comes back. This is null when no activity has the key.
		return ret;
	}

	/**
	 * 注册反向调用回调
	 */
	public void register(Activity activity, String key, Callback callback) {
		if (activity == null) {
			return;
		}
		if (TextUtils.isEmpty(key)) { return; }
		HashMap<String, Callback> callbacks = getCallbackMap(activity);
		// Registering the same key again for the same activity replaces the earlier callback. A
		// null callback is stored, and dispatch skips it.
		callbacks.put(key, callback);
	}

}
