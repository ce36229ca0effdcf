/*
 * Holds process-wide static settings (two port numbers and a package name string) plus the last
 * result code and message, which setResult stores and the getters read back.
 */
package app.config;

import android.content.Context;

import app.util.AppContext;

public class AppConfig {
	public static int primaryPort = 9111;
	public static int secondaryPort = 9113;
	public static String packageName = "com.ralmetix.android.app";
	
	public interface StatusCodes {
		int CODE_NONE = -1;
		int CODE_ZERO = 0;
		int CODE_ONE = 1;
		int CODE_TWO = 2;
	}

	public interface ResultListener {
		void onResult(int code, String msg);
	}

	private static ResultListener resultListener = null;

	public static ResultListener getResultListener() {
		return resultListener;
	}

	/**
	 * Starts at -1, the same value as StatusCodes.CODE_NONE, until setResult is called.
	 */
	private static int resultCode = -1;
	private static String resultMessage = "";
	private static Context appContext;

	public static String getResultMessage() {
		return resultMessage;
	}

	public static int getResultCode() {
		return resultCode;
	}

	/**
	 * Clears both the shared AppContext holder and the local context reference, but leaves
	 * resultCode and resultMessage as they are.
	 */
	public static void reset() {
		AppContext.setContext(null);
		appContext = null;
	}

	public static void setResult(int resultCode, String resultMessage) {
		AppConfig.resultCode = resultCode;
		AppConfig.resultMessage = resultMessage;
	}

}
