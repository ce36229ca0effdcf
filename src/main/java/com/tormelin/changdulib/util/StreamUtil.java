/*
 * Static helpers that close, copy, read, write and hash streams and files. The outer methods log
 * failures through Logger.d and return null or false, while copy and toByteArray let IOException
 * reach them. Reading and writing both run through copy: copyFile goes through writeToFile, and
 * readBytes through toByteArray. Streams a method opens itself are closed in finally; streams
 * passed in are left open for the caller.
 */
package com.tormelin.changdulib.util;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 流与文件的读写、复制和关闭。
 */
public class StreamUtil {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Same as closeQuietly.
	 */
	public static void close(Closeable closeable) {
		closeQuietly(closeable);
	}

	/**
	 * Same as closeQuietly.
	 */
	public static void closeStream(Closeable closeable) {
		closeQuietly(closeable);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
				Logger.d(e);
			}
		}
	}

	public static void closeQuietly(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Throwable e) {
				Logger.d(e);
			}
		}
	}

	/** 统一路径分隔符为 '/'（压缩包中的路径可能用 '\\'）。 */
	public static String convertPath(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			// The result is the sum of the counts each read returned, so it equals the bytes
			// written even when a read returns less than 8192.
			total += n;
		}
		// Flushes once at the end, so a buffered out has received all data on return; out itself
		// is not closed.
		out.flush();
		return total;
	}

	public static boolean copy(File src, File dst) {
		return copyFile(src, dst, true);
	}

	/** 复制文件；overwrite 为 false 且目标已存在时不复制。 */
	public static boolean copyFile(File src, File dst, boolean overwrite) {
		// dst must not be null, since its exists() is called without a check; a missing src, or a
		// directory given as src, returns false.
		if (src == null || !src.isFile() || (dst.exists() && !overwrite)) {
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			// writeToFile creates any missing parent directories of dst, replaces an existing dst,
			// and reports a write failure as false.
			return writeToFile(in, dst.getAbsolutePath());
		} catch (IOException e) {
			Logger.d(e);
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/** 读完整个流，出错返回 null。 */
	public static byte[] readBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return toByteArray(in);
		} catch (IOException e) {
			Logger.d(e);
			return null;
		}
	}

	public static byte[] readBytes(File file) {
		// A directory or a path that does not exist gives null before any stream is opened.
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readBytes(in);
		} catch (IOException e) {
			Logger.d(e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	public static byte[] readBytes(String path) {
		return path == null ? null : readBytes(new File(path));
	}

	public static String readToString(InputStream in) {
		byte[] bytes = readBytes(in);
		// The bytes are always decoded as UTF-8, whatever byte-order mark or declared encoding the
		// content has.
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public static String readFile(File file) {
		byte[] bytes = readBytes(file);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public static boolean writeToFile(InputStream in, String path) {
		return writeToFile(in, path, true);
	}

	/** 写入文件（自动建目录）；overwrite 为 false 且文件已存在时不写。 */
	public static boolean writeToFile(InputStream in, String path, boolean overwrite) {
		if (in == null || path == null) {
			return false;
		}
		File file = new File(path);
		// With overwrite false an existing file is left alone; with true, FileOutputStream
		// truncates it before writing.
		if (file.exists() && !overwrite) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// If mkdirs fails, the FileOutputStream constructor below throws, and the method
			// returns false.
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			copy(in, out);
			return true;
		} catch (IOException e) {
			Logger.d(e);
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	public static boolean saveToFile(InputStream in, String path) {
		return writeToFile(in, path, true);
	}

	public static boolean writeToFile(File file, String text) {
		// Null text returns false without touching the file; otherwise the text is written as
		// UTF-8, replacing any earlier content.
		return text != null && writeToFile(new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)),
				file.getAbsolutePath(), true);
	}

	/** 文件内容的 MD5（小写十六进制），读不到返回 null。 */
	public static String fileMd5(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// md5 handles its own errors, so only a failure to open the file is caught here.
			return md5(in);
		} catch (IOException e) {
			Logger.d(e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/** 流内容的 MD5（小写十六进制），出错返回 null。 */
	public static String md5(InputStream in) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff turns a byte of -1 into ff rather than ffffffff, and %02x pads
				// 0x0a to 0a, so the 16 digest bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.d(e);
			return null;
		}
	}
}
