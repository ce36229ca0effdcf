/*
 * Builds three PriorityThreadPool instances once, on the first getInstance call, and exposes them
 * together with cancel helpers that forward to each pool. Each pool takes its work from a
 * PriorityBlockingQueue, so queued tasks leave in the order their priorities give rather than in
 * arrival order. Each pool names its threads with its own counter. The cancel methods only reach
 * tasks still waiting in a queue.
 */
package com.tormelin.common.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityExecutors {

	private PriorityThreadPool priorityPool;
	private PriorityThreadPool dataPool;
	private PriorityThreadPool drawablePool;

	private  static PriorityExecutors instance;

	private PriorityExecutors(){
		createPools();
	}

	public static synchronized PriorityExecutors getInstance(){
		if(instance  == null){
			instance = new PriorityExecutors();
		}
		return instance;
	}

	/**
	 * Pool sizes: the priority pool has core 3 and max 15, the data pool core 5 and max 15, the
	 * drawable pool core 5 and max 128; every pool ends idle threads beyond the core after 10
	 * seconds.
	 */
	private void createPools(){
		int priorityCorePoolSize = 3;
		int priorityMaxPoolSize = 15;
		int priorityKeepAliveTime = 10;
		TimeUnit unit = TimeUnit.SECONDS;
		// Capacity 10 is only the starting size of the heap; a PriorityBlockingQueue grows as
		// tasks arrive and never rejects an offer.
		BlockingQueue<Runnable> priorityWorks = new PriorityBlockingQueue<Runnable>(10);
		ThreadFactory priorityFactory = new ThreadFactory() {
			// Each factory has its own counter, so thread names restart at #1 per pool, e.g. the
			// first two threads here are named Cache Priority #1 and Cache Priority #2.
			private final AtomicInteger threadCounter = new AtomicInteger(1);
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "Cache Priority #"
						+ threadCounter.getAndIncrement());
			}
		};
		// The cast is needed because the PriorityThreadPool constructors take a
		// PriorityBlockingQueue, while the local is typed as BlockingQueue.
		priorityPool = new PriorityThreadPool(priorityCorePoolSize, priorityMaxPoolSize,
				priorityKeepAliveTime, unit, (PriorityBlockingQueue<Runnable>)priorityWorks, priorityFactory);



		int dataCorePoolSize = 5;
		int dataMaxPoolSize = 15;
		int dataKeepAliveTime = 10;
		BlockingQueue<Runnable> dataWorks = new PriorityBlockingQueue<Runnable>(10);

		ThreadFactory dataFactory = new ThreadFactory() {
			private final AtomicInteger threadCounter = new AtomicInteger(1);
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "Data Priority #"
						+ threadCounter.getAndIncrement());
			}
		};
		dataPool = new PriorityThreadPool(dataCorePoolSize, dataMaxPoolSize,
				dataKeepAliveTime, unit, (PriorityBlockingQueue<Runnable>)dataWorks, dataFactory);

		int drawableCorePoolSize = 5;
		int drawableMaxPoolSize = 128;
		int drawableKeepAliveTime = 10;
		BlockingQueue<Runnable> drawableWorks = new PriorityBlockingQueue<Runnable>(10);
		ThreadFactory drawableFactory = new ThreadFactory() {
			private final AtomicInteger threadCounter = new AtomicInteger(1);
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "Drawable Priority #"
						+ threadCounter.getAndIncrement());
			}
		};
		drawablePool = new PriorityThreadPool(drawableCorePoolSize, drawableMaxPoolSize,
				drawableKeepAliveTime, unit, (PriorityBlockingQueue<Runnable>)drawableWorks, drawableFactory);
	}

	public PriorityThreadPool getPriorityPool() {
		return priorityPool;
	}
	public PriorityThreadPool getDataPool() {
		return dataPool;
	}
	public PriorityThreadPool getDrawablePool() {
		return drawablePool;
	}

	/**
	 * Removes the still-queued tasks of all three pools; tasks that are already running are left
	 * to finish.
	 */
	public void cancelAll(){
		if(dataPool != null){
			dataPool.cancelAll();
		}
		if(drawablePool != null){
			drawablePool.cancelAll();
		}
		if(priorityPool != null){
			priorityPool.cancelAll();
		}
	}


    /**
     * The type is compared with each queued task's priority value, so only tasks whose priority
     * equals it exactly are cancelled, and only in the priority pool.
     */
    public void cancelPriorityByType(int type) {
		if(priorityPool != null){
			priorityPool.cancelByPriority(type);
		}
    }

	/**
	 * Narrower than cancelPriorityByType: both the priority and the sub-priority must match.
	 */
	public void cancelPriorityByTypeAndSub(int type,int sub){
		if(priorityPool != null){
			priorityPool.cancelByPriorityAndSub(type,sub);
		}
	}

    /**
     * Same matching as the priority-pool methods, applied to the data pool; the drawable methods
     * below do the same for the drawable pool.
     */
    public void cancelDataByType(int type) {
		if(dataPool != null){
			dataPool.cancelByPriority(type);
		}
    }

	public void cancelDataByTypeAndSub(int type,int sub){
		if(dataPool != null){
			dataPool.cancelByPriorityAndSub(type,sub);
		}
	}

    public void cancelDrawableByType(int type) {
		if(drawablePool != null){
			drawablePool.cancelByPriority(type);
		}
    }

	public void cancelDrawableByTypeAndSub(int type,int sub){
		if(drawablePool != null){
			drawablePool.cancelByPriorityAndSub(type, sub);
		}
	}
}
