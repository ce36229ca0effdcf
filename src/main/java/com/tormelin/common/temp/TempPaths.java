/*
 * Fixed paths under /temp/; templateFile is derived from tempDir, which gives /temp/templ.txt.
 */
package com.tormelin.common.temp;

public class TempPaths {

	public final static String logFile = "/temp/changdu.log";
	public final static String tempDir = "/temp/";
	public final static String uploadZipFile = "/temp/upload.zip";
	public final static String templateFile = TempPaths.tempDir + "templ.txt";
}
