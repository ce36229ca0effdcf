package com.tormelin.browser.compressfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ResultMessage;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.filter.RequestFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import f.a.a.a.p;

/**
 * A zip archive read through java.util.zip. Entry names without the UTF-8 flag are read as GBK.
 * Entries are addressed by name, or by their index in the archive's own order.
 */
public class ZipCompressFile extends CompressFile implements java.io.Closeable {

	private ZipFile zipFile;

	public ZipCompressFile(String path) {
		super(path);
		try {
			zipFile = new ZipFile(new File(path), Charset.forName("GBK"));
		} catch (Exception e) {
			Logger.printException(e);
			zipFile = null;
		}
	}

	/**
	 * The stream of one entry from getEntries; the caller closes it.
	 */
	public InputStream getEntryStream(p entry) throws IOException {
		return zipFile.getInputStream(zipFile.getEntry(entry.getName()));
	}

	public boolean isOpen() {
		return zipFile != null;
	}

	public void close() {
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
				Logger.printException(e);
			}
			zipFile = null;
		}
	}

	/**
	 * Entries in archive order, as f.a.a.a.p.
	 */
	public Enumeration<p> getEntries() {
		final List<p> entries = listEntries();
		return java.util.Collections.enumeration(entries);
	}

	private List<p> listEntries() {
		List<p> entries = new ArrayList<p>();
		if (zipFile == null) {
			return entries;
		}
		Enumeration<? extends ZipEntry> e = zipFile.entries();
		while (e.hasMoreElements()) {
			entries.add(new p(e.nextElement()));
		}
		return entries;
	}

	public ArrayList filterEntries(RequestFilter filter) throws IOException {
		if (zipFile == null) {
			throw new IOException("zip not open: " + path);
		}
		ArrayList<p> result = new ArrayList<p>();
		for (p entry : listEntries()) {
			if (!entry.isDirectory() && filter.accept(entry)) {
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * File entry names in archive order; null when the archive is not open.
	 */
	@Override
	public ArrayList<String> getEntryNames() {
		if (zipFile == null) {
			return null;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (p entry : listEntries()) {
			names.add(entry.getName());
		}
		return names;
	}

	@Override
	public ArrayList<String> getReadableFiles() {
		ArrayList<String> names = getEntryNames();
		if (names == null || names.isEmpty()) {
			return null;
		}
		ArrayList<String> readable = new ArrayList<String>();
		for (String name : names) {
			if (AppUtils.endsWithAnySuffix(name, R.array.fileEndingImage)
					|| AppUtils.endsWithAnySuffix(name, R.array.fileEndingText)
					|| AppUtils.endsWithAnySuffix(name, R.array.fileEndingHTML)) {
				readable.add(name);
			}
		}
		return readable;
	}

	@Override
	public ArrayList<String> getImageFiles() {
		ArrayList<String> names = getEntryNames();
		if (names == null || names.isEmpty()) {
			return null;
		}
		ArrayList<String> images = new ArrayList<String>();
		for (String name : names) {
			if (AppUtils.endsWithAnySuffix(name, R.array.fileEndingImage)) {
				images.add(name);
			}
		}
		return images;
	}

	/**
	 * Cache file for one entry, mirroring the archive path under /temp/zip_cache.
	 */
	public static String getTempCachePath(String zipPath, String entryName) {
		return StorageUtils.getWritablePath("/temp/zip_cache" + StorageUtils.stripBaseRoot(zipPath) + "/" + entryName);
	}

	private ZipEntry findEntry(String name, int index) {
		if (zipFile == null || TextUtils.isEmpty(name)) {
			return null;
		}
		if (index >= 0) {
			List<p> entries = listEntries();
			if (index < entries.size() && name.equals(entries.get(index).getName())) {
				return zipFile.getEntry(entries.get(index).getName());
			}
		}
		return zipFile.getEntry(name);
	}

	private boolean writeEntry(ZipEntry entry, String destPath, boolean overwrite) throws IOException {
		if (entry == null || hasParentSegment(entry.getName())) {
			return false;
		}
		File dest = new File(destPath);
		if (dest.exists() && !overwrite) {
			return true;
		}
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		InputStream in = zipFile.getInputStream(entry);
		OutputStream out;
		try {
			out = new FileOutputStream(dest);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return true;
	}

	private static boolean hasParentSegment(String name) {
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Extracts the named entry to destPath; throws when the entry is missing.
	 */
	public void extractEntry(String name, String destPath) throws IOException {
		extractEntryByIndex(name, destPath, -1);
	}

	/**
	 * Like extractEntry, preferring the entry at index when its name matches.
	 */
	public void extractEntryByIndex(String name, String destPath, int index) throws IOException {
		if (!writeEntry(findEntry(name, index), destPath, true)) {
			throw new IOException("no entry " + name + " in " + path);
		}
	}

	/**
	 * Extracts the entry into its cache file (see getTempCachePath) and returns that path, or null.
	 */
	public String extractEntry(String name, int index) {
		String destPath = getTempCachePath(path, name);
		try {
			return writeEntry(findEntry(name, index), destPath, false) ? destPath : null;
		} catch (IOException e) {
			Logger.printException(e);
			return null;
		}
	}

	@Override
	public String extractFile2(String fileName, boolean isOverWrite) {
		try {
			String savedPath = StorageUtils.resolveFile("/temp/" + fileName, 10L).getPath();
			return writeEntry(findEntry(fileName, -1), savedPath, isOverWrite) ? savedPath : null;
		} catch (IOException e) {
			Logger.printException(e);
			return null;
		}
	}

	/**
	 * Extracts the named entry to /temp/targetName.
	 */
	public void extractEntryToTemp(String name, String targetName) throws IOException {
		extractEntry(name, StorageUtils.getWritablePath("/temp/" + targetName));
	}

	/**
	 * Extracts the first readable entry to destPath and returns destPath, or null.
	 */
	public String extractFirstEntryDecoded(String destPath, boolean overwrite) {
		ArrayList<String> readable = getReadableFiles();
		if (readable == null || readable.isEmpty()) {
			return null;
		}
		try {
			return writeEntry(findEntry(readable.get(0), -1), destPath, overwrite) ? destPath : null;
		} catch (IOException e) {
			Logger.printException(e);
			return null;
		}
	}

	/**
	 * Extracts every entry under dir, keeping the entry paths.
	 */
	public void extractAllTo(String dir, boolean overwrite) throws IOException {
		if (zipFile == null) {
			throw new IOException("zip not open: " + path);
		}
		for (p entry : listEntries()) {
			if (entry.isDirectory()) {
				new File(dir, entry.getName()).mkdirs();
			} else {
				writeEntry(zipFile.getEntry(entry.getName()), new File(dir, entry.getName()).getPath(), overwrite);
			}
		}
	}

	/**
	 * Extracts the archive's first file entry into dir as name plus the entry's extension. Code 0
	 * on success, -1 when the archive or entry can't be read.
	 */
	public static ResultMessage unzipFirst(String zipPath, String dir, String name, boolean overwrite) {
		ZipCompressFile zip = new ZipCompressFile(zipPath);
		try {
			for (p entry : zip.listEntries()) {
				if (entry.isDirectory()) {
					continue;
				}
				String entryName = entry.getName();
				int dot = entryName.lastIndexOf('.');
				String ext = dot > entryName.lastIndexOf('/') ? entryName.substring(dot) : "";
				String dest = new File(StorageUtils.getWritablePath(dir), name + ext).getPath();
				zip.writeEntry(zip.zipFile.getEntry(entryName), dest, overwrite);
				return new ResultMessage(0);
			}
			return new ResultMessage(-1);
		} catch (Exception e) {
			ResultMessage result = new ResultMessage(-1);
			result.exception = e;
			return result;
		} finally {
			zip.close();
		}
	}

	/**
	 * Unzips a downloaded entity into dir under its name; see unzipFirst.
	 */
	public static ResultMessage unzip(String zipPath, String dir, String name, boolean overwrite) {
		return unzipFirst(zipPath, dir, name, overwrite);
	}

	/**
	 * Intent that opens text entry index (in archive order, text entries only) of a zip in the
	 * text viewer, with the archive's chapter lists as the archive browser passes them.
	 */
	public static Intent buildOpenIntent(Activity activity, String zipPath, Bundle bundle, int index) throws IOException {
		ZipCompressFile zip = new ZipCompressFile(zipPath);
		if (!zip.isOpen()) {
			throw new IOException("zip not open: " + zipPath);
		}
		try {
			ArrayList<String> names = zip.getEntryNames();
			ArrayList<String> chapters = new ArrayList<String>();
			ArrayList<String> entryIds = new ArrayList<String>();
			for (int i = 0; i < names.size(); i++) {
				if (AppUtils.endsWithAnySuffix(names.get(i), R.array.fileEndingText)) {
					chapters.add(names.get(i));
					entryIds.add(Integer.toString(i));
				}
			}
			if (index < 0 || index >= chapters.size()) {
				return null;
			}
			Intent intent = new TextViewerIntents.Builder(activity).build();
			Bundle extras = bundle == null ? new Bundle() : new Bundle(bundle);
			extras.putString("absolutePath", zipPath);
			extras.putString("compressFileAbsolutePath", zipPath);
			extras.putString("chapterName", chapters.get(index));
			extras.putInt("chapterIndex", Integer.parseInt(entryIds.get(index)));
			extras.putStringArrayList("filePathList", chapters);
			extras.putStringArrayList("fileList", chapters);
			extras.putStringArrayList("compressEntryIdList", entryIds);
			extras.putInt("filePosition", index);
			intent.putExtras(extras);
			return intent;
		} finally {
			zip.close();
		}
	}
}
