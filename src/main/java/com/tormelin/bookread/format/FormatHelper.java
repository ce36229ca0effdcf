package com.tormelin.bookread.format;

import android.text.TextUtils;

import com.tormelin.download.DownloadData;

import java.io.File;

/**
 * 下载完成后按文件格式补全任务路径的扩展名
 */
public class FormatHelper {

	/**
	 * Gives the task's path the extension of its file type (e.g. ".txt") when the path has none;
	 * a path with an extension is kept. Only the task changes: the file on disk is renamed to the
	 * task's path by the caller.
	 */
	public static void applyFormat(DownloadData task, String fileType) {
		String path = task.getPath();
		if (TextUtils.isEmpty(fileType) || TextUtils.isEmpty(path)) {
			return;
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf(File.separator)) {
			task.setPath(path + fileType);
		}
	}
}
