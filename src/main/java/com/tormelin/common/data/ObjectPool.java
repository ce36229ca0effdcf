/*
 * Keeps up to maxSize reusable objects behind a lock on the list. obtain takes the oldest pooled
 * object or creates one through the factory, and release resets Resettable objects before
 * returning them. createdCount is only ever raised, never lowered on release.
 */
package com.tormelin.common.data;

import com.tormelin.changdulib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T> {
	List<T> pool=new ArrayList<>();
	private Factory<T> factory;
	int maxSize;
	int createdCount;
	private boolean limited;

	public ObjectPool(Factory<T> factory, int maxSize) {
		this(factory,maxSize,false);
	}

	public ObjectPool(Factory<T> factory,int maxSize,boolean limited){
		this.factory=factory;
		this.maxSize=maxSize;
		this.limited=limited;
	}

	public T obtain(){
		synchronized (pool){
			if(pool.size()>0)return pool.remove(0);

			// Example: with maxSize 2 and limited set, two obtains create objects and a third
			// returns null until one is released.
			if(limited&&createdCount>=maxSize){
				return null; // 如果限制了最大创建 则不再创建
			}

			T t= factory.create();
			createdCount++;
			return t;
		}
	}
	public void release(T obj){
		if(null==obj)return;

		if(pool.indexOf(obj)>-1){
			Logger.d(" re release object may occur error");
			Logger.d(new Exception(obj.toString()));
			return;
		}

		if(obj instanceof Resettable){
			((Resettable)obj).reset();
		}

		synchronized (pool) {
			if (pool.size() < maxSize)
				pool.add(obj);

			if (pool.size() > maxSize)
				pool.remove(pool.size()-1);
		}
	}
}
