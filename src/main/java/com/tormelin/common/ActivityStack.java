/*
 * Keeps one shared, bounded stack of BaseActivity instances with the newest on top, plus a
 * separate count that most operations use as the size. Most public operations wrap their work in a
 * StackTask. Its execute first trims the stack to sixteen entries by dropping the oldest, or
 * empties it when count is zero or less, and only then runs the operation. Positions passed in by
 * callers count from the top, so position zero is the newest activity. push first removes the same
 * instance, so an activity never appears twice.
 */
package com.tormelin.common;

import android.app.Activity;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.ui.util.TaskStackUtil;

import java.util.Stack;

public class ActivityStack {

	/**
	 * Index zero is the bottom (the oldest activity) and the last element is the top, as Stack
	 * pushes and peeks at the end.
	 */
	Stack<BaseActivity> activities;
	/**
	 * Kept in step with activities by hand; loops and index maths use it rather than the stack's
	 * own size.
	 */
	int count = 0;
	
	private static final int MAX_SIZE = 16;
	public boolean enabled = false;

	private static ActivityStack instance;

	/**
	 * Lazily creates the single instance; synchronized so that two threads cannot each build one.
	 */
	public static synchronized ActivityStack getInstance() {
		if (null == instance)
			instance = new ActivityStack();
		return instance;
	}

	private ActivityStack() {
		activities = new Stack<BaseActivity>();
	}

	public static boolean isActivityValid(Activity activity) {
		return TaskStackUtil.isTopActivity(activity);
	}

	public static boolean isAppValid() {
		return TaskStackUtil.isAppOnTop(ApplicationInit.appContext);
	}
		
	/**
	 * Scans from the top down and removes only the first entry that is the very same instance, by
	 * reference, then decrements count. Returns that entry, or null when it is absent, the
	 * argument is null or count is zero.
	 */
	final BaseActivity removeActivity(BaseActivity activity) {
		if (count > 0 && activity != null) {
			for (int i = count - 1; i >= 0; i--) {
				BaseActivity ac = null;
				if (activities != null && !activities.isEmpty())
					ac = activities.get(i);
				if (ac != null && ac == activity) {
					if (activities != null) {
						activities.remove(i);
						count--;
					}

					return ac;
				}
			}
			return null;
		}
		return null;

	}

	public void clear() {
		if (null != activities) {
			activities.clear();
		}
		count = 0;
	}

	public boolean contains(ActivityPredicate predicate) {
		return find(predicate) != null;
	}

	/**
	 * Logs class names from top to bottom: after pushing A, B, C it prints [C, B, A]; null entries
	 * are skipped.
	 */
	public void printStack() {
		if (null != activities && activities.size() > 0) {
			StringBuilder sb = new StringBuilder("[");
			BaseActivity activity;
			for (int i = activities.size() - 1; i >= 0; i--) {
				activity = activities.get(i);

                if (activity != null) {
                    sb.append(activity.getClass().getSimpleName());
                    if (i > 0) {
                        sb.append(", ");
                    }
                }
			}

			Logger.log(sb.append("]").toString());
		}
	}

	public void release()
	{
		// Drops only the static reference, so the next getInstance call builds a new, empty stack.
		instance = null;
	}

	public int size() {
		return count;
	}
	
	/**
	 * 判队列中是否有指定类型的activity
	 * @param t activity类型
	 */
	public boolean hasActivityOfType(final Class<?> t) {
		// isInstance also matches subclasses of t; a null t always gives false.
		return instance.new StackTask<Boolean>() {
			
			@Override
			public Boolean compute() {
				if (count > 0) {
					BaseActivity activity;
					for (int i = count - 1; i >= 0; i--) {
						activity = activities.get(i);
						if (activity != null && t != null && t.isInstance(activity)) {
							return true;
						}
					}
				}
				
				return false;
			}
		}.execute();
	}

	public interface ActivityPredicate {
		boolean test(BaseActivity activity);
	}

	public BaseActivity top() {
		return instance.new StackTask<BaseActivity>() {
			@Override
			public BaseActivity compute() {
				return (activities != null && !activities.isEmpty()) ? activities.peek() : null;
			}

		}.execute();
	}

	public BaseActivity getActivityAt(final int position) {
		return instance.new StackTask<BaseActivity>() {
			@Override
			public BaseActivity compute() {
				if (count > 0) {
					// Turns a top-based position into a bottom-based index. With count 5, position
					// 0 gives index 4 (the top) and position 4 gives index 0; out-of-range
					// positions return null.
					int index = count - position - 1;
					if (index >= 0 && index < count) {
						return activities.get(index);
					}
				}
				return null;
			}

		}.execute();
	}
	
	public BaseActivity find(final ActivityPredicate predicate) {
		return instance.new StackTask<BaseActivity>() {
			@Override
			public BaseActivity compute() {
				if (count > 0) {
					BaseActivity activity;
					// The predicate sees entries from top to bottom and the first match is
					// returned.
					for (int i = count - 1; i >= 0; i--) {
						activity = activities.get(i);
						if (predicate.test(activity))
							return activity;
					}
				}
				return null;
			}

		}.execute();
	}

	public BaseActivity getTopUnfinished() {
		return instance.new StackTask<BaseActivity>() {
			@Override
			public BaseActivity compute() {
				if (count > 0) {
					BaseActivity activity;
					for (int i = count - 1; i >= 0; i--) {
						activity = activities.get(i);
						// Activities already finishing are skipped, so the result is the newest
						// one still alive.
						if (activity != null && !activity.isFinishing()) {
							return activity;
						}
					}
				}
				return null;
			}

		}.execute();
	}
	
	public BaseActivity pop() {
		return instance.new StackTask<BaseActivity>() {
			@Override
			public BaseActivity compute() {
				BaseActivity activity = null;
				if (activities != null && !activities.isEmpty()) {
					// Removes the top entry and keeps count in step; an empty stack yields null.
					activity = activities.pop();
					count--;
				}
				
				return activity;
			}

		}.execute();
	}

	public BaseActivity removeAndGet(final BaseActivity activity) {
		return instance.new StackTask<BaseActivity>() {
			@Override
			public BaseActivity compute() {
				return removeActivity(activity);
			}

		}.execute();
	}

	
	public BaseActivity push(final BaseActivity activity) {
		return instance.new StackTask<BaseActivity>() {
			@Override
			public BaseActivity compute() {
				// Removing the instance first means re-pushing an activity already on the stack
				// moves it to the top instead of adding a copy.
				removeActivity(activity);
				count++;
				BaseActivity a = null;
				if (activities != null)
					a = activities.push(activity);
				return a;
			}
		}.execute();
	}

	public boolean remove(final BaseActivity activity) {
		return instance.new StackTask<Boolean>() {
			@Override
			public Boolean compute() {
				boolean result = false;
				if (activities != null) {
					// Vector.remove(Object) drops the first element equal to the argument,
					// searching from the bottom, unlike removeActivity, which searches from the
					// top.
					result = activities.remove(activity);
				}
				if (result) {
					count--;
				}
				return result;
			}

		}.execute();
	}
	
	/**
	 * Normalises the stack before every compute; as an inner class it reads and writes the outer
	 * instance's fields directly.
	 */
	abstract class StackTask<T> {
		// 执行操作前先把栈裁剪到上限，计数无效时清空栈
		public T execute() {
			if (count > MAX_SIZE) {
				// With count 20 this removes index 0 four times, discarding the four oldest
				// activities, and then count becomes 16.
				for (int i = count - MAX_SIZE; i > 0; i--) {
					if (null != activities) {
						activities.remove(0);
					}
				}
				count = MAX_SIZE;
			} else if (count <= 0) {
				if (null != activities && !activities.isEmpty()) {
					activities.clear();
				}
				count = 0;
			}

			return compute();
		}

		public abstract T compute();
	}
}
