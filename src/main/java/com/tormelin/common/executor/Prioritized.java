/*
 * Exposes a task's priority, sub-priority and cancel hook to the executor code.
 */
package com.tormelin.common.executor;

public interface Prioritized {

    int getPriority();
    int getSubPriority();

    public void cancel();
}
