/*
 * Keeps library-wide settings in static fields that setters fill and getters read without any
 * checks, so each getter returns null until its value is set. init stores the context and creates
 * the one config instance.
 */
package com.tormelin.changdulib.config;

import android.content.Context;

/**
 * 库层的全局配置：应用 Context、包名、根路径，以及存储用的文件夹名、相对路径与清理广播名。
 */
public class AnalyticsConfig {

	private static AnalyticsConfig config;

	private static Context context;
	private static String packageName;
	private static String rootPath;
	private static String baseFolderName;
	private static String normalizedFolderName;
	private static String relativeName;
	private static String memoryAppRelDir;
	private static String cleanupAction;

	public static synchronized void init(Context ctx) {
		// Prefers the application context so that a passed-in activity is not kept, and falls back
		// to ctx when that is null.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// Repeated calls to init replace the context but keep the first config instance.
		if (config == null) {
			config = new AnalyticsConfig();
		}
	}

	public static AnalyticsConfig getConfig() {
		return config;
	}

	public static Context getContext() {
		return context;
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static String packageKey() {
		return packageName;
	}

	public static void setRootPath(String path) {
		rootPath = path;
	}

	public static void setBaseFolderName(String name) {
		baseFolderName = name;
	}

	public static void setNormalizedFolderName(String name) {
		normalizedFolderName = name;
	}

	/** 存储用的文件夹名，带前导分隔符（如 "/books"）。 */
	public static String folderName() {
		if (normalizedFolderName != null) {
			// A normalized name, once set, is returned as given; otherwise "books" and "/books"
			// both give "/books", and a missing base name gives null.
			return normalizedFolderName;
		}
		if (baseFolderName == null) {
			return null;
		}
		return baseFolderName.startsWith("/") ? baseFolderName : "/" + baseFolderName;
	}

	public static String relativeName() {
		return relativeName;
	}

	public static void setRelativeName(String name) {
		relativeName = name;
	}

	public static String memoryAppRelDir() {
		return memoryAppRelDir;
	}

	public static void setMemoryAppRelDir(String dir) {
		memoryAppRelDir = dir;
	}

	public static String cleanupAction() {
		return cleanupAction;
	}

	public static void setCleanupAction(String action) {
		cleanupAction = action;
	}
}
