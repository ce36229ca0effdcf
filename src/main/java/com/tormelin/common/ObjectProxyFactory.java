/*
 * Wraps an object in a dynamic proxy that forwards each interface call only when a level check
 * passes, and can log an analytics event after each forwarded call. createProxy builds the proxy
 * from the interfaces that the raw object's class declares directly. A ProxyInvocationHandler
 * holds the target, its hash code, the level and the stat settings, and makes the decision on
 * every call.
 */
package com.tormelin.common;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.Analytics;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 *  
 * @Description 将object包裹起来，判断是否有权限访问其方法
 */
public class ObjectProxyFactory<O> {

	@SuppressWarnings("unchecked")
	public O createProxy(Context context, O raw, int level, String statKey, String statValue) {
		O proxy = null;
		try {
			// A null raw object, or any failure while building the proxy, yields null; failures
			// are only logged.
			if (raw != null) {
				proxy = (O) Proxy.newProxyInstance(raw.getClass()
						.getClassLoader(), raw.getClass().getInterfaces(), new ProxyInvocationHandler(context, raw, level, statKey, statValue));
			}
		} catch (Throwable ex) {
			Logger.d(ex);
		}
		return proxy;
	}

	public O createProxy(Context context, O raw, String statKey, String statValue) {
		return createProxy(context, raw, DEFAULT_LEVEL, statKey, statValue);
	}

	public O createProxy(O raw) {
		return createProxy(null, raw, DEFAULT_LEVEL, null, null);
	}

	public O createProxy(O raw, int level) {
		return createProxy(null, raw, level, null, null);
	}

	/**
	 * Level used by the overloads that take none.
	 */
	private static final int DEFAULT_LEVEL = 1000;

	private class ProxyInvocationHandler implements InvocationHandler {

		private Object target;
		private int level;
		/**
		 * Captured once at construction, so every check uses the target's hash as it was then.
		 */
		private int targetHash = 0;
		private Context context;
		private String statKey;
		private String statValue;
		
		public ProxyInvocationHandler(Object target) {
			this(null, target, DEFAULT_LEVEL, null, null);
		}

		public ProxyInvocationHandler(Context context, Object target, String statKey, String statValue) {
			this(context, target, DEFAULT_LEVEL, statKey, statValue);
		}
		
		public ProxyInvocationHandler(Object target, int level) {
			this(null, target, level, null, null);
		}

		public ProxyInvocationHandler(Context context, Object target, int level, String statKey, String statValue) {
			this.target = target;
			this.targetHash= target != null ? target.hashCode() : 0;
			this.level = level;
			this.context = context;
			this.statKey = statKey;
			this.statValue = statValue;
		}
	
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object result = null;
			// A level of zero or below skips the check; otherwise isFrameEnabled decides. A denied
			// call returns null without touching the target. This also covers equals, hashCode and
			// toString, which a dynamic proxy routes here too.
			if (level <= 0 || AppUtils.isFrameEnabled(targetHash, level)) {
				// Exceptions thrown by the target arrive wrapped in InvocationTargetException and
				// are unwrapped here so the caller sees the target's own exception.
				try {
					result = method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
				// Logged only after the call returns normally, and only when the context and both
				// stat strings are set.
				if (context != null && !TextUtils.isEmpty(statKey) && !TextUtils.isEmpty(statValue)) {
					Analytics.logEventWithValue(context, statKey, statValue);
				}
			}
			
			return result;
		}
	}
}
