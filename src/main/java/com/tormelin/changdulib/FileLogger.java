/*
 * Appends timestamped lines to debug_log.txt in the app's files directory, but only when
 * TestConfig turns on log writing and AnalyticsConfig already has a context.
 */
package com.tormelin.changdulib;

import android.util.Log;

import com.tormelin.changdulib.config.AnalyticsConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试日志写入文件（应用 files 目录下 debug_log.txt），只在 TestConfig 打开写日志时写。
 */
public class FileLogger {

	/**
	 * Synchronized so that lines from different threads are appended one whole entry at a time.
	 */
	public static synchronized void writeLog(String text) {
		if (!TestConfig.getInstance().isWriteLog() || AnalyticsConfig.getContext() == null) {
			return;
		}
		File file = new File(AnalyticsConfig.getContext().getFilesDir(), "debug_log.txt");
		FileWriter writer = null;
		try {
			// The file is opened in append mode, and I/O errors are only logged with Log.w rather
			// than passed to the caller.
			writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
		} catch (IOException e) {
			Log.w("FileLogger", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.w("FileLogger", e);
				}
			}
		}
	}

	public static void logException(Throwable t) {
		writeLog(Log.getStackTraceString(t));
	}
}
