/*
 * Wraps a PriorityRunnable or PriorityCallable in a FutureTask, so a PriorityBlockingQueue can
 * order it by the wrapped task's priority. Priority reads, the cancel hook and ordering are
 * forwarded to the wrapped task until the future completes, and after that the reference is
 * dropped.
 */
package com.tormelin.common.executor;

import java.util.concurrent.FutureTask;

public class PriorityFutureTask<V> extends FutureTask<V>
        implements Prioritized, PriorityConstants, Comparable<PriorityFutureTask<V>> {
    /**
     * Typed as the common supertype so both constructors can forward priority and cancel calls the
     * same way; done() sets it to null.
     */
    private PriorityTask task;
    public PriorityFutureTask(PriorityCallable<V> callable) {
        super(callable);
        task = callable;
    }
    public PriorityFutureTask(PriorityRunnable runnable, V result) {
        super(runnable, result);
        task = runnable;
    }
    /**
     * Calls only the task's own cancel hook; the Future state is changed separately with
     * cancel(boolean).
     */
    @Override
    public void cancel() {
        if (task != null)
            task.cancel();
    }

    @Override
    public int getPriority() {
        return task != null ? task.getPriority() : 0;
    }
    @Override
    public int getSubPriority() {
        return task != null ? task.getSubPriority() : 0;
    }

    /**
     * After completion getPriority and getSubPriority return 0, and compareTo treats this task as
     * equal to any other.
     */
    @Override
    protected void done() {
        super.done();
        task = null;
    }
    /**
     * A null argument sorts after this one; otherwise the wrapped tasks decide, so a higher
     * priority returns -1 and moves toward the head of the queue.
     */
    @Override
    public int compareTo(PriorityFutureTask<V> another) {
        if (this == another){
            return 0;
        }else if(another == null){
            return -1;
        }else if(task == null || another.task == null){
            return 0;
        }else{
            return task.compareTo(another.task);
        }
    }
}
