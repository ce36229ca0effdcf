/*
 * Wraps a native unrar library to list and extract the entries of one RAR archive, passing the gbk
 * encoding name to each native call. The path and entry list are static, so all instances share
 * them. getInstance reuses the instance while the path is unchanged and clears the list when the
 * path changes. getArchivedFiles asks native code to list the archive only when the list is empty,
 * and native code fills it through addFile.
 */
package com.tormelin.unrar;

import com.tormelin.mainutil.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RARFile {
	private static RARFile rarFile;
	private static ArrayList<FileEntry> filelist = new ArrayList<FileEntry>();
	private static String rarFilePath;

	/**
	 * Sets the shared path before checking that the file exists, so the path changes even when
	 * this throws.
	 */
	public RARFile(String rarAbsolutePath) throws FileNotFoundException {
		rarFilePath = rarAbsolutePath;
		File f = new File(rarAbsolutePath);
		if (!f.exists()) {
			throw new FileNotFoundException("Could not find " + rarAbsolutePath);
		}
	}

	// Called from native code for each entry while listing the archive.
	private void addFile(String _fileName, long _size) {
		filelist.add(new FileEntry(_fileName, _size));
	}

	static {
		AppUtils.loadNativeLibrary("unrar");
	}

	public boolean extractFile(String sourceFileName, String targetDirectory) {
		return extraFile(rarFilePath, sourceFileName, targetDirectory, "gbk");
	}

	private native boolean extraFile(String rarfileName,
			String sourceFileName, String targetDirectory, String encode);

	private native boolean loadList(String rarfileName, String encode);

	public ArrayList<String> getArchivedFiles() {
		if (filelist.size() < 1) {
			loadList(rarFilePath, "gbk");
		}
		ArrayList<String> flist = new ArrayList<String>();
		for (int i = 0; i < filelist.size(); i++) {
			flist.add(filelist.get(i).getFileName());
		}
		return flist;
	}

	public static RARFile getInstance(String rarAbsolutePath)
			throws FileNotFoundException {
		if (rarFile == null || rarFilePath == null
				|| !rarFilePath.equals(rarAbsolutePath)) {
			rarFile = null;
			rarFile = new RARFile(rarAbsolutePath);
			filelist.clear();
		}
		return rarFile;
	}
}
