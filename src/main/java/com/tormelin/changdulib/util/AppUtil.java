/*
 * Static helpers for an Android app: copying assets to files, reading and writing values in the
 * "changdu_setting" SharedPreferences, parsing numbers with fallbacks, screen and device queries,
 * string checks and hashing. The private constructor keeps the class from being instantiated. Most
 * methods stand alone. toHex backs md5, and StringUtil.isEmpty backs getCpuAbi and isIpAddress.
 * The static screenSize array is reused by getScreenSize and handed to every caller. Preference
 * writes use apply on the main thread and commit on any other thread.
 */
package com.tormelin.changdulib.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.settings.MmkvHelper;

/**
 * App相关工具方法
 *
 */
public class AppUtil {
	private AppUtil() {
	}

	/**
	 * Turns each byte into two lowercase hex digits, adding a leading zero where needed; e.g.
	 * bytes {0x0A, 0xFF} give "0aff".
	 */
	private static String toHex(byte[] bytes) {
		String str = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF reads the byte as unsigned; without it a byte of -1 would give
			// "ffffffff" instead of "ff".
			String tmp = Integer.toHexString(bytes[i] & 0XFF);
			str += tmp.length() == 1 ? "0" + tmp : tmp;
		}
		return str;
	}

	/**
	 * True only when both the opening and the closing Chinese book-title marks occur somewhere in
	 * the string, in any order; a null book throws.
	 */
	public static boolean hasBookTitleMarks(String book) {
		return (book.contains("《") && book.contains("》"));
	}

	/**
	 * Copies an asset to the path newFile, creating parent directories and the file first, and
	 * overwrites an existing file. If creating the parent or the file throws, the asset stream is
	 * closed and the method returns without copying. A failure to open the asset is thrown to the
	 * caller as IOException.
	 */
	public static void copyAsset(Context context, String assetFile,
			String newFile) throws IOException {
		InputStream is = context.getAssets().open(assetFile);
		File f = new File(newFile);
		if (!f.exists()) {
			try {
				// The boolean result of mkdirs is not checked; only an exception, such as a null
				// parent for a bare file name, stops the copy here.
				f.getParentFile().mkdirs();
			} catch (Exception e) {
				is.close();
				return;
			}
		}

		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (Exception e) {
				Logger.error(newFile);
				Logger.error(e);
				is.close();
				return;
			}
		}

		// The finally block closes both streams whether the copy succeeds or a read or write
		// throws; the exception still reaches the caller.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
		} finally {
			is.close();
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * 去除文件名中的特殊字符。 避免保存文件时失败。
	 * @throws PatternSyntaxException  
	 */
	public static String removeIllegalFileChars(String fileName) throws PatternSyntaxException  {
		
		// Removes colon, asterisk, question mark, angle brackets and vertical bar, then trims;
		// e.g. "a:b?.txt " becomes "ab.txt". Slashes and backslashes are kept.
		Pattern p = Pattern.compile("[:*?<>|]");
		Matcher m = p.matcher(fileName);
		return m.replaceAll("").trim();
		
	}

	/**
	 * Synchronized on the class together with saveAutoLoginSession, so a read and a write made
	 * through these two methods do not interleave. Returns null when nothing has been saved.
	 */
	public static synchronized String getAutoLoginSession(Context context) {
		SharedPreferences pre = context.getSharedPreferences(
				"changdu_setting", 0);
		return pre.getString("AutoLoginSession", null);
	}

	public static synchronized void saveAutoLoginSession(String value,
			Context context) {
		Logger.trace();
		SharedPreferences pre = context.getSharedPreferences(
				"changdu_setting", 0);

		SharedPreferences.Editor edit = pre.edit();
		edit.putString("AutoLoginSession", value);
		// apply writes asynchronously so the UI thread is not blocked; commit, used off the main
		// thread, writes to disk before returning.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			edit.apply();
		} else {
			edit.commit();
		}
	}

	public static void saveHistoryChangeState(boolean value, Context context) {
		// A null context makes this a no-op instead of throwing.
		if (context == null) {
			return;
		}
		SharedPreferences pre = context.getSharedPreferences(
				"changdu_setting", 0);

		SharedPreferences.Editor edit = pre.edit();
		edit.putBoolean("historychangestate", value);
		if (Looper.getMainLooper() == Looper.myLooper()) {
			edit.apply();
		} else {
			edit.commit();
		}
	}

	/**
	 * 判断字符串是否以参数列表中的某个字符串结尾。 忽略大小写
	 */
	public static boolean endsWithAnyIgnoreCase(String str, String[] postfixes) {
		// Null gives false. Only the source string is lowercased, so suffixes must be given in
		// lowercase to match; e.g. "Book.TXT" matches ".txt" but not ".TXT".
		if (str == null) {
			return false;
		}
		for (String post : postfixes) {
			if (str.toLowerCase().endsWith(post)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads a channel id from the classpath resource mmiap.xml. Returns "" when the resource is
	 * missing, parsing fails or the value is empty; otherwise returns the trimmed value.
	 */
	public static String getChannel(Context context) {
		InputStream open = context.getClass().getClassLoader()
				.getResourceAsStream("mmiap.xml");
		String id = "";
		try {
			if (open != null) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// 用DocumentBuilderFactory来创建一个DocumentBuilder实例，这里创建的就是一个你要解析的XML文档实例
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document xmldoc = db.parse(open);
				NodeList sections = xmldoc.getElementsByTagName("data");
				// For each "data" element it reads the "channel" element at the same index, so the
				// last one read wins. A missing channel element, or one with no child, throws and
				// is caught below, keeping the id read in earlier rounds.
				for (int i = 0; i < sections.getLength(); i++) {
					Node section = xmldoc.getElementsByTagName("channel").item(
							i);
					id = section.getFirstChild().getNodeValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (open != null) {
					open.close();
				}
			} catch (Exception e) {
				Logger.print(e);
			}
		}
		return !TextUtils.isEmpty(id) ? id.trim() : "";
	}

	 /**
	  * Any parse failure, including null or a number outside the int range, returns defaultValue;
	  * e.g. ("42", 0) gives 42 and ("4x", 7) gives 7.
	  */
	 public static int parseIntOrDefault(final String value, final int defaultValue) {
		    try {
		        return Integer.parseInt(value);
		    } catch (final Exception e) {
		    	
		    }
		    return defaultValue;
		}

	/**
	 * Returns "en" for any English locale and "zh" in every other case.
	 */
	public static String getLanguageCode() {
		String language = "";

		Locale locale = Locale.getDefault();
		String languageStr = locale.getLanguage();
		if (languageStr.equals(Locale.ENGLISH.getLanguage())) {
			language = Locale.ENGLISH.getLanguage();
		} else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			language = Locale.SIMPLIFIED_CHINESE.getLanguage();
		} else {
			language = Locale.SIMPLIFIED_CHINESE.getLanguage();
		}
		return language;
	}
	 
	 /**
	  * Works like parseIntOrDefault but for long values.
	  */
	 public static long parseLongOrDefault(final String value, final long defaultValue) {
		    try {
		        return Long.parseLong(value);
		    } catch (final Exception e) {
		    	
		    }
		    return defaultValue;
		}

	/**
	 * Get a random digit between [0,8]
	 */
	public static int randomDigit() {
		// Math.random() lies in [0,1), so multiplying by 9 and truncating gives 0 to 8.
		return (int) (Math.random() * 9.0D);
	}

	/**
	 * Shared by all callers. Each call overwrites its two entries (width and height in pixels) and
	 * returns this same array.
	 */
	static int[] screenSize;
	public static int[] getScreenSize(Activity activity) {
		if (screenSize == null)
			screenSize = new int[2];
		// From API 17, getRealSize gives the full display size including system bars; earlier
		// versions fall back to DisplayMetrics. If getRealSize is missing, the array keeps its
		// previous values, which are zeros on the first call.
		if (Build.VERSION.SDK_INT >= 17) {
			Point realSize = new Point();
			try {
				activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
				screenSize[0] = realSize.x;
				screenSize[1] = realSize.y;
			} catch (NoSuchMethodError e) {
				Logger.warn("it can't work");
			}
		} else {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			screenSize[0] = dm.widthPixels;
			screenSize[1] = dm.heightPixels;
		}
		return screenSize;
	}

	/**
	 * 返回字符串在 list 中的索引
	 *
	 * @return 如果找不到，返回-1
	 */
	public static int indexOfString(String key, ArrayList<String> list) {
		// A null list or key gives -1. Matching uses equals on each element, so a null element in
		// the list throws.
		if (list == null || key==null) {
			return -1;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Uses the first entry of SUPPORTED_ABIS on Lollipop and later. It falls back to Build.CPU_ABI
	 * when that entry is empty or on older versions.
	 */
	public static String getCpuAbi() {
		String sdkCpuAbi = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String[] supportedAbis = Build.SUPPORTED_ABIS;
			sdkCpuAbi = supportedAbis.length > 0 ? supportedAbis[0] : "";
		}
		return StringUtil.isEmpty(sdkCpuAbi) ? Build.CPU_ABI : sdkCpuAbi;
	}

	/**
	 * 读取已保存的uuid；没有时取设备ID，设备ID无效时生成随机uuid，并保存
	 */
	public static String getOrCreateUuid(Context context) {
		Random random = new Random();
		String sRandom = MmkvHelper.getDefault().getString("autoUUID", null);
		String randomUUID = UUID.randomUUID().toString();
		if (sRandom == null) {
			sRandom = NdbBook.getDeviceId(context);
			// The placeholder checks ignore case, so "UNKNOWN" counts the same as "Unknown".
			if (TextUtils.isEmpty(sRandom)
					|| sRandom.compareToIgnoreCase("00000000") == 0
					|| sRandom.compareToIgnoreCase("000000000000000") == 0
					|| sRandom.compareToIgnoreCase("Unknown") == 0
					|| sRandom.compareToIgnoreCase("0") == 0) {
				sRandom = randomUUID;
				String log = "randomUUID():" + sRandom;
			}
			// Saving here fixes the chosen device id or random UUID from the first call on. Later
			// calls return the stored value without repeating the placeholder checks.
			saveUuid(context, sRandom);
		}
		return sRandom;
	}

	/**
	 * Overwrites the "autoUUID" entry that getOrCreateUuid reads.
	 */
	public static void saveUuid(Context context, String uuid) {
		MmkvHelper.getDefault().putString("autoUUID", uuid);
	}

	/**
	 * 获取用户等级frame
	 */
	public static Drawable loadUserGradeDrawable(int grade, Context context) {
		// Loads the image from "usergradesmall/" when the display is at most 320 wide and 480
		// high, and from "usergrade/" otherwise; e.g. grade 3 on a 1080x1920 screen loads
		// "usergrade/3.png". Any failure, such as a missing asset, returns null.
		Drawable drawable = null;
		String fileName;
		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int height = display.getHeight();
			int width = display.getWidth();
			if (height <= 480 && width <= 320) {
				fileName = "usergradesmall/" + grade + ".png";
			} else {
				fileName = "usergrade/" + grade + ".png";
			}
			AssetManager assets = context.getAssets();
			InputStream is = assets.open(fileName);
			try {
				drawable = Drawable.createFromStream(is, null);
			} finally {
				is.close();
			}
		} catch (Exception exp) {
		}
		return drawable;
	}

	/**
	 * 设备相对于0时区的偏差，单位为秒(s)
	 */
	public static long getTimeZoneOffsetSeconds() {
		TimeZone timeZone = TimeZone.getDefault();
		// getOffset at the current instant includes daylight saving; e.g. UTC+8 gives 28800000 ms,
		// which is 28800 s.
		int offset = timeZone.getOffset(System.currentTimeMillis());
		return offset / 1000;
	}

	/**
	 * 字符串是否IP地址
	 */
	public static boolean isIpAddress(String host) {
		if (StringUtil.isEmpty(host)) {
			return false;
		}

		host = host.split(":")[0];
		Pattern p = Pattern.compile("(\\d{1,3}\\.){3}\\d{1,3}");
		Matcher m = p.matcher(host);
		return m.find();
	}

	/**
	 * Hashes the text's bytes in the platform default charset and returns 32 lowercase hex
	 * characters. It returns null only when MD5 is unavailable.
	 */
	public static String md5(String text) {
		java.security.MessageDigest md = null;
		try {
			md = java.security.MessageDigest.getInstance("MD5");
			md.update(text.getBytes());
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}

	/**
	 * get MateDate配置信息
	 */
	public static String getMetaDataString(Context context, String strKey) {
		// Returns "" when the package cannot be found. A key that is absent, or whose value is not
		// a string, gives null from Bundle.getString.
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA);
			return applicationInfo.metaData.getString(strKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * An interrupt ends the sleep early and is only logged, so the caller cannot tell whether the
	 * full delay passed.
	 */
	public static void sleepQuietly(int delayMills) {
		try {
			Thread.sleep(delayMills);
		} catch (InterruptedException e) {
			Logger.debug(e);
		}
	}

	/**
	 * 清除字符串前后的半角空格以及全角空格。
	 */
	public static String trimFullWidth(String str){
		int i=0;
		//从前向后
		for(;i<=str.length()-1;i++){
			if(str.charAt(i)==' '||str.charAt(i)=='　'){
		
			}else{
				//说明到头了
			   break;
			}
		}
		//说明到头了
		if(i>=str.length()){
			return "";
		}
		//从后向前
		int j=str.length()-1;
		for(;j>=0;j--){
			if(j<i){
				//说明都是空白符
				break;
			}
			if(str.charAt(j)==' '||str.charAt(j)=='　'){
		
			}else{
			   break;
			}
		}
		//都是空白符
		if(j<i){
			return "";
		}
		//没有空白符
		if(i==0&&j==str.length()-1){
			return str;
		}else{
			return str.substring(i, j+1);
		}
	}

}
