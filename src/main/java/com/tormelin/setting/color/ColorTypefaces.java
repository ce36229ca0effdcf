/*
 * Finds the reading fonts installed as files in the writable font folder and turns them into
 * Typefaces, falling back to the default typeface for the default names and for any name whose
 * file is missing or can't be loaded. loadTypefaces, run by init, refresh and a successful
 * installFont, empties the typeface cache and rebuilds the FontInfo list with one entry per
 * non-empty file. Each entry is marked bought, with price -1 and no download URL. getTypeface
 * fills the cache lazily, with one createFromFile per name. Both static collections are guarded by
 * the class lock, and getFontInfos hands out a copy of the list.
 */
package com.tormelin.setting.color;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.netprotocol.ProtocolData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 阅读字体：默认字体加上字体目录（R.string.path_font）里装好的字体文件。字体文件以字体名
 * （或其简体形式）命名，扩展名可有可无。
 */
public class ColorTypefaces {

	/**
	 * Resolved once, when the class loads, from the app context; getFontDir passes it through
	 * StorageUtils.getWritablePath on every call.
	 */
	public static String fontFolder = AnalyticsConfig.getContext().getString(R.string.path_font);

	/**
	 * Keyed by the exact name callers asked for, so two spellings that match one file get two
	 * entries; every rescan empties it.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
	private static final ArrayList<ProtocolData.FontInfo> fontInfos = new ArrayList<ProtocolData.FontInfo>();

	public static void init() {
		loadTypefaces();
	}

	public static void refresh() {
		loadTypefaces();
	}

	/** 重新扫描字体目录。 */
	public static synchronized void loadTypefaces() {
		// Clearing first means a replaced or removed file is read again rather than served from
		// the cache; a folder that can't be listed (listFiles gives null) leaves both collections
		// empty.
		typefaces.clear();
		fontInfos.clear();
		File[] files = getFontDir().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Zero-length files and subfolders get no entry.
			if (file.isFile() && file.length() > 0) {
				ProtocolData.FontInfo info = ProtocolData.getInstance().new FontInfo();
				info.fontName = baseName(file);
				info.hasBuy = true;
				info.price = -1;
				info.downloadUrl = "";
				fontInfos.add(info);
			}
		}
	}

	private static File getFontDir() {
		return new File(StorageUtils.getWritablePath(fontFolder));
	}

	private static String baseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Only the last extension goes: "Kai.ttf" gives "Kai" and "a.b.ttf" gives "a.b"; a name
		// that starts with its only dot, such as ".ttf" (dot 0), is kept whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static boolean isDefaultName(String name) {
		return TextUtils.isEmpty(name)
				|| name.equals(AnalyticsConfig.getContext().getString(R.string.string_defaule))
				|| name.equals(AnalyticsConfig.getContext().getString(R.string.font_system_select));
	}

	/** 字体名对应的字体文件，没有返回 null。 */
	private static File findFontFile(String name) {
		File[] files = getFontDir().listFiles();
		if (files == null || TextUtils.isEmpty(name)) {
			return null;
		}
		// A file matches if its base name equals, ignoring case, either the name itself or the
		// form CryptoHelper.encrypt gives for it; the first match in listFiles order wins.
		String simplified = CryptoHelper.getInstance().encrypt(name);
		for (File file : files) {
			String base = baseName(file);
			if (file.isFile() && (base.equalsIgnoreCase(name) || base.equalsIgnoreCase(simplified))) {
				return file;
			}
		}
		return null;
	}

	/** 默认字体或已装在本机的字体。 */
	public static boolean isSystemFont(String name) {
		return isDefaultName(name) || findFontFile(name) != null;
	}

	public static boolean isTypefaceAvailable(String name) {
		return isSystemFont(name);
	}

	public static synchronized Typeface getTypeface(String name) {
		// Default names, null and empty included, never touch the cache or the disk.
		if (isDefaultName(name)) {
			return Typeface.DEFAULT;
		}
		Typeface typeface = typefaces.get(name);
		if (typeface == null) {
			File file = findFontFile(name);
			if (file == null) {
				return Typeface.DEFAULT;
			}
			// createFromFile throws for a file it can't parse; such a name falls back to the
			// default and is not cached, so each call tries the file again.
			try {
				typeface = Typeface.createFromFile(file);
			} catch (RuntimeException e) {
				Logger.d(e);
				return Typeface.DEFAULT;
			}
			typefaces.put(name, typeface);
		}
		return typeface;
	}

	/** 下载好的字体文件能读出字体才算装上。 */
	public static boolean installFont(String name) {
		File file = findFontFile(name);
		if (file == null) {
			return false;
		}
		try {
			// A trial load only: this Typeface is thrown away, and getTypeface builds its own
			// after the rescan.
			Typeface.createFromFile(file);
		} catch (RuntimeException e) {
			Logger.d(e);
			return false;
		}
		loadTypefaces();
		return true;
	}

	public static synchronized ArrayList<ProtocolData.FontInfo> getFontInfos() {
		return new ArrayList<ProtocolData.FontInfo>(fontInfos);
	}

	public static ArrayList<ProtocolData.FontInfo> getLocalFonts() {
		return getFontInfos();
	}

	public static ArrayList<ProtocolData.FontInfo> getDefaultFonts() {
		return getFontInfos();
	}
}
