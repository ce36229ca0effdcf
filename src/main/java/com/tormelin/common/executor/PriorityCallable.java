/*
 * Base for Callable work that carries a priority and sub-priority, so PriorityThreadPool.submit
 * accepts it and the queue can order it.
 */
package com.tormelin.common.executor;

import java.util.concurrent.Callable;

public abstract class PriorityCallable<V> 
extends PriorityTask
implements PriorityConstants, Callable<V> {
	public PriorityCallable() {
		super();
	}
	public PriorityCallable(int priority) {
		super(priority);
	}
    public PriorityCallable(int priority, int subPriority) {
		super(priority, subPriority);
	}
}
