/*
 * Submits runnables to the shared drawable pool from PriorityExecutors, each wrapped with this
 * runner's key and priority. cancelAll passes the same key to the pool's cancel call, so it
 * targets the tasks this instance submitted.
 */
package com.tormelin.bookshelf;

import com.tormelin.common.executor.IdGenerator;
import com.tormelin.common.executor.PriorityCallable;
import com.tormelin.common.executor.PriorityConstants;
import com.tormelin.common.executor.PriorityExecutors;

public class ShelfTaskRunner implements PriorityConstants {
    /**
     * Taken from IdGenerator once per instance; every task submitted by this runner carries it.
     */
    private final int poolKey = IdGenerator.getInstance().nextSequenceId();
    private int priority = 1;

    public void execute(Runnable runnable) {
        PriorityExecutors.getInstance().getDrawablePool().submit(new RunnableTask(poolKey, priority, runnable));
    }

    public void cancelAll() {
        PriorityExecutors.getInstance().getDrawablePool().cancelByPriority(poolKey);
    }

    /**
     * Submits exactly as execute does.
     */
    public void post(Runnable run) {
        PriorityExecutors.getInstance().getDrawablePool().submit(new RunnableTask(poolKey, priority, run));
    }

    public void resetPriority() {
        priority = 1;
    }

    public void onRelease() {

    }

    private class RunnableTask extends PriorityCallable<Object> {
        private Runnable task;

        public RunnableTask(int key, int priority, Runnable runnable) {
            super(key, priority);
            this.task = runnable;
        }

        @Override
        public Object call() throws Exception {
            task.run();
            // Dropping the runnable after it runs lets whatever it holds be collected while the
            // pool still holds the callable.
            task = null;
            return null;
        }
    }
}
