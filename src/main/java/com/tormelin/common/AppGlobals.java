/*
 * Holds process-wide static state: initialize stores the app context and a text source, which
 * getCallback returns; other code reads and writes the public flags directly.
 */
package com.tormelin.common;

import android.content.Context;

public class AppGlobals {
	
	public static String name;

    public static boolean firstRun;
	
	public static Context context;
	
	public static boolean forceUpdate;
	
	public static boolean inited=false;
	
	private static TextSource callback;
	
	public static TextSource getCallback(){
		return callback;
	}
	
	
	public static void initialize(Context appContext, TextSource source) {
		context = appContext;
		callback=source;
	}
	
	
}
