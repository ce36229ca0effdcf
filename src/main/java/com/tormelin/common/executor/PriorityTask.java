/*
 * Holds a priority and a sub-priority fixed at construction, both defaulting to NO_PRIORITY, and
 * orders tasks so that larger values come first.
 */
package com.tormelin.common.executor;

public class PriorityTask implements PriorityConstants, 
									Prioritized, Comparable<PriorityTask> {
	private int priority;
	private int subPriority;
	
	public PriorityTask() {
		this(NO_PRIORITY);
	}
	public PriorityTask(int priority) {
		this(priority, NO_PRIORITY);
	}
	public PriorityTask(int priority, int subPriority) {
		this.priority = priority;
		this.subPriority = subPriority;
	}

	/**
	 * Compares priority first and sub-priority only on a tie; (5, 0) against (3, 9) gives -1
	 * because 5 > 3, and (2, 4) against (2, 1) gives -1 because 4 > 1.
	 */
	public int compareTo(PriorityTask another) {
		if (this == another)
			return 0;
		
		if (another == null)
			return -1;
		
		if (this.priority > another.priority)
			return -1;
		else if (this.priority < another.priority)
			return 1;
		else {
			if (this.subPriority > another.subPriority) 
				return -1;
			else if (this.subPriority < another.subPriority)
				return 1;
			else return 0;
		}
	}
	@Override
	public int getPriority() {
		return priority;
	}
	@Override
	public int getSubPriority() {
		return subPriority;
	}

	/**
	 * No-op hook that subclasses may override to react when a pool cancels the task.
	 */
	@Override
	public void cancel() {
	}
}
