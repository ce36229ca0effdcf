package com.tormelin.zip;

import com.tormelin.mainutil.AppUtils;

public class ZipJNIInterface {
	static {
		// Loads the native library once, when the class is first initialised, so the native
		// methods below can bind.
		AppUtils.loadNativeLibrary("unzip");
	}

	/**
	 * 解压zip包
	 * 
	 * @param zipPath
	 *            zip包路径
	 * @param dstPath
	 *            解压目录
	 * @param password
	 *            ZIP解包密码
	 */
	public static native boolean UnZip(String zipPath, String dstPath,String allPath,String password);

	public static native Object getZipEntries(String zipPath);


}
