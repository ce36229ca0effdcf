/*
 * Keeps decoded bitmaps in a byte-bounded LRU cache and loads missing ones on three worker
 * threads, handing results back on the main thread. loadImage tags the view with its url and shows
 * cache hits at once. On a miss it either submits the task or, if that url is already loading,
 * parks the task in pendingTasks. When a worker finishes, run stores the bitmap, gives it to its
 * own view and then to the parked waiters through deliverPending. Every delivery rechecks the
 * view's tag, so a view reused for another url drops stale results.
 */
package com.tormelin.imagecache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ImageCache {

	/**
	 * Share of the maximum heap given to the cache; with a 256 MB heap the limit is about 51 MB of
	 * bitmap bytes.
	 */
	private static final float MEMORY_RATIO = 0.20f;
	
	private static final int POOL_SIZE = 3;
	
	/**
	 * Stack of the tasks waiting on one url; every read or write of the backing array happens
	 * under the Vector's lock.
	 */
	public static class TaskStack<E> extends Vector<E> {

		private static final long serialVersionUID = 1224463164541339165L;

		private static final int DEFAULT_CAPACITY = 5;

		public TaskStack() {
			super(DEFAULT_CAPACITY);
		}

		public TaskStack(int capacity) {
			super(capacity);
		}

		public boolean isEmptyStack() {
			return super.isEmpty();
		}

		public E push(E item) {
			addElement(item);
			return item;
		}

		/**
		 * Returns the 1-based distance of the last match from the top: with three elements the top
		 * gives 1 and the bottom gives 3, and -1 means absent.
		 */
		public synchronized int search(Object o) {
			final Object[] es = elementData;
			int index = elementCount;
			if (o != null) {
				for (int i = index - 1; i >= 0; i--) {
					if (o.equals(es[i]))
						return index - i;
				}
			} else {
				for (int i = index - 1; i >= 0; i--) {
					if (es[i] == null)
						return index - i;
				}
			}
			return -1;
		}

		public synchronized E peek() {
			E obj;
			int len = elementCount;
			try {
				obj = (E) elementData[len - 1];
			} catch (IndexOutOfBoundsException e) {
				throw new EmptyStackException();
			}
			return obj;
		}

		public synchronized E pop() {
			E obj;
			int len = elementCount;
			if (len == 0)
				throw new EmptyStackException();
			obj = (E) elementData[len - 1];
			final Object[] es = elementData;
			// Clearing the slot drops the stack's reference to the popped task, and bumping
			// modCount makes open iterators fail fast.
			es[len - 1] = null;
			elementCount = len - 1;
			modCount++;
			return obj;
		}

	}

	public static abstract class ImageTask<V extends View, U> implements
			Runnable {

		V view;

		String url;

		private volatile boolean cancelled;

		public ImageTask(String url, V view) {
			this.url = url;
			this.view = view;
		}

		/**
		 * The tag is checked on the worker and again on the main thread, because the view can be
		 * retagged while the post waits. The bitmap is null when decoding failed, and showBitmap
		 * then receives null.
		 */
		private final void deliverBitmap(final Bitmap bitmap) {
			if (view.getTag().equals(url))
				mainHandler.post(new Runnable() {

					public void run() {
						if (view.getTag().equals(url))
							showBitmap(view, url, bitmap);
					}
				});
		}

		protected void onLoadStart(V view, String url) {

		}

		protected void onProgressUpdate(V view, String url, U... values) {

		}

		protected void publishProgress(final U... values) {
			mainHandler.post(new Runnable() {

				public void run() {
					onProgressUpdate(view, url, values);
				}
			});
		}

		protected abstract Bitmap decodeBitmap(V view, String url);

		protected abstract void showBitmap(V v, String u, Bitmap bitmap);

		public final void cancel() {
			ImageCache.cancelTask(this);
		}

		/**
		 * The cache is read first because another task for the same url may already have filled
		 * it. A cancelled task only restarts its url's waiters. An exception delivers nothing to
		 * this task's view.
		 */
		public void run() {
			if (!cancelled) {
				try {
					Bitmap bitmap = getBitmap(url);
					if (bitmap == null) {
						bitmap = decodeBitmap(view, url);
						if (bitmap != null) {
							putBitmap(url, bitmap);
						}
					}
					// deliverPending also runs after a failed decode, so waiters are released and
					// each gets whatever the cache holds, possibly null.
					deliverBitmap(bitmap);
					deliverPending(url);
				} catch (Exception e) {
					e.printStackTrace();
					deliverPending(url);
				}
			} else {
				// Its url's waiters were never loaded, so they are started again.
				final TaskStack<ImageTask> stack = removePending(url);
				if (stack != null && !stack.isEmpty()) {
					mainHandler.post(new Runnable() {
						public void run() {
							while (!stack.isEmptyStack()) {
								ImageTask waiting = stack.pop();
								if (url.equals(waiting.view.getTag())) {
									loadImage(waiting);
								}
							}
						}
					});
				}
			}
		}

	}

	// 占位标记：该url已提交加载
	private static final TaskStack<ImageTask> EMPTY_STACK = new TaskStack<ImageTask>(
			0);

	private static LruCache<String, Bitmap> memoryCache;
	
	/**
	 * Latest submitted task per view, so a newer request can flag it cancelled; the soft reference
	 * lets the task be collected under memory pressure.
	 */
	private static ConcurrentHashMap<View, SoftReference<ImageTask>> viewTasks;

	private static final LinkedBlockingQueue<Runnable> taskQueue;

	private static ExecutorService executor;

	/**
	 * Per url: EMPTY_STACK while a load is in flight with no waiters, otherwise the stack of
	 * waiting tasks; no entry means nothing is loading.
	 */
	private static ConcurrentHashMap<String, TaskStack<ImageTask>> pendingTasks;

	/**
	 * new Handler() binds to the looper of the thread that first initializes this class, so the
	 * class must first be used on the main thread.
	 */
	static Handler mainHandler;

	static {
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		Log.i("hello", (maxMemory / 1024 / 1024) + " M");
		memoryCache = new LruCache<String, Bitmap>((int) (maxMemory * MEMORY_RATIO)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows, for example 400 × 100 = 40,000 for a 100×100 ARGB_8888
				// bitmap.
				return value.getRowBytes() * value.getHeight();
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				if(!evicted){
					Log.i("hello","有重复图片添加   "+key); 
				}
			}
		};
		mainHandler = new Handler();
		viewTasks = new ConcurrentHashMap<View, SoftReference<ImageTask>>();
		taskQueue = new LinkedBlockingQueue<Runnable>();
		executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS, taskQueue) {
			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				super.afterExecute(r, t);
			}

			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				super.beforeExecute(t, r);
			}
		};
		pendingTasks = new ConcurrentHashMap<String, ImageCache.TaskStack<ImageTask>>();
	}
	/**
	 * 清除所有任务。带有详细日志输出
	 */
	public static final void clearAll() {
		LinkedBlockingQueue<Runnable> queue = taskQueue;
		int size = queue.size();
		Log.i("hello","清除队列中等在等待加载的  "+size+" 个任务 . ");
		viewTasks.clear();
		pendingTasks.clear();
		queue.clear();
		memoryCache.evictAll();
	}

	public static final <V extends View, U> void loadImage(ImageTask<V, U> task) {
		task.view.setTag(task.url);
		task.onLoadStart(task.view, task.url);

		Bitmap bitmap = getBitmap(task.url);
		if(bitmap != null && bitmap.isRecycled()){
			clearAll();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			task.showBitmap(task.view, task.url, bitmap);
			return;
		}

		SoftReference<ImageTask> softReference = viewTasks.get(task.view);
		// A live earlier task for this view is only flagged. It still runs, but then just restarts
		// its url's waiters.
		if (softReference != null && softReference.get() != null && !pendingTasks.containsKey(task.url)) {
			softReference.get().cancelled = true;
			viewTasks.remove(task.view);
		}

		else if (pendingTasks.containsKey(task.url)) {
			TaskStack<ImageTask> pending = pendingTasks.get(task.url);
			// Vector's hashCode depends on contents, so the shared placeholder, like any empty
			// stack, matches and is swapped for a fresh stack; the shared instance is therefore
			// never pushed onto.
			if (pending.hashCode() == EMPTY_STACK.hashCode()) {
				pending = new TaskStack<ImageTask>();
				pendingTasks.put(task.url, pending);
			}
			pending.push(task);
			return;
		}

		pendingTasks.put(task.url, EMPTY_STACK);
		viewTasks.put(task.view, new SoftReference<ImageCache.ImageTask>(task));
		executor.execute(task);
	}

	public static final Bitmap getBitmap(String url) {
		return memoryCache.get(url);
	}

	/**
	 * Removing the entry first makes later requests for the url start a new load; waiters get the
	 * cached result on the main thread, each filtered by its own view tag.
	 */
	protected static final void deliverPending(final String url) {
		final TaskStack<ImageTask> stack = removePending(url);
		if (stack == null || stack.isEmpty()) {
			return;
		}

		mainHandler.post(new Runnable() {
			public void run() {
				while (!stack.isEmptyStack()) {
					ImageTask imageTask = stack.pop();
					imageTask.deliverBitmap(getBitmap(url));
				}
			}
		});
	}

	public static final void putBitmap(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}

	protected static final TaskStack<ImageTask> removePending(String url) {
		return pendingTasks.remove(url);
	}

	/**
	 * Runs on the caller's thread. The url's entry is removed, the task leaves the waiters, and
	 * the rest go back through loadImage, where on a cache miss the first one resubmits the url
	 * and the others join it.
	 */
	protected static final void cancelTask(ImageTask task) {
		if (task == null) {
			return;
		}

		taskQueue.remove(task);
		TaskStack<ImageTask> stack = removePending(task.url);
		if (stack == null || stack.isEmpty()) {
			return;
		}

		stack.remove(task);
		while (!stack.isEmptyStack()) {
			loadImage(stack.pop());
		}
	}

}
