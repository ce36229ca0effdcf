package app.util;

public class Logger {
	/**
	 * Constant false, so any check on DEBUG never takes the debug branch.
	 */
	public static final boolean DEBUG = false;

	// Logging is disabled; messages are discarded.
	public static void log(String text){
	}
}
