/*
 * Base for Runnable work that carries a priority and sub-priority; PriorityThreadPool.submit
 * accepts only this kind of Runnable.
 */
package com.tormelin.common.executor;

public abstract class PriorityRunnable
extends PriorityTask
implements Runnable {
	public PriorityRunnable() {
		super();
	}
	public PriorityRunnable(int priority) {
		super(priority);
	}
    public PriorityRunnable(int priority, int subPriority) {
    	super(priority, subPriority);
	}

}
