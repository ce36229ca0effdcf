/*
 * Maps app-relative paths to absolute paths in external app storage (sdcardRoot) or internal data
 * storage (memoryRoot), choosing by free space and writability. initPaths sets sdcardRoot and must
 * run before any path method. resolveFile is the core: several methods strip a known root with
 * stripBaseRoot, resolve the rest and fall back to the external app folder. Folder names, the
 * package key and the broadcast action live in AnalyticsConfig, and some are derived and cached on
 * first use. The class also schedules a repeating cleanup broadcast and lists storage volumes by
 * reflection.
 */
package com.tormelin.changdulib.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.config.AnalyticsConfig;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
	public final static String memoryRoot = Environment.getDataDirectory()
			.getAbsolutePath(); // 内存卡跟路径
	public static String sdcardRoot; // 默认是sdcard
	/**
	 * 20 × 1024 × 1024 = 20,971,520 bytes.
	 */
	public final static long MIN_FREE_SPACE = (1024 * 1024 * 20);
	
	public static void setBaseFolder(String folderName) {
		if (!TextUtils.isEmpty(folderName)) {
			AnalyticsConfig.setBaseFolderName(folderName);
		}
	}

	/**
	 * Adds a leading separator when it is missing, so "books" is stored as "/books".
	 */
	public static void setNormalizedFolder(String normalizedFolder) {
		if (!TextUtils.isEmpty(normalizedFolder)) {
			String separator = File.separator;
			String folder = normalizedFolder.startsWith(separator) ? normalizedFolder : (separator + normalizedFolder);
			AnalyticsConfig.setNormalizedFolderName(folder);
		}
	}

	/**
	 * Counts the existing file's length as reusable space: needing 50 MB with 30 MB free and a 25
	 * MB old copy gives 55 MB, which is enough. External storage wins when it has strictly more
	 * than fileSize and its app folder is writable. Next comes internal storage with room;
	 * otherwise the result has a null path and both flags false. The flags report both areas
	 * whichever path is chosen.
	 */
	public static synchronized PathInfo resolveFile(String fullPath, long fileSize) {
		// 统一格式符／开头
		String relDirPath = fullPath.startsWith("/") ? fullPath : ("/" + fullPath);
		String sdcardPath = sdcardRoot + getFolderName() + relDirPath;
		String memoryPath = memoryRoot + getMemoryAppRelDir() + (relDirPath.startsWith("/") ? relDirPath : ("/" + relDirPath)) ;
		
		File sdcardFile = new File(sdcardPath);
		File memoryFile = new File(memoryPath);
		boolean sdcardFileExists = sdcardFile.exists();
		boolean memoryFileExists = memoryFile.exists();

		long sdcardBytesNeed = getSdcardAvailableBytes() + sdcardFile.length();
		if (sdcardBytesNeed > fileSize) {
			if (canWriteSdcard()) {
				return new PathInfo(sdcardPath, sdcardFileExists,
						memoryFileExists);
			}
		}

		long memoryBytesNeed = getMemoryAvailableBytes() + memoryFile.length();
		if (memoryBytesNeed > fileSize) {
			return new PathInfo(memoryPath, sdcardFileExists, memoryFileExists);
		}

		return new PathInfo(null, false, false);
	}

	/**
	 * Resolves the app's base folder itself, so true means resolveFile found room in one of the
	 * two areas.
	 */
	public synchronized static boolean hasEnoughSpace(long fileSize) {
		PathInfo info = resolveFile(stripBaseRoot("/"), fileSize);
		String fullPath = info.getPath();
		return !TextUtils.isEmpty(fullPath);
	}

	/**
	 * Starts one new thread per job; the lock only covers starting them.
	 */
	public static synchronized void runInBackground(Runnable... jobs) {
		for (int i = 0; i < jobs.length; i++) {
			new Thread(jobs[i]).start();
		}
	}

	// 解析存储中的全路径，无法解析时返回null
	public synchronized static String getAbsolutePath(String path) {
		// Null or empty input gives "", and exceptions give null. A path under either root that
		// contains the relative folder name is returned as is. Otherwise the path is treated as
		// relative. If a copy exists in either area, the path resolveFile picks is returned. An
		// absolute path under a root is returned unchanged, and anything else gives null.
		if (path == null || path.equals("")) {
			return "";
		}

		String fullPath = null;
		try {
			if (path.toLowerCase().startsWith(
					sdcardRoot.toLowerCase() + "/")
					|| path.toLowerCase().startsWith(
							memoryRoot.toLowerCase() + "/")) {
				if (path.toLowerCase().indexOf(
						getRelativeName().toLowerCase() + "/") >= 0) {
					if (TestConfig.getInstance().isWriteLog()) {
						FileLogger.writeLog("getAbsolutePath:" + path);
					}
					return path;
				}
			}

			PathInfo info = resolveFile(path, 0);
			if (info.isFileExists()) {
				fullPath = info.getFullPath();
			} else if (info.isFallbackExists()) {
				fullPath = info.getDisplayPath();
			} else if (path.toLowerCase().startsWith(
					sdcardRoot.toLowerCase() + "/")
					|| path.toLowerCase().startsWith(
							memoryRoot.toLowerCase() + "/")) {
				if (TestConfig.getInstance().isWriteLog()) {
					FileLogger.writeLog("getAbsolutePath:" + path);
				}
				return path;
			}
		} catch (Exception e) {
			return null;
		}

		if (TestConfig.getInstance().isWriteLog()) {
			FileLogger.writeLog("getAbsolutePath:" + fullPath);
		}

		return fullPath;
	}

	/**
	 * Strips a known app root, picks an area with room for maxSize, and falls back to
	 * getWritablePath when neither area has room.
	 */
	public static synchronized String getFilePath(String path,
			long maxSize) {
		path = stripBaseRoot(path);
		PathInfo info = resolveFile(path, maxSize);
		String fullPath = info.getPath();
		if (!TextUtils.isEmpty(fullPath)) {
			return fullPath;
		}

		return getWritablePath(path);
	}

	/**
	 * Full app paths come back unchanged, as does any path when the root check throws. Otherwise a
	 * path found in storage is used, and a path not found goes under the external app folder:
	 * "a/b.ndb" becomes sdcardRoot + folder + "/a/b.ndb".
	 */
	public static synchronized String getWritablePath(String path) {
		if (path == null) {
			return null;
		}

		try {
			if (path.toLowerCase().startsWith(
					sdcardRoot.toLowerCase() + "/")
					|| path.toLowerCase().startsWith(
							memoryRoot.toLowerCase() + "/")) {
				if (path.toLowerCase().indexOf(
						getRelativeName().toLowerCase() + "/") >= 0) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}

		String fullPath = null;
		fullPath = getAbsolutePath(path);
		if (fullPath == null) {
			fullPath = ensureSdcardAppDir()
					+ (!path.startsWith("/") ? ("/" + path) : path);
		}

		return fullPath;
	}

	// 返回全路径
	public static synchronized String ensureDirectory(String relDirPath) {
		// Size 0 picks an area by space only. Every branch creates the directory it returns.
		String fullPath = resolveFile(relDirPath, 0).getPath();
		if (fullPath != null) {
			new File(fullPath).mkdirs();
		} else {
			// 默认放到sdcard
			File sdcard = new File(sdcardRoot);
			// Reached only when neither area has room; external storage is used whenever its root
			// directory exists.
			if (sdcard.exists()) {
				fullPath = sdcardRoot + getFolderName()
						+ (relDirPath.startsWith("/") ? relDirPath : ("/" + relDirPath));

				File fullPathFile = new File(fullPath);
				fullPathFile.mkdirs();
			} else {
				fullPath = memoryRoot + getMemoryAppRelDir() + (relDirPath.startsWith("/") ? relDirPath : ("/" + relDirPath));
				File fullPathFile = new File(fullPath);
				fullPathFile.mkdirs();
			}
		}

		return fullPath;
	}

	/**
	 * Returns the folder name without its leading separator ("/books" gives "books"), cached in
	 * AnalyticsConfig on the first non-empty result. Path checks search for it case-insensitively.
	 */
	public static String getRelativeName() {
		if (TextUtils.isEmpty(AnalyticsConfig.relativeName())) {
			String relativeName = getFolderName();
			if (!TextUtils.isEmpty(relativeName)) {
				String separator = File.separator;
				if (relativeName.startsWith(separator)) {
					relativeName = relativeName.substring(1);
				}

				AnalyticsConfig.setRelativeName(relativeName);
			}
		}
		return AnalyticsConfig.relativeName();
	}

	/**
	 * The block count is widened to long before multiplying, so 3,000,000 blocks of 4096 bytes
	 * give 12,288,000,000 without int overflow. Any error returns 0, so external space then counts
	 * only the existing file's length.
	 */
	private static long getSdcardAvailableBytes() {
		try {
			StatFs sdcardStat = new StatFs(sdcardRoot);
			long sdcardAvailBlocks = Long.valueOf(sdcardStat
					.getAvailableBlocks());
			long sdcardBlockSize = sdcardStat.getBlockSize();

			return sdcardAvailBlocks * sdcardBlockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Same computation for internal storage, but exceptions propagate to the caller.
	 */
	private static long getMemoryAvailableBytes() {
		StatFs sdcardStat = new StatFs(memoryRoot);
		long sdcardAvailBlocks = Long.valueOf(sdcardStat.getAvailableBlocks());
		long sdcardBlockSize = sdcardStat.getBlockSize();

		return sdcardAvailBlocks * sdcardBlockSize;
	}
	
	public static String getSdcardAppDir() {
		return sdcardRoot + getFolderName();
	}

	public static String getMemoryAppDir() {
		return memoryRoot + getMemoryAppRelDir();
	}

	/**
	 * Built once and cached: package key "com.x" and folder "/books" give "/data/com.x/books",
	 * which is appended to memoryRoot. Later folder changes don't update it.
	 */
	public static String getMemoryAppRelDir() {
		if (TextUtils.isEmpty(AnalyticsConfig.memoryAppRelDir())) {
			AnalyticsConfig.setMemoryAppRelDir("/data/" + getPackageKey()
					+ getFolderName());
		}

		return AnalyticsConfig.memoryAppRelDir();
	}

	public static String getFolderName() {
		return AnalyticsConfig.folderName();
	}

	public static String getPackageKey() {
		return AnalyticsConfig.packageKey();
	}

	/**
	 * Built once as packageKey + ".broadcast.startCleanUp" and cached in AnalyticsConfig.
	 */
	public static String getCleanupAction() {
		if (TextUtils.isEmpty(AnalyticsConfig.cleanupAction())) {
			AnalyticsConfig.setCleanupAction(getPackageKey() + ".broadcast.startCleanUp");
		}

		return AnalyticsConfig.cleanupAction();
	}

	private static String getSdcardRoot() {
		return sdcardRoot;
	}

	public synchronized static boolean isExternalMounted() {
		String storageState = Environment.getExternalStorageState();
		return storageState.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Removes everything through the first "/" + relative name while keeping the original case.
	 * With root "/ext", name "books" and path "/ext/books/a/b.ndb", the index is 4, plus 6, giving
	 * "/a/b.ndb". Paths outside the app folder come back unchanged, null or empty gives "", and an
	 * error returns the input.
	 */
	public synchronized static String stripBaseRoot(String path) {
		String fullPath = path;

		if (path == null || path.length() == 0) {
			return "";
		}

		try {
			if (path.toLowerCase().startsWith(
					sdcardRoot.toLowerCase() + "/")
					|| path.toLowerCase().startsWith(
							memoryRoot.toLowerCase() + "/")) {
				if (path.toLowerCase().indexOf(
						getRelativeName().toLowerCase() + "/") >= 0) {
					int pos = path.toLowerCase().indexOf(
							"/" + getRelativeName().toLowerCase());
					pos += ("/" + getRelativeName()).length();
					fullPath = path.subSequence(pos, path.length()).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}

		return fullPath;
	}

	/**
	 * False when the app folder is missing or not writable.
	 */
	public synchronized static boolean canWriteSdcard() {
		String fullPath = sdcardRoot + getFolderName();
		return new File(fullPath).canWrite();
	}

	/**
	 * mkdir creates only the last level, so the root directory must already exist.
	 */
	public synchronized static String ensureSdcardAppDir() {
		String sdcardAppDir = sdcardRoot + getFolderName();

		File sdcardAppDirFile = new File(sdcardAppDir);

		if (!sdcardAppDirFile.exists()) {
			sdcardAppDirFile.mkdir();
		}

		return sdcardRoot + getFolderName();
	}

	public synchronized static boolean isWritableFile(String fullPath) {
		if (!TextUtils.isEmpty(fullPath)) {
			File file = new File(fullPath);

			return file.exists() && file.canWrite();
		}

		return false;
	}

	/**
	 * Treats relPath as relative to the app folder and checks both areas.
	 */
	public synchronized static boolean isInStorage(String relPath) {
		PathInfo info = resolveFile(relPath, 0);
		return info.isFileExists() || info.isFallbackExists();
	}

	public synchronized static void scheduleCleanup(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// 启动清理广播
		Intent intent = new Intent();
		intent.setAction(getCleanupAction());
		PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// FLAG_CANCEL_CURRENT cancels any matching pending intent first, and the analytics helper
		// calls receive the same arguments around its creation. ELAPSED_REALTIME counts from boot
		// and does not wake the device.
		PendingIntent sender = PendingIntent.getBroadcast(
				context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// 10分钟后首次触发，之后每天触发一次
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 10 * 60 * 1000L, 3600 * 24 * 1000, sender);
	}

	/**
	 * A null external directory makes getAbsolutePath throw NullPointerException, which is caught,
	 * so sdcardRoot falls back to memoryRoot.
	 */
	public static final void initPaths(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				sdcardRoot = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
			} else {
				sdcardRoot = context.getExternalCacheDir().getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();

			sdcardRoot = memoryRoot;
		}

		if (TestConfig.getInstance().isWriteLog()) {
			FileLogger.writeLog("SDCARD_BASEPATH:" + sdcardRoot);
			FileLogger.writeLog("MEMORY_BASEPATH:" + memoryRoot);
		}
	}

	/**
	 * Calls the hidden getVolumePaths by reflection and keeps only existing directories whose
	 * listing is non-null; reflection failures print a trace and return null.
	 */
	public static String[] getVolumePaths(Context context) {
		StorageManager mStorageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);

		Method getVolumePaths = null;
		String[] paths = null;
		try {
			getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			paths = (String[]) getVolumePaths.invoke(mStorageManager);

			// 过滤掉不可用的路径
			List<String> arrayList = new ArrayList<String>(paths.length);
			for (String path : paths) {
				File file = new File(path);
				if (file.exists() && file.isDirectory()
						&& file.list() != null) {
					arrayList.add(path);
				}
			}

			paths = new String[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				paths[i] = arrayList.get(i);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return paths;
	}
}
