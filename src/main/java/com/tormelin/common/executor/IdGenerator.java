/*
 * Hands out increasing int ids from one shared instance, with separate counters for group ids and
 * sequence ids. Both counters start at NO_PRIORITY + 1, which is 1, and reset() puts them back
 * there. Every method that reads or changes a counter is synchronized, so two threads never get
 * the same value from one counter.
 */
package com.tormelin.common.executor;

public class IdGenerator implements PriorityConstants{

	private int groupCounter;
    private int sequenceCounter;

	private  static IdGenerator instance;

	private IdGenerator(){
		initCounters();
	}

    public static synchronized IdGenerator getInstance(){
		if(instance  == null){
			instance = new IdGenerator();
		}
        return instance;
	}

    private void initCounters(){
        groupCounter = NO_PRIORITY + 1;
        sequenceCounter = NO_PRIORITY + 1;
    }

    public synchronized void reset() {
        groupCounter = NO_PRIORITY + 1;
        sequenceCounter = NO_PRIORITY + 1;
    }


    /**
     * Returns the current value, then advances it, so the first two calls after reset give 1 and
     * 2.
     */
    public synchronized int nextGroupId(){
        final int result = groupCounter;
        groupCounter ++;
        return result;
    }

    public synchronized int nextSequenceId(){
        final int result = sequenceCounter;
        sequenceCounter ++;
        return result;
    }
}
