/*
 * Builds two fixed-size executors when the class loads: four threads at default priority and two
 * at background priority. Each is published under several public names that all refer to the same
 * instance, so work submitted through any of a pool's names shares that pool's one queue and its
 * threads.
 */
package com.tormelin.thread;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用共用的线程池：一个通用池，一个低优先级的后台池。
 */
public class ThreadPools {

	public static final ExecutorService executor = newPool("pool", 4, Process.THREAD_PRIORITY_DEFAULT);
	public static final ExecutorService EXECUTOR = executor;
	public static final ExecutorService DEFAULT = executor;
	public static final ExecutorService DEFAULT_EXECUTOR = executor;
	public static final ExecutorService defaultExecutor = executor;
	public static final ExecutorService commonExecutor = executor;
	public static final ExecutorService taskExecutor = executor;

	public static final ExecutorService backgroundExecutor = newPool("background", 2, Process.THREAD_PRIORITY_BACKGROUND);
	public static final ExecutorService BACKGROUND = backgroundExecutor;
	public static final ExecutorService BACKGROUND_EXECUTOR = backgroundExecutor;

	private static ExecutorService newPool(final String name, int threads, final int priority) {
		// Core and maximum sizes are equal and the queue is unbounded, so no more than the given
		// number of threads ever run, and extra submissions wait in the queue instead of being
		// rejected.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger count = new AtomicInteger();

					@Override
					public Thread newThread(final Runnable r) {
						// Threads are numbered per pool, as "pool-1", "pool-2" and so on, because
						// each pool gets its own factory and counter.
						return new Thread(new Runnable() {
							@Override
							public void run() {
								// setThreadPriority acts on the calling thread, so it has to run
								// inside the new thread, before the task.
								Process.setThreadPriority(priority);
								r.run();
							}
						}, name + "-" + count.incrementAndGet());
					}
				});
		// Idle threads, core ones included, end after 30 seconds, so an unused pool holds no
		// threads.
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}
}
