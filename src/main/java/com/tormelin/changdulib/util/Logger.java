/*
 * Static logging front end that writes to android.util.Log under one tag. Every level method
 * funnels into write, which drops a message when its level bit is clear in logLevel or when it is
 * null, and prints throwables with their stack trace.
 */
package com.tormelin.changdulib.util;

import android.util.Log;

public class Logger {
	public static final boolean DEBUG = false;

	private static final String TAG = "Reader";

	/** Bit mask of the levels that reach the log: 1 debug, 2 info, 4 warn, 8 error. */
	private static int logLevel = 31;

	// Logging is disabled; messages are discarded.
	public static void log(String text){
	}

	/**
	 * Throwables passed here are written at error level, not debug.
	 */
	public static void log(Throwable t) {
		error(t);
	}

	/** Logs the calling method. */
	public static void log() {
		// Index 1 of the stack trace is the frame that called log(), since index 0 is this method;
		// it is logged at debug level.
		d(new Throwable().getStackTrace()[1]);
	}

	public static void log(int value) {
		d(value);
	}

	/**
	 * Takes a bit mask: 12 keeps warn (4) and error (8) and silences debug and info.
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
	}

	private static void write(int priority, int bit, Object message) {
		// With the default 31 all four level bits are set, so every non-null message is written.
		if ((logLevel & bit) == 0 || message == null) {
			return;
		}
		String text = message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : String.valueOf(message);
		Log.println(priority, TAG, text);
	}

	public static void d(Object message) {
		write(Log.DEBUG, 1, message);
	}

	public static void debug(Object message) {
		write(Log.DEBUG, 1, message);
	}

	public static void logDebug(Object message) {
		write(Log.DEBUG, 1, message);
	}

	public static void b(Object message) {
		write(Log.DEBUG, 1, message);
	}

	public static void p(Object message) {
		write(Log.DEBUG, 1, message);
	}

	public static void print(Object message) {
		write(Log.DEBUG, 1, message);
	}

	public static void trace() {
		write(Log.DEBUG, 1, new Throwable("trace"));
	}

	public static void info(Object message) {
		write(Log.INFO, 2, message);
	}

	public static void logInfo(Object message) {
		write(Log.INFO, 2, message);
	}

	public static void logMessage(Object message) {
		write(Log.INFO, 2, message);
	}

	public static void warn(Object message) {
		write(Log.WARN, 4, message);
	}

	public static void logWarning(Object message) {
		write(Log.WARN, 4, message);
	}

	public static void error(Object message) {
		write(Log.ERROR, 8, message);
	}

	public static void logError(Object message) {
		write(Log.ERROR, 8, message);
	}

	public static void logException(Throwable t) {
		write(Log.ERROR, 8, t);
	}

	public static void printException(Throwable t) {
		write(Log.ERROR, 8, t);
	}

	public static void printThrowable(Throwable t) {
		write(Log.ERROR, 8, t);
	}

	public static void logThrowable(Throwable t) {
		write(Log.ERROR, 8, t);
	}

	public static void exception(Throwable t) {
		write(Log.ERROR, 8, t);
	}
}
