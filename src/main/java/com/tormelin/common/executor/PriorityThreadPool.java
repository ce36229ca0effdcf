/*
 * A ThreadPoolExecutor whose submit methods accept only PriorityRunnable or PriorityCallable work
 * and wrap it in a PriorityFutureTask before execute, so the PriorityBlockingQueue can order it.
 * The cancel methods walk the waiting queue. For each matching PriorityFutureTask they call its
 * cancel hook, cancel the future without interrupting it and remove it from the queue. Tasks
 * already taken by a worker are not in the queue and are never touched.
 */
package com.tormelin.common.executor;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool extends ThreadPoolExecutor {

	/**
	 * Each constructor takes a PriorityBlockingQueue rather than any BlockingQueue, so queued work
	 * is ordered by compareTo.
	 */
	public PriorityThreadPool(int corePoolSize,
							  int maximumPoolSize,
							  long keepAliveTime,
							  TimeUnit unit,
							  PriorityBlockingQueue<Runnable> workQueue,
							  RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	public PriorityThreadPool(int corePoolSize,
							  int maximumPoolSize,
							  long keepAliveTime,
							  TimeUnit unit,
							  PriorityBlockingQueue<Runnable> workQueue,
							  ThreadFactory threadFactory,
							  RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}

	/**
	 * Queue entries that are not PriorityFutureTask, such as work passed straight to execute, are
	 * left in place.
	 */
	public void cancelAll() {
		BlockingQueue<Runnable> queue = getQueue();
		if (queue != null && queue instanceof PriorityBlockingQueue<?>) {
			// A PriorityBlockingQueue iterator walks a snapshot of the queue, so removing entries
			// inside the loop does not break the iteration.
			Iterator<Runnable> iterator = queue.iterator();
			Runnable runnable;
			if (iterator != null) {
				while (iterator.hasNext()) {
					runnable = iterator.next();
					if (runnable != null && runnable instanceof PriorityFutureTask<?>) {
						PriorityFutureTask priorityAsyncTask = (PriorityFutureTask) runnable;
						// The order matters: the hook lets the task react first, cancel(false)
						// marks the future cancelled so a worker that still picks it up will not
						// run it, and remove takes it out of the queue.
						priorityAsyncTask.cancel();
						priorityAsyncTask.cancel(false);
						this.remove(priorityAsyncTask);
					}
				}
			}
		}
	}

	/**
	 * Matches on getPriority() only; with queued tasks of priority 1, 1 and 2, cancelByPriority(1)
	 * removes the two priority-1 tasks.
	 */
	public void cancelByPriority(int type){
		BlockingQueue<Runnable> queue = getQueue();
		if (queue != null && queue instanceof PriorityBlockingQueue<?>) {
			for (Runnable runnable : queue) {
				if (runnable != null && runnable instanceof PriorityFutureTask<?>) {
					PriorityFutureTask priorityAsyncTask = (PriorityFutureTask) runnable;
					if(priorityAsyncTask.getPriority() == type){
						priorityAsyncTask.cancel();
						priorityAsyncTask.cancel(false);
						this.remove(priorityAsyncTask);
					}
				}
			}
		}
	}

	/**
	 * Both values must match; a task with priority 1 and sub-priority 0 survives
	 * cancelByPriorityAndSub(1, 2).
	 */
	public void cancelByPriorityAndSub(int type,int sub){
		BlockingQueue<Runnable> queue = getQueue();
		if (queue != null && queue instanceof PriorityBlockingQueue<?>) {
			Iterator<Runnable> iterator = queue.iterator();
			Runnable runnable;
			if (iterator != null) {
				while (iterator.hasNext()) {
					runnable = iterator.next();
					if (runnable != null && runnable instanceof PriorityFutureTask<?>) {
						PriorityFutureTask priorityAsyncTask = (PriorityFutureTask) runnable;
						if (priorityAsyncTask.getPriority() == type && priorityAsyncTask.getSubPriority() == sub) {
							priorityAsyncTask.cancel();
							priorityAsyncTask.cancel(false);
							this.remove(priorityAsyncTask);
						}
					}
				}
			}
		}
	}

	public PriorityThreadPool(int corePoolSize,
							  int maximumPoolSize,
							  long keepAliveTime,
							  TimeUnit unit,
							  PriorityBlockingQueue<Runnable> workQueue,
							  ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public PriorityThreadPool(int corePoolSize,
							  int maximumPoolSize,
							  long keepAliveTime,
							  TimeUnit unit,
							  PriorityBlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	/**
	 * Rejects null with NullPointerException and any Runnable that is not a PriorityRunnable with
	 * IllegalArgumentException, because only the wrapped form can be compared inside the priority
	 * queue.
	 */
	@Override
	public Future<?> submit(Runnable task) {
		if (task == null) throw new NullPointerException();
		if (!(task instanceof PriorityRunnable)) {
			throw new IllegalArgumentException();
		}
		// The returned future yields null once the task has run.
		PriorityFutureTask<Void> futureTask = new PriorityFutureTask<>((PriorityRunnable) task, null);
		execute(futureTask);
		return futureTask;
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		if (task == null) throw new NullPointerException();
		if (!(task instanceof PriorityRunnable)) {
			throw new IllegalArgumentException();
		}
		PriorityFutureTask<T> futureTask = new PriorityFutureTask<>((PriorityRunnable) task, result);
		execute(futureTask);
		return futureTask;
	}

	/**
	 * Only a PriorityCallable is accepted; its call() result becomes the future's value.
	 */
	@Override
	public <T> Future<T> submit(Callable<T> task) {
		if (task == null) throw new NullPointerException();
		if (!(task instanceof PriorityCallable<?>)) {
			throw new IllegalArgumentException();
		}
		PriorityFutureTask<T> futureTask = new PriorityFutureTask<>((PriorityCallable<T>)task);
		execute(futureTask);
		return futureTask;
	}
}
