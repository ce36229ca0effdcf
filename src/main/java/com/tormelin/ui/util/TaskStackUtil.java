/*
 * Uses ActivityManager to find the foreground task and tells whether a given activity, or the app
 * itself, is on top. getTopTask asks for one running task, and the two checks compare its top
 * activity by component or by package.
 */
package com.tormelin.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TaskStackUtil {

	public static List<ActivityManager.RunningTaskInfo> getRunningTasks2(Context ctx, int count) {
		// A count of zero or less returns null without querying the system.
		if (count <= 0) return null;
		
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		return manager.getRunningTasks(count);
	}
	
	public static ActivityManager.RunningTaskInfo getTopTask(Context ctx) {
		List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks2(ctx, 1);
		if(tasks!=null && !tasks.isEmpty())
			return tasks.get(0);
		
		return null;
	}
	
	public static boolean isTopActivity(Activity activity)
	{
		if (activity == null)
			return false;
		ActivityManager.RunningTaskInfo task = getTopTask(activity);
		
		boolean ret = false;
		if (task != null) {
			// An embedded activity is compared through its parent, because the task lists the
			// hosting activity as its top.
			if(activity.getParent()!=null)
				ret = activity.getParent().getComponentName().equals(task.topActivity);
			else
				ret = activity.getComponentName().equals(task.topActivity);
		}
		return ret;
	}
	
	public static boolean isAppOnTop(Context ctx) {
		ActivityManager.RunningTaskInfo task = getTopTask(ctx);
		return task!=null && ctx.getPackageName().equals(task.topActivity.getPackageName());
	}
}
