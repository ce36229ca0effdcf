/*
 * Navigation helpers built on the shared ActivityStack and on boolean flags stored in MmkvHelper's
 * default store. The finish helpers walk the stack from position 1, so the top activity is never
 * finished, and finish those that fail a test. The tab methods first finish activities below the
 * top whose parent is not a Changdu, then store a flag naming the wanted tab. They then either ask
 * a Changdu to check its pending tabs or finish the calling activity. startActivityByName launches
 * an activity for a result from a class name.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.home.Changdu;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.zone.style.StyleActivity;

public class NavigationUtils {

	public static final String KEY_SHOW_SHELF = "showshelf";
	public static final String KEY_SHOW_SHOP = "showshop";

    public static final String KEY_SHOW_DISCOVER = "showdiscover";

	/**
	 * 关闭除栈顶外、显示其他书籍的StyleActivity
	 */
	public static void finishOtherBooks(String currentBookId){
		// An empty current id returns at once, so nothing is finished.
		if (StringUtil.isEmpty(currentBookId)) return;
		// count is read once, and each entry is fetched by its top-based position; starting at 1
		// leaves the top activity open.
		int count = ActivityStack.getInstance().size();
		for (int i = 1; i < count; i++) {
			BaseActivity activity = ActivityStack.getInstance().getActivityAt(i);
			if (null != activity && activity instanceof StyleActivity) {
				String targetBookId = ((StyleActivity) activity).getBookId();
				// Only StyleActivity screens with a non-empty id that differs from the current one
				// are finished; same-book and id-less screens stay.
				if (!StringUtil.isEmpty(targetBookId) && !targetBookId.equals(currentBookId)) {
					activity.finish();
				}
			}
		}
	}

	/**
	 * 关闭除栈顶外、不属于Changdu标签页的界面
	 */
	public static void finishNonChangduActivities() {
		int count = ActivityStack.getInstance().size();
		for (int i = 1; i < count; i++) {
			BaseActivity baseActivity = ActivityStack.getInstance().getActivityAt(i);
			// Activities hosted inside a Changdu parent are kept; every other one below the top is
			// finished, including those with no parent at all.
			if (null != baseActivity && !(baseActivity.getParent() instanceof Changdu)) {
				baseActivity.finish();
			}
		}
	}

	/**
	 * 是否显示发现
	 */
	public static boolean isDiscoverShown() {
		return MmkvHelper.getDefault().getBoolean(KEY_SHOW_DISCOVER, false);
	}

	/**
	 * 是否显示书架
	 */
	public static boolean isShelfShown() {
		return MmkvHelper.getDefault().getBoolean(KEY_SHOW_SHELF, false);
	}

	public static boolean isShopShown() {
		return MmkvHelper.getDefault().getBoolean(KEY_SHOW_SHOP, false);
	}

	/**
	 * 显示书架tab
	 */
	public static final void showShelfTab(Activity context) {
		finishNonChangduActivities();
		// The flag is written before checkPendingTabs runs, so the stored value is already set
		// when Changdu is asked to check.
		setShelfShown(true);
		Activity parent = context.getParent();
		// Three cases: a top-level Changdu checks its own tabs, a top-level non-Changdu or one
		// hosted elsewhere finishes, and one hosted in Changdu asks its parent to check.
		if (parent == null) {
			if (context instanceof Changdu) {
				((Changdu) context).checkPendingTabs();
			} else
				context.finish();
		} else if (!(parent instanceof Changdu)) {
			context.finish();
		} else {
			Changdu changdu = (Changdu) context.getParent();
			changdu.checkPendingTabs();
		}
	}

	/**
	 * 显示书城tab
	 */
	public static void showShopTab(Activity context) {
		// 返回到首页
		finishNonChangduActivities();
		// 返回到书城
		setShopShown(true);
		Activity parent = context.getParent();
		if (parent == null) {
			if (context instanceof Changdu) {
				((Changdu) context).checkPendingTabs();
			} else
				context.finish();
		} else if (!(parent instanceof Changdu)) {
			context.finish();
		} else {
			Changdu changdu = (Changdu) context.getParent();
			changdu.checkPendingTabs();
		}
	}

	/**
	 * 显示发现tab
	 */
	public static void showDiscoverTab(Activity context) {
		// 返回到首页
		finishNonChangduActivities();
		// 返回到发现tab
		setDiscoverShown(true);

		Activity parent = context.getParent();

		// A top-level Changdu switches tabs directly; anything else not hosted in Changdu finishes.
		if (parent == null && context instanceof Changdu) {
			((Changdu) context).checkPendingTabs();
		} else if (!(parent instanceof Changdu)) {
			context.finish();
		} else {
			Changdu changdu = (Changdu) parent;
			changdu.checkPendingTabs();
		}
	}

	public static void setDiscoverShown(boolean show) {
		MmkvHelper.getDefault().putBoolean(KEY_SHOW_DISCOVER, show);
	}

	public static void setShelfShown(boolean show) {
		MmkvHelper.getDefault().putBoolean(KEY_SHOW_SHELF, show);
	}

	public static void setShopShown(boolean show) {
		MmkvHelper.getDefault().putBoolean(KEY_SHOW_SHOP, show);
	}

	public static boolean startActivityByName(Activity context, String name, Bundle bundle, int regId) {
		Class<?> cls = null;
		try {
			// name must be a fully qualified class name; when it cannot be loaded the trace is
			// printed and false is returned without starting anything.
			cls = Class.forName(name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (null == cls)
			return false;

		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// regId is passed as the request code, so the result comes back to context's
		// onActivityResult with that value.
		context.startActivityForResult(intent, regId);
		return true;
	}
}
