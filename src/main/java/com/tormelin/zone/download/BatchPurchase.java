/*
 * Keeps the one current chapter batch task and its chapter loader in static fields, along with a
 * static map of per-chapter counts plus a total, so activities and download tasks can share them.
 * Callers install a task with setTask, start it with startTask and drop everything with release.
 * Most other task methods forward to the task only when one is set. It also reads and writes the
 * batch purchase switch in shared preferences and routes purchase result codes to login, top-up or
 * error handling. It builds chapter key lists as HTML or XML, and gzip bytes for upload.
 */
package com.tormelin.zone.download;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.LibConstants;
import com.tormelin.common.ResultMessage;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.zone.LoadListener;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class BatchPurchase {

    public interface Callback {
        void onDone();
    }
	
	/**
	 * 当前任务
	 */
	private static ChapterAdvancer task;

	/**
	 * Returns false regardless of the stored settings or the current task.
	 */
	public static boolean isSupported() {
		return false;
	}

	private static LoadListener chapterLoader;

	/**
	 * Chapter entries are keyed by joinKey results, and the overall count sits under totalKey. The
	 * map is static, so every caller in the process shares it.
	 */
	private static HashMap<String, Integer> countMap = new HashMap<String, Integer>();

	public static void clearCounts() {
		if (countMap != null)
			countMap.clear();
	}

	public static void putCount(String key, int count) {
		if (countMap != null) {
			countMap.put(key, count);
		}
	}

	public static void setTotal(int total) {
		if (countMap != null) {
			countMap.put(totalKey, total);
		}
	}

	/**
	 * A missing total reads as 0, whereas getCount reports a missing key as -1.
	 */
	public static int getTotal() {
		try {
			if (countMap != null && countMap.containsKey(totalKey)) {
				return countMap.get(totalKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * -1 means "no entry", so callers can tell an absent chapter from one stored with a count of
	 * 0.
	 */
	public static int getCount(String key) {
		if (countMap != null && countMap.containsKey(key))
			return countMap.get(key);
		else
			return -1;
	}

	public static void removeCount(String key) {
		if (countMap != null)
			countMap.remove(key);
	}

	public static void setChapterLoader(LoadListener loader) {
		chapterLoader = loader;
	}

	/**
	 * 设置当前任务(FreeChapterDownloader/ChapterDownloadTask/AltChapterDownloadTask)
	 */
	public static void setTask(ChapterAdvancer _task) {
		// Passing null also clears the loader, so a later task must be given a loader again
		// through setChapterLoader.
		BatchPurchase.task = _task;

		if (task == null) {
			chapterLoader = null;
		}
	}

	public static void setTaskListener(ChapterAdvancer.Listener listener) {
		if (task != null) {
			task.setListener(listener);
		}
	}

	public static boolean hasChapterDownloadTask() {
		// This is a type check only; unlike isChapterDownloadTaskAlive, it is true even before the
		// task starts or after it ends.
		return task != null && task instanceof ChapterDownloadTask;
	}

	public static boolean hasAltChapterDownloadTask() {
		return task != null && task instanceof AltChapterDownloadTask;
	}

	public static ChapterAdvancer getTask() {
		return task;
	}

	public static LoadListener getChapterLoader() {
		return chapterLoader;
	}

	public static boolean containsChapter(ChapterItem chapterItem) {
		return task != null && task.isEligible(chapterItem);
	}

	public static boolean isTaskAlive() {
		return task != null && task.isAlive();
	}

	public static boolean isFreeDownloadRunning() {
		return isTaskAlive() && task instanceof FreeChapterDownloader;
	}

	public static boolean isChapterDownloadTaskAlive() {
		return isTaskAlive() && task instanceof ChapterDownloadTask;
	}

	/**
	 * 任务按钮
	 */
	public static boolean isBatchPurchaseOn() {
		// Mode 0 is Context.MODE_PRIVATE. The switch is on only when the stored value is
		// enabledState (-1). The default 0 counts as off here but as allowed in
		// isBatchPurchaseAllowed.
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", 0);
		return sp.getInt(batchPurchaseKey, defaultState) == enabledState;
	}

	/**
	 * 任务权限控制
	 */
	public static boolean isBatchPurchaseAllowed() {
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", 0);
		// Only an explicit disabledState (1) forbids it, so a preference that was never written
		// (0) is allowed.
		return sp.getInt(batchPurchaseKey, defaultState) != disabledState;
	}

	public static void setBatchPurchaseEnabled(boolean enabled) {
		// Maps true to enabledState (-1) and false to disabledState (1), so the default 0 cannot
		// be restored through this method. apply() writes in the background.
		int state = enabled ? -1 : 1;
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", 0);
		prefs.edit().putInt(batchPurchaseKey, state).apply();
	}

	/**
	 * 启动任务
	 */
	public static void startTask() {
		try {
			// A running task is left alone, so repeated calls do not start it twice. Any Throwable
			// from start is printed and swallowed.
			if (task != null && !task.running) {
				task.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void updateTaskFlags(boolean stop, boolean cancel) {
		if (task != null) {
			task.setCancelled(cancel);
			task.stop(stop);
		}
	}

	public static void notifyTask(String message) {
		if (task != null) {
			task.markFailed(message);
		}
	}

	public static String getTaskInfo() {
		// The task's result path carries status text, as FreeChapterDownloader shows with its
		// start message. This returns null when no task is set.
		return task != null ? task.getResultPath() : null;
	}

	public static void showTaskMessage(String message) {
		if (task != null) {
			task.setResultPath(message);
		}
	}

	/**
	 * 清理所有任务
	 */
	public static void release() {
		// Chapter ids are cleared on the old task before the reference is dropped, and the shared
		// counts are emptied, so the next task starts with no leftover state.
		if (task != null) {
			task.clearChapterIds();
		}
		clearCounts();
		task = null;
		chapterLoader = null;
	}

	public static void dispatchMessage(Activity activity, ResultMessage message, Callback callback) {
		if (activity != null && message != null) {
			Logger.logMessage("$$  >>>: dispatchMessage:" + message.getResultCode());
			int code = message.getResultCode();
			// Routing by result code: 10003 sends the user to login, and 10011 calls
			// MoneyNavigator.showNotEnough unless subCode is 100111. Any other code shows the
			// purchase error and closes a TROChapterActivity host.
			if (code != 10003) {
				if (code != 10011) {
					PurchaseHelper.showPurchaseError(message);
					if (activity != null && activity instanceof TROChapterActivity) {
						activity.finish();
					}
				} else if (message.subCode != 100111) {
					MoneyNavigator.showNotEnough(activity);
				}
			} else {
				// 10003: 打开登录页
				UserSession.setUser(null);
				// The session is cleared before the login screen opens, and the result comes back
				// to the activity with request code 4500.
				activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 4500);
				Logger.logMessage("$$  >>>: UserLoginActivityUserLoinActivityUserLoginActivity:");
			}
		}
	}

	public static int calcChapterIndex(final int realIndex, final int pageIndex, final int pageSize) {
		// pageIndex is 1-based. For example, realIndex 5 on page 3 with pageSize 100 gives 2 * 100
		// + 5 = 205.
		return (pageIndex - 1) * pageSize + realIndex;
	}

	private static final String batchPurchaseKey = "batch_purchase";
	private static final String chapterTitleFormat = "<i>%s</i>";
	private static final String xmlFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?><data>%s</data>";
	private static final int disabledState = 1;
	private static final int enabledState = -1;
	private static final int defaultState = 0;
	private static final String totalKey = "total";
	/**
	 * This is the query parameter prefix that extractFreeType searches for.
	 */
	private static final String freeTypePrefix = "freetype=";

	public static String joinKey(String ordinal, String name) {
		// For example, ordinal "12" and name "Intro" give "12_Intro", the countMap key for a
		// chapter.
		return String.format("%1$s_%2$s", ordinal, name);
	}

	/**
	 * 生成章节列表字符串
	 */
	public static String buildChapterListHtml(List<ChapterItem> chapterItems, boolean isAutoBuy) {
		StringBuilder chapterListBuilder = new StringBuilder();
		// A null or empty list gives "". In auto-buy mode only the first chapter is considered;
		// otherwise every free chapter is listed. Each listed key is wrapped as <i>key</i>, and
		// non-free chapters are skipped.
		if (chapterItems != null && !chapterItems.isEmpty()) {
			if (isAutoBuy) {
				final ChapterItem item = chapterItems.get(0);
				if (item != null && item.isFree()) {
					chapterListBuilder.append(String.format(chapterTitleFormat, item.getKey()));
				}
			} else {
				for (ChapterItem c : chapterItems) {
					if (c != null && c.isFree()) {
						chapterListBuilder.append(String.format(chapterTitleFormat, c.getKey()));
					}
				}
			}
		}
		return chapterListBuilder.toString();
	}

	public static String buildChapterHtml(ChapterItem chapterItem) {
		StringBuilder chapterListBuilder = new StringBuilder();

		if (chapterItem != null) {
			chapterListBuilder.append(String.format(chapterTitleFormat, chapterItem.getKey()));
		}

		return chapterListBuilder.toString();
	}

	public static String wrapXml(String chapterHtml) {
		// Null or empty input yields an empty data element after the XML declaration.
		return String.format(xmlFormat, TextUtils.isEmpty(chapterHtml) ? "" : chapterHtml);
	}

	public static void writeGzipFile(String fileName, String content) {
		FileOutputStream fos = null;
		GZIPOutputStream gos = null;
		try {
			File file = new File(fileName);
			fos = new FileOutputStream(file);
			gos = new GZIPOutputStream(fos);
			// getBytes() here uses the platform default charset, unlike compressForUpload, which
			// uses LibConstants.CHARSET. Failures are only logged, so the caller gets no error.
			gos.write(content.getBytes());
			gos.flush();
			fos.flush();
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			// 先关闭gzip流, 以写出剩余数据
			StreamUtil.closeQuietly(gos);
			StreamUtil.closeQuietly(fos);
		}
	}

	public static byte[] compressForUpload(String content) {
		byte[] bs = null;
		if (!TextUtils.isEmpty(content)) {
			// Compresses through a temp file and reads the result back. Empty or null content
			// returns null without touching the file. Any earlier temp file is deleted first.
			String fileName = StorageUtils.getWritablePath("/temp/upload.zip");
			new File(fileName).delete();
			BufferedOutputStream bos = null;
			GZIPOutputStream gos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(fileName));
				gos = new GZIPOutputStream(bos);
				gos.write(content.getBytes(LibConstants.CHARSET));
				gos.flush();
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				// Closing the gzip stream writes its trailer, and both streams are closed before
				// the file is read back below.
				StreamUtil.closeQuietly(gos);
				StreamUtil.closeQuietly(bos);
			}

			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(fileName));
				baos = new ByteArrayOutputStream();
				// Reads the compressed file in 2 KB chunks until read returns -1. If opening or
				// reading fails, bs stays null.
				int bufferSize = 2 * 1024;
				byte[] buf = new byte[bufferSize];
				int length = 0;
				while (true) {
					length = bis.read(buf, 0, bufferSize);
					if (length == -1) {
						break;
					}
					baos.write(buf, 0, length);
				}
				baos.flush();
				bs = baos.toByteArray();
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				StreamUtil.closeQuietly(baos);
				StreamUtil.closeQuietly(bis);
			}

		}
		return bs;
	}

	public static boolean hasCount(String key) {
		return countMap != null && countMap.containsKey(key);
	}

	public static String extractFreeType(String url) {
		// If the input parses as an NdAction, its inner URL is searched instead of the raw string.
		NdAction.ActionData data = NdAction.ActionData.parse(url);

		if (data != null) {
			url = data.getUrl();
		}

		if (!TextUtils.isEmpty(url) && url.contains(freeTypePrefix)) {
			// For example, "book?id=7&freetype=2&page=1" is cut to "freetype=2&page=1" and split
			// on "&". The first part, "freetype=2", is returned whole, prefix included. The
			// contains check is case-sensitive, so the prefix is only found in lower case even
			// though startsWith compares a lower-cased part.
			url = url.substring(url.indexOf(freeTypePrefix));
			if (!TextUtils.isEmpty(url)) {
				String[] array = TextUtils.split(url, "&");
				if (array != null && array.length > 0) {
					for (String e : array) {
						if (!TextUtils.isEmpty(e) && e.toLowerCase().startsWith(freeTypePrefix)) {
							return e;
						}
					}
				}
			}
		}
		// Returns an empty string, never null, when no freetype parameter is found.
		return "";
	}
}
