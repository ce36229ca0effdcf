package app.util;

/**
 * Decides whether a web page may load past a certificate error. It may not: such pages are
 * cancelled.
 */
public class SslHelper {
	public static boolean shouldIgnoreSslError() {
		return false;
	}
}
