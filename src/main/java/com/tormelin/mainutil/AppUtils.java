package com.tormelin.mainutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import app.util.AppContext;

import com.tormelin.BuildConfig;
import com.tormelin.AppConfig;
import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.bookread.epub.EpubBook;
import com.tormelin.bookread.epub.EpubBookFactory;
import com.tormelin.bookread.epub.EpubInfoActivity;
import com.tormelin.bookread.epub.EpubRechargeActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.AppUtil;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.PhoneInfo;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.frame.UiUtil;
import com.tormelin.ui.util.ActionRepeatController;
import com.tormelin.ui.util.ExitPromptHelper;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.home.Changdu;
import com.tormelin.home.ItemInfo;
import com.tormelin.home.SignNotificationHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.settings.KvStore;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.push.PushManager;
import com.tormelin.recharge.RechargeSuccessActivity;
import com.tormelin.setting.ReadSettings;
import com.tormelin.speech.PlaySettings;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.ZoneConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Stateless apart from the static fields below; the private constructor keeps it from being
 * instantiated.
 */
public class AppUtils
{
	public static final int ZERO_MODE = 0;
	public static final int ONE_MODE = 1;
	public static final int TWO_MODE = 2;
	public static final String BACKSLASH = "\\";
	public static final String USER_DATA_PREFS = "USERDATA";
	public static final String PURCHASE_NO_HINT_KEY = "ro_purchasenohint";
	public static final String RUNNING_COUNT_KEY = "code_Running_count";
	public static final String MARK_CODE = "n7=7=7d";
	/**
	 * appendSessionParams appends the literal &mt=4 instead of reading this field, so changing the
	 * field alone does not change request URLs.
	 */
	public static final int MT_VALUE = 4;
	/**
	 * Sent as the code_request_info_content extra when openEpubInfo starts EpubInfoActivity.
	 */
	private static final int INFO_CONTENT = 1;
	public static final String SCHEME_SEPARATOR = "://";
	public static final String HTTP_PREFIX = "http://";
	public static final String HTTPS_PREFIX = "https://";
	/**
	 * Preference file name and, on the next line, its boolean key; isChargeConfirmed,
	 * setChargeConfirmed and clearChargeConfirm all use this pair, and the false default means
	 * unconfirmed until set.
	 */
	private static final String CHARGE_CONFIRM_PREF = "charege_comfirm";
	private static final String CHARGE_CONFIRM_FLAG_KEY = "charege_comfirm_flag";

	/**
	 * Width and height in pixels. getScreenSize fills it once and nothing here clears it, so later
	 * display changes are not seen; getScreenSizeCached returns it only once it has been filled.
	 */
	static int[] screenSizeCache = null;

	/**
	 * Characters that escapeRegex prefixes with a backslash. Each is passed to replaceAll as a
	 * pattern, and neither is a regex metacharacter, so both match literally.
	 */
	public static final String[] SPECIAL_CHARS = { "_", "%" };
	public static int sessionCounter = 0;
	/**
	 * In-memory copy of the stored run counter for checkRunningCount. -1 means not yet read, so
	 * preferences are consulted only on the first call in a process.
	 */
	private static int runningCountCache = -1;

	/**
	 * Directory that loadNativeLibrary tries when System.loadLibrary cannot find a library.
	 */
	private static String SYSTEM_LIB_PATH = "/system/lib/";

	/**
	 * Read once when the class initializes, so a later assignment to AppConfig.serverUrl is not
	 * reflected here.
	 */
	public static final String DEFAULT_URL_ROOT = AppConfig.serverUrl;

	public static String DEFAULT_KEY_PREFIX = "444553";

	/**
	 * 功能标志位，按位记录
	 */
	public static long featureFlags = 0;

	/** 域名到替换地址的映射 */
	private static Map<String, String> domainMap = new HashMap<String, String>();

	/**
	 * Maps a string length to the number that getIdentifierWithMapper appends to a resource name
	 * prefix.
	 */
	public interface LengthMapper
	{
		int mapLength(int length);
	}

	/**
	 * Each constant carries its own bit so several can be combined in featureFlags through
	 * addBookFlag.
	 */
	public enum ShelfType
	{
		BookShelf,
		BookStore;

		/**
		 * Derived from declaration order: BookShelf gets 1 and BookStore gets 2. Reordering or
		 * inserting constants changes the bits that addBookFlag records.
		 */
		long flag = 1 << ordinal();
	}

	private AppUtils()
	{
	}

	/**
	 * Returns the actionid query value, or an empty string when absent. The whole URL is
	 * lowercased before matching, so the key is found in any case but the returned value is
	 * lowercased too: for x?ActionId=Ab12&k=1 the result is ab12.
	 */
	public static String getActionId(String url)
	{
		String id = "";
		String des = url;
		// Group 3 is the value, running to the next & or the end; the key must follow a ? or one
		// or more &.
		Pattern p = Pattern.compile("(\\?|&+)(actionid)=([^&]*)");
		Matcher m = p.matcher(des.toLowerCase());
		boolean isMatch = m.find();
		if (isMatch)
		{
			return m.group(3);
		}

		return id;
	}

	/**
	 * Formats a date string as relative time through DateFormatter. A string that parses in the
	 * default UTC format goes on with needOnlyTime false, one that only DateFormatter.parseDate
	 * accepts goes on with true, and one neither accepts is returned unchanged.
	 */
	public static String formatRelativeDate(String date)
	{
		boolean needOnlyTime = false;
		Date publishDate = parseDefaultDate(date);
		if (publishDate == null)
		{
			publishDate = DateFormatter.parseDate(date);
			needOnlyTime = true;
		}

		if (publishDate == null)
		{
			return date;
		}
		else
		{
			// The parsed date is re-rendered in DateFormatter.INSTANCE.dateTimeFormat, so
			// formatRelativeTime always receives one layout whatever the input format was.
			String shortDate = formatDateDefault(publishDate);
			return DateFormatter.formatRelativeTime(shortDate, needOnlyTime);
		}
	}

	/**
	 * This method will get a temporary user's flag
	 * 
	 * @return
	 */
	public static boolean hasTmpUserFlag()
	{
		// The key is getUserDataKey plus Tmp, giving each logged-in account its own flag;
		// setTmpUserFlag writes the same key, and a missing key reads as false.
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences(USER_DATA_PREFS, 0);
		String prefix = getUserDataKey();
		return sp.getBoolean(prefix + "Tmp", false);
	}

	/**
	 * 设置漂浮广告
	 * 
	 * @param show 是否显示
	 * 
	 */
	public static void setSuspendingCampaign(boolean show, String url, String targeturl)
	{
		// The show flag, image URL and target URL are three separate entries;
		// getSuspendingCampaignImg and getSuspendingCampaignUrl read the last two back with empty
		// defaults.
		KvStore preferences = MmkvHelper.getDefault();
		preferences.putBoolean("suspending_campaign_show", show);
		preferences.putString("suspending_campaign_Img", url);
		preferences.putString("suspending_campaign_Url", targeturl);
	}

	/**
	 * 获取广告数据
	 */
	public static String getAdInfo()
	{
		// Paired with setAdInfo; an empty string when nothing was stored.
		return MmkvHelper.getDefault().getString("adinfo", "");
	}

	/**
	 * @param publishDate
	 * @param youhoAdDate
	 * @return
	 */
	public static String formatDate(String publishDate, boolean youhoAdDate)
	{
		// Same as formatDateWithOptions with needOnlyTime false.
		return formatDateWithOptions(publishDate, youhoAdDate, false);
	}

	/**
	 * current Thread info
	 */
	public static final boolean isMainThread()
	{
		// Compares threads, while isMainLooper compares the calling thread's Looper; both are true
		// only on the main thread.
		return (Thread.currentThread() == Looper.getMainLooper().getThread());
	}

	public static void setSuspendingSignShow(boolean show)
	{
		// Read by isSuspendingSignShow, which also requires a logged-in user.
		MmkvHelper.getDefault().putBoolean("suspending_sign_show", show);
	}

	/**
	 * 根据安装包的版本号返回ver参数值
	 * 
	 * @return ver参数值
	 */
	public static int getVersionCode()
	{
		// Fallback when the package lookup fails; it lies outside 1800 to 1899, so a failed lookup
		// yields 6.
		int versionCode = 1901;
		try
		{
			PackageInfo pi = ApplicationInit.appContext.getPackageManager()
					.getPackageInfo(ApplicationInit.appContext.getPackageName(), 0);
			versionCode = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Collapses the installed version into two values: versionCode 1850 gives 5, while 1799,
		// 1900 or 2000 give 6.
		if (versionCode < 1900 && versionCode >= 1800)
		{
			return 5;
		}

		return 6;
	}

	/**
	 * @param publishDate
	 * @param youhoAdDate
	 * @param needOnlyTime
	 * @return
	 */
	public static String formatDateWithOptions(String publishDate, boolean youhoAdDate, boolean needOnlyTime)
	{
		// When the default UTC format fails and DateFormatter.parseDate succeeds, youhoAdDate is
		// forced to true whatever the caller passed; input neither parser accepts comes back
		// unchanged.
		Date publishDateInstance = parseDefaultDate(publishDate);
		if (publishDateInstance == null)
		{
			publishDateInstance = DateFormatter.parseDate(publishDate);
			youhoAdDate = true;
		}

		if (publishDateInstance == null)
		{
			return publishDate;
		}
		else
		{
			String shortDate = formatDateDefault(publishDateInstance);
			return DateFormatter.formatRelativeTimeFull(shortDate, youhoAdDate, needOnlyTime);
		}
	}

	/**
	 * 用于判断锁屏状态
	 * 
	 * @return true:已锁屏 false:未锁屏
	 */
	public static final boolean isKeyguardLocked()
	{
		// Uses the application context; isKeyguardLockedFor makes the same check with a
		// caller-supplied context.
		KeyguardManager keyguardManager = (KeyguardManager) ApplicationInit.appContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/** 设置友盟推送的状态 */
	public static void setUmengPushStatus(boolean deviceRegisted, String str)
	{
		KvStore pref = MmkvHelper.getDefault();

		// A registered device stores status 1 and leaves any earlier token alone; otherwise status
		// -1 is stored together with the given string under umeng_push_tokenId.
		if (deviceRegisted)
		{
			pref.putInt("umeng_push_status", 1);
		}
		else
		{
			pref.putInt("umeng_push_status", -1);
			pref.putString("umeng_push_tokenId", str);
		}
	}

	/** 获取设备sessionid */
	public synchronized static String getDeviceId(Context context)
	{
		// Synchronized on the class, as is storeKeyString, so a read and a write of this value
		// through the two methods never interleave.
		String deviceId = AppUtil.getAutoLoginSession(context);

		return deviceId;
	}

	/**
	 * Builds the day or night string, an underscore and the custom color string, chosen by the
	 * current ReadSettings mode; normalizeColorLabel and isCustomColorLabel recognise the same two
	 * forms.
	 */
	public static String getCustomColorLabel()
	{
		Context context = ApplicationInit.appContext;
		if (ReadSettings.getInstance().isDayMode())
		{
			return context.getString(R.string.set_label_day) + "_" + context.getString(R.string.custom_color);
		}
		else
		{
			return context.getString(R.string.set_label_night) + "_" + context.getString(R.string.custom_color);
		}
	}

	public static final boolean isKeyguardLockedFor(Context context)
	{
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	public static void setSessionInt(String key, int value)
	{
		UserSession2 session = UserSession.getUser();
		// The key is the current account, an underscore and key, so account u1 and key k store
		// under u1_k; getSessionIntCount reads it back with default 0.
		MmkvHelper.getDefault().putInt(session.getAccount() + "_" + key, value);
	}

	/**
	 * 支持路径
	 * xxx://www.domain.com&actionid=xxx&endcontent=xx&bookid=xxx&bookname=xxx&jname=xx&cartoonname=xx
	 * 
	 * @param url
	 * @return
	 */
	public static String getBookIdFromUrl(String url)
	{
		// Returns the bookid value or an empty string. The key is matched case-insensitively, but
		// the value keeps its original case and is not URL-decoded.
		if (url == null || url.equals(""))
		{
			return "";
		}
		// When the string parses as an action, only its embedded URL is scanned; otherwise the
		// input itself is.
		NdAction.ActionData rawData = NdAction.ActionData.parse(url);
		String rawUrl = url;
		if (rawData != null)
		{
			rawUrl = rawData.getUrl();
		}
		// Keys are expected after &, as in the documented form; a key directly after ? stays
		// inside the first segment and is not found.
		String[] arr = rawUrl.split("&");
		String bookid = "";
		for (int i = 0; i < arr.length; i++)
		{
			if (arr[i].toLowerCase().startsWith("bookid="))
			{
				bookid = arr[i].substring("bookid=".length());
				break;
			}
		}
		return bookid;
	}

	/**
	 * Maps the day- and night-prefixed custom labels back to the bare custom label and returns
	 * every other label unchanged.
	 */
	public static String normalizeColorLabel(String label)
	{
		String customLabel = ApplicationInit.appContext.getString(R.string.custom_color);
		String dayLabel = ApplicationInit.appContext.getString(R.string.set_label_day) + "_" + customLabel;
		String nightLabel = ApplicationInit.appContext.getString(R.string.set_label_night) + "_" + customLabel;
		return dayLabel.equals(label) || nightLabel.equals(label) ? customLabel : label;
	}

	public static boolean isShow18()
	{
		// True until clearIsShow18 stores false.
		return MmkvHelper.getDefault().getBoolean("isShow18", true);
	}

	public static void setTimeValue(String key, long currentTime)
	{
		// Zero stands for now: the current epoch milliseconds are stored instead.
		if (currentTime == 0)
		{
			currentTime = System.currentTimeMillis();
		}

		MmkvHelper.getDefault().putLong(key, currentTime);
	}

	/**
	 * Returns the segment before the last slash: a/b/c.txt gives b and a/ gives a. Null, empty, or
	 * a string without a slash gives an empty string.
	 */
	public static final String getLastPathSegment(String str)
	{
		if (StringUtil.isEmpty(str))
			return "";

		int pos = str.lastIndexOf('/');
		if (pos > -1)
		{
			str = str.substring(0, pos);
			pos = str.lastIndexOf('/');
			str = str.substring(pos + 1);
		}
		else
		{
			str = "";
		}

		return str;
	}

	/**
	 * 获取屏幕尺寸
	 * 
	 * @param activity
	 * @return
	 */
	public static int[] getScreenSize(Activity activity)
	{
		// Filled on the first call and the same array is returned afterwards, so callers must not
		// write into it.
		if (screenSizeCache == null)
		{
			screenSizeCache = new int[2];

			// From API 17 the real display size is used, which includes system bars; older
			// versions read DisplayMetrics. If getRealSize is missing, both entries stay 0 and
			// that array is still cached.
			if (Build.VERSION.SDK_INT >= 17)
			{
				Point sizePoint = new Point();
				try
				{
					activity.getWindowManager().getDefaultDisplay().getRealSize(sizePoint);
					screenSizeCache[0] = sizePoint.x;
					screenSizeCache[1] = sizePoint.y;
				}
				catch (NoSuchMethodError error)
				{
					Logger.info("it can't work");
				}
			}
			else
			{
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
				screenSizeCache[0] = metrics.widthPixels;
				screenSizeCache[1] = metrics.heightPixels;
			}
		}

		return screenSizeCache;
	}

	/**
	 * 判断今天是否已记录过广告展示时间
	 * 
	 * @return
	 */
	public static boolean isFirstAdToday()
	{
		// True when the timestamp written by setFirstAdTime falls on today's local date; both are
		// compared as yyyy/MM/dd strings in the default time zone.
		long firstAdTime = MmkvHelper.getDefault().getLong("firstAd_time", 0);
		Date currentDate = new Date(System.currentTimeMillis());
		Date dateAd = new Date(firstAdTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String currentDateString = sdf.format(currentDate);
		String dateAdString = sdf.format(dateAd);
		return currentDateString.equals(dateAdString);
	}

	public static void shareText(Activity activity, String title, String text)
	{
		// Builds a plain-text ACTION_SEND and wraps it in a chooser, so the user picks the target
		// app each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);

		Intent chooserIntent = Intent.createChooser(intent,
				activity.getResources().getString(R.string.share_chooser_title));
		activity.startActivity(chooserIntent);
	}

	/**
	 * 从uri获取bookname
	 * 
	 * @param url
	 * @return
	 */
	public static String getBookNameFromUrl(String url)
	{
		// Returns the first name-like parameter, URL-decoded, or null when none is present or the
		// input is empty. Segments are checked in order and the first starting with bookname=,
		// jname=, cartoonname= or name= wins, so a/&name=x&bookname=y yields x.
		if (url == null || url.equals(""))
		{
			return null;
		}
		NdAction.ActionData rawData = NdAction.ActionData.parse(url);
		String rawUrl = url;
		if (rawData != null)
		{
			rawUrl = rawData.getUrl();
		}
		if (rawUrl == null)
		{
			return null;
		}
		String[] arr = rawUrl.split("&");
		String bookName = null;
		int len = arr.length;
		for (int i = 0; i < len; i++)
		{
			if (arr[i].toLowerCase().startsWith("bookname="))
			{
				bookName = arr[i].substring("bookname=".length());
				// URLDecoder.decode turns + into a space and %XX into characters; only the name=
				// branch catches a decoding exception, so in the other three a malformed escape
				// reaches the caller.
				bookName = URLDecoder.decode(bookName);
				if (bookName == null)
				{
					bookName = arr[i].substring("bookname=".length());
				}
				break;
			}
			else if (arr[i].toLowerCase().startsWith("jname="))
			{
				bookName = arr[i].substring("jname=".length());
				bookName = URLDecoder.decode(bookName);
				if (bookName == null)
				{
					bookName = arr[i].substring("jname=".length());
				}
				break;
			}
			else if (arr[i].toLowerCase().startsWith("cartoonname="))
			{
				bookName = arr[i].substring("cartoonname=".length());
				bookName = URLDecoder.decode(bookName);
				if (bookName == null)
				{
					bookName = arr[i].substring("cartoonname=".length());
				}
				break;
			}
			else if (arr[i].toLowerCase().startsWith("name="))
			{
				bookName = arr[i].substring("name=".length());
				try
				{
					bookName = URLDecoder.decode(bookName);
					if (bookName == null)
					{
						bookName = arr[i].substring("name=".length());
					}
				}
				catch (Exception ingored)
				{
					ingored.printStackTrace();
				}

				break;
			}
		}

		return bookName;
	}

	public static String appendResolution(String url)
	{
		// Appends width x height from the cached or freshly read size, then ver unless the URL
		// already has &ver=: on a 1080 by 1920 screen, u?a=1 becomes
		// u?a=1&resolution=1080x1920&ver=6.
		StringBuffer buffer = new StringBuffer(url);
		int[] size = AppUtils.getScreenSizeCached();

		String resolution = size[0] + "x" + size[1];
		buffer.append("&resolution=");
		buffer.append(resolution);
		if (!url.contains("&ver="))
		{
			buffer.append("&ver=");
			buffer.append(AppUtils.getVersionCode());
		}
		return buffer.toString();
	}

	public static boolean isWeChatInstalled()
	{
		// Checks for the package com.tencent.mm through isAppInstalled.
		return isAppInstalled(ApplicationInit.appContext, "com.tencent.mm");
	}

	/**
	 * Does nothing if either argument is null. Both showSoftInput and toggleSoftInput are issued
	 * with SHOW_FORCED; when focus is true the view requests focus 250 ms later through its own
	 * message queue.
	 */
	public static void showKeyboard(Context context, final View target, boolean focus)
	{
		if (context == null)
			return;
		if (target == null)
			return;

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(target, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		if (focus)
		{
			target.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (target != null)
						target.requestFocus();
				}
			}, 250);
		}
	}

	/**
	 * this method will get value for a specific para from url
	 * 
	 * @param url
	 * @return
	 */

	public static String getUrlParam(String url, String para)
	{
		// Returns the value of para or an empty string. The key matches case-insensitively, the
		// value keeps its case and is not decoded, and the first matching &-separated segment
		// wins: for u&Id=7&id=8 and para id the result is 7.
		if (url == null || url.equals("") || TextUtils.isEmpty(para))
		{
			return "";
		}
		NdAction.ActionData rawData = NdAction.ActionData.parse(url);
		String rawUrl = url;
		if (rawData != null)
		{
			rawUrl = rawData.getUrl();
		}
		if (TextUtils.isEmpty(rawUrl))
		{
			return "";
		}
		String[] arr = rawUrl.split("&");
		String result = "";

		for (int i = 0; i < arr.length; i++)
		{
			if (arr[i].toLowerCase().startsWith(para.toLowerCase() + "="))
			{
				// Cuts after the key and its equals sign using the caller's key length, which
				// equals the matched prefix length because only letter case can differ.
				result = arr[i].substring(para.length() + 1);
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the cached array once getScreenSize has filled it; until then each call builds a new
	 * array from application DisplayMetrics without storing it.
	 */
	public static int[] getScreenSizeCached()
	{
		if (screenSizeCache != null)
			return screenSizeCache;

		int[] size = new int[2];

		DisplayMetrics metrics = ApplicationInit.appContext.getResources().getDisplayMetrics();
		size[0] = metrics.widthPixels;
		size[1] = metrics.heightPixels;

		return size;
	}

	public static boolean isHardwareAccelerated(View v)
	{
		boolean accelerated = false;
		// The method is looked up by reflection so the code also runs where it is absent; any
		// failure leaves the result false.
		if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				Method method = View.class.getMethod("isHardwareAccelerated", (Class[]) null);
				accelerated = (Boolean) method.invoke(v, (Object[]) null);
			}
			catch (NoSuchMethodException e)
			{
				Logger.debug("** Older OS, no HW acceleration anyway! **");
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
		}

		return accelerated;
	}

	public static void clearViewFocusState(View v)
	{
		UiUtil.showSoftInput(v);
	}

	/**
	 * 19 dp rounded to whole pixels: at density 3 that is 57.
	 */
	public static int getDefaultPadding()
	{
		return (int) (AppUtils.dpToPx(19) + 0.5f);
	}

	public static String getDeviceIdNow()
	{
		return getDeviceId(ApplicationInit.appContext);
	}

	public static boolean isGifFile(String filePath)
	{
		FileInputStream fileInputStream = null;
		try
		{
			fileInputStream = new FileInputStream(filePath);

			byte[] header = new byte[16];
			// Only the first 16 bytes are read. Bytes the file does not supply stay 0, so a file
			// shorter than eight bytes fails the last check below.
			int cnt = fileInputStream.read(header);

			if (cnt <= 0)
			{
				return false;
			}

			// Requires G, I, F and 8 as the first four bytes and a value of at least 2 in the
			// eighth byte; a file that cannot be opened or read also gives false.
			if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F' || header[3] != '8' || header[7] < 2)
				return false;
		}
		catch (Exception e)
		{
			Logger.debug(e);
			return false;
		}
		finally
		{
			// Runs on every path, including the early returns inside the try.
			StreamUtil.closeQuietly(fileInputStream);
		}

		return true;
	}

	public static void delayAnimate(View v, long delay)
	{
		UiUtil.showSoftInputDelayed(v, delay);
	}

	/** 获取渠道号，为空时使用默认渠道号 */
	public static String getChannelId(Context context)
	{
		// An empty channel from AppUtil.getChannel is replaced by the default_changdu_channel_id
		// string.
		String channelId = AppUtil.getChannel(context);
		return StringUtil.isEmpty(channelId) ? ResourceUtil.getString(R.string.default_changdu_channel_id) : channelId;
	}

	public static String getDeviceIdFor(Context context)
	{
		return getDeviceId(context);
	}

	public static boolean loadNativeLibrary(String name)
	{
		try
		{
			// A name foo first goes through the normal library search, then falls back to
			// /system/lib/libfoo.so; false only when both fail.
			System.loadLibrary(name);
		}
		catch (UnsatisfiedLinkError libError)
		{
			StringBuffer buffer = new StringBuffer(SYSTEM_LIB_PATH).append("lib").append(name).append(".so");
			try
			{
				System.load(buffer.toString());
			}
			catch (UnsatisfiedLinkError ignored)
			{
				return false;
			}

			return true;
		}

		return true;
	}

	public static void showKeyboardIfActive(View target)
	{
		if (target == null)
		{
			return;
		}

		InputMethodManager imm = (InputMethodManager) ApplicationInit.appContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Asks for the keyboard only when the input method manager is already active, and without
		// the extra toggle that showKeyboard issues.
		if (imm.isActive())
		{
			imm.showSoftInput(target, InputMethodManager.SHOW_FORCED);
		}
	}

	/* 获取是否同意充值提醒 */
	public static boolean isChargeConfirmed()
	{
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(CHARGE_CONFIRM_PREF, 0);
		return prefs.getBoolean(CHARGE_CONFIRM_FLAG_KEY, false);
	}

	/**
	 * 给URL添加sessionId、MobileKey、sign、ver和mt参数
	 */
	public static synchronized String appendSessionParams(String basicUrl)
	{
		// If the URL ends with ? the first parameter gets no leading &. With session id S and app
		// id A, u? becomes u?sessionId=S&MobileKey=A&sign=M&ver=V&mt=4, where M is
		// NetWriter.getMd5String(A) and V is getVersionCode; without a session id the sessionId
		// part is left out.
		StringBuffer buffer = new StringBuffer(basicUrl);
		// The id is fetched once for the null test and again for the value, each time through the
		// synchronized getDeviceId.
		if ((getDeviceIdFor(ApplicationInit.appContext)) != null)
		{
			String usersession = getDeviceIdFor(ApplicationInit.appContext);
			if (basicUrl.endsWith("?"))
				buffer.append("sessionId=").append(usersession);
			else
				buffer.append("&sessionId=").append(usersession);
			String aid = PhoneUtil.getAppId();
			final String sign = NetWriter.getMd5String(aid);
			buffer.append("&MobileKey=").append(aid);
			buffer.append("&sign=").append(sign);
		}
		else
		{
			String aid = PhoneUtil.getAppId();
			final String sign = NetWriter.getMd5String(aid);
			if (basicUrl.endsWith("?"))
				buffer.append("MobileKey=").append(aid);
			else
				buffer.append("&MobileKey=").append(aid);
			buffer.append("&sign=").append(sign);
		}
		buffer.append("&ver=" + getVersionCode()).append("&mt=4");
		return buffer.toString();
	}

	public static final String encryptString(String key)
	{
		return AppUtil.md5(key);
	}

	public static void setCacheSize(int size)
	{
		// Passes size on to AppUtil.sleepQuietly and stores nothing.
		AppUtil.sleepQuietly(size);
	}

	private static String getConfigFileName(String suffix)
	{
		// Relative path under the storage root: for a flavor F, getDefaultConfigFileName gives
		// .tIdConf/.init_F.cfg and getSidFileName gives .tIdConf/.init_F_sid.cfg.
		return ".tIdConf/.init_" + BuildConfig.FLAVOR + suffix + ".cfg";
	}

	/**
	 * Returns today's splash show count for the SDK type, or 0 for a null type or a stored day
	 * that is not today. With no stored day the default is now, so the stored count, default 0, is
	 * returned.
	 */
	public static int getSplashAdShowCount(AdSdkType sdkType)
	{
		if (sdkType == null)
		{
			return 0;
		}
		int showTimes = 0;
		String type = sdkType.name();
		long dateAd = MmkvHelper.getDefault().getLong("splashADDate_" + type, System.currentTimeMillis());
		Date currentDate = new Date(System.currentTimeMillis());
		Date dateAdJia = new Date(dateAd);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String currentDateString = sdf.format(currentDate);
		String dateAdJiaString = sdf.format(dateAdJia);
		// Days are compared as yyyy/MM/dd strings in the default time zone, so the count lapses at
		// local midnight.
		if (currentDateString.equals(dateAdJiaString))
		{
			showTimes = MmkvHelper.getDefault().getInt("splashADTime_" + type, 0);
		}
		return showTimes;
	}

	public static void openUrl(Activity activity, String urlStr, boolean hideToolbar)
	{
		if (!TextUtils.isEmpty(urlStr))
		{
			NdActionDispatcher dispatcher = NdActionDispatcher.create(activity);
			if (dispatcher.dispatchUrl(urlStr, hideToolbar))
			{
				return;
			}

			if (urlStr.startsWith("www."))
			{
				urlStr = "https://" + urlStr;
			}
			if (urlStr.startsWith(HTTPS_PREFIX) || urlStr.startsWith(HTTP_PREFIX))
			{
				Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
				urlStr = UrlUtils.signUrlWithContext(activity, urlStr);
				intent.putExtra("code_visit_url", urlStr);
				activity.startActivity(intent);
			}
			else
			{
				// try to open url
				Uri uri = Uri.parse(urlStr);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The extra names this package as the browser application id; a missing handler is
				// caught and only logged.
				intent.putExtra("com.android.browser.application_id", activity.getPackageName());
				try
				{
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException ignored)
				{
					ignored.printStackTrace();
				}
			}
		}
	}

	public static float spToPx(float sp)
	{
		// Needs ApplicationInit.appContext to be set; spToPxSafe returns sp unchanged when it is
		// not.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				ApplicationInit.appContext.getResources().getDisplayMetrics());
	}

	public static String getSidFileName()
	{
		return getConfigFileName("_sid");
	}

	public static String getSignText()
	{
		return MmkvHelper.getDefault().getString("signtext", "");
	}

	/**
	 * 适配特定机型导航栏
	 * 
	 * @param rootView
	 */
	public static void applyNavHideForModel(View rootView)
	{
		// Hides navigation only on the two listed models; every other model is left alone.
		String model = Build.MODEL;
		if (model.equals("M040") || model.equals("M351"))
			hideNavigation(rootView);
	}

	@Deprecated
	public static float spToPxLegacy(Context context, float sp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	public static String getDefaultConfigFileName()
	{
		return getConfigFileName("");
	}

	public static String getSignTime()
	{
		return MmkvHelper.getDefault().getString("signtime", "");
	}

	public static void reportUrlReplace(String localUrl, String remoteUrl)
	{
		// Sends one url_replace_count event with the original host, network type, model, installed
		// version code ("0" if the lookup fails) and the actionid of the replacement URL.
		Map<String, String> map = new HashMap<String, String>();
		map.put("host", localUrl);
		map.put("network", getNetworkType());
		map.put("model", Build.MODEL);
		PackageManager pm = ApplicationInit.appContext.getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(ApplicationInit.appContext.getPackageName(), 0);
			map.put("version", String.valueOf(pi.versionCode));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			map.put("version", "0");
			e.printStackTrace();
		}
		String actionId = AppUtils.getActionId(remoteUrl);
		map.put("ActionId", actionId);
		Analytics.logEventWithParams(ApplicationInit.appContext, "url_replace_count", map);
	}

	public static float spToPxSafe(float sp)
	{
		if (ApplicationInit.appContext != null)
		{
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
					ApplicationInit.appContext.getResources().getDisplayMetrics());
		}
		else
		{
			return sp;
		}
	}

	public static String getNetworkType()
	{
		ConnectivityManager cm = (ConnectivityManager) ApplicationInit.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives unknown with no active network, otherwise type and subtype names joined by |, such
		// as MOBILE|LTE.
		String networkType = "unknown";
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null)
		{
			networkType = netinfo.getTypeName() + "|" + netinfo.getSubtypeName();
		}
		return networkType;
	}

	public static String getCarrierName(Context context)
	{
		// The returned code is compared with fixed strings: 46000 or 46002 give china_mobile,
		// 46001 china_unicom_1 and 46003 china_telecom. A null code gives label_other, while a
		// non-null code that matches none keeps not_sim_card.
		String operatorCode = PhoneInfo.getMacAddress(context);
		String result = context.getString(R.string.not_sim_card);
		if (operatorCode == null)
		{
			operatorCode = "";
			result = context.getString(R.string.label_other);
		}
		if (operatorCode.equals("46000") || operatorCode.equals("46002"))
		{
			result = context.getString(R.string.china_mobile);
		}
		else if (operatorCode.equals("46001"))
		{
			result = context.getString(R.string.china_unicom_1);
		}
		else if (operatorCode.equals("46003"))
		{
			result = context.getString(R.string.china_telecom);
		}
		return result;
	}

	public static String pingHost(String str, int count)
	{
		try
		{
			// Runs the platform ping binary with -c count and blocks until its standard output
			// closes, so the call lasts as long as the pings; output comes back line by line with
			// newlines, or empty on an IOException. Standard error is not read.
			String cmd = String.format("/system/bin/ping -c %d ", count) + str;
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			StringBuffer outputBuffer = new StringBuffer();
			while ((line = stdout.readLine()) != null)
			{
				outputBuffer.append(line + "\n");
			}
			stdout.close();
			return outputBuffer.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static String nonEmptyOrSpace(String str)
	{
		// Null and empty both become a single space; every other string, including whitespace-only
		// ones, comes back unchanged.
		if (str == null || str.equals(""))
		{
			return " ";
		}
		else
		{
			return str;
		}
	}

	public static int getScrollModel()
	{
		// The stored key is croll_model, shared with setScrollModel; 1 when nothing is stored.
		return MmkvHelper.getDefault().getInt("croll_model", 1);
	}

	/**
	 * 根据url选择要启动的Activity
	 */
	public static Class<? extends Activity> getStyleActivityClass(String actionUrl)
	{
		// Ignores the URL and returns StyleActivity; startActivityForUrl launches whatever this
		// returns.
		Class<? extends Activity> c = StyleActivity.class;

		return c;
	}

	/** ping 指定域名 */
	public static String pingDomain(String host)
	{
		// Reduces the input to its host with extractDomain and sends four pings; input without a
		// dotted name gives an empty host.
		host = extractDomain(host);
		return pingHost(host, 4);
	}

	/**
	 * 转换指定格式的字符串为日期
	 * 
	 * @param pattern 格式,
	 * @param dateString 日期字符串
	 * @return 如果格式错误，或者字符串为null或空串，返回null
	 */
	public static Date parseDate(String pattern, String dateString)
	{
		// Builds a new SimpleDateFormat per call in the default locale; an invalid pattern or
		// unparsable string is caught and gives null, as does null or empty input.
		Date date = null;
		try
		{
			if (dateString != null && !dateString.equals(""))
			{
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				date = sdf.parse(dateString);
			}
		}
		catch (Exception ignore)
		{
			ignore.printStackTrace();
		}
		return date;
	}

	public static String getAdImageStr()
	{
		return MmkvHelper.getDefault().getString("adimgstr", "");
	}

	public static int getIdentifierWithMapper(Context context, String val, String prefix,
			String type, int defaultId, LengthMapper mapper)
	{
		// Looks up a resource named prefix plus the mapped length: with prefix bg_ and a mapper
		// that returns the length unchanged, abc finds bg_3. Null input, or a name getIdentifier
		// does not find (id 0), returns defaultId.
		if (val != null)
		{
			int realLen = mapper.mapLength(val.length());
			String resName = prefix + realLen;
			int id = context.getResources().getIdentifier(resName, type, context.getPackageName());
			if (id > 0)
			{
				return id;
			}
		}
		return defaultId;
	}

	public static int pxToDp(final float pxValue)
	{
		// Divides by density and rounds half up: 75 px at density 2 gives 38.
		final float scale = ApplicationInit.appContext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 转换默认格式字符串为日期
	 * 
	 * @param dateString 日期字符串
	 * @return 如果格式错误，或者字符串为null或空串，返回null
	 */
	public static Date parseDefaultDate(String dateString)
	{
		Date date = null;
		try
		{
			if (dateString != null && !dateString.equals(""))
			{
				// Uses the shared utcDateTimeFormat of DateFormatter; a failure is caught and
				// gives null, which the date-formatting methods here take as the cue to try
				// DateFormatter.parseDate.
				date = DateFormatter.INSTANCE.utcDateTimeFormat.parse(dateString);
			}
		}
		catch (Exception ignore)
		{
			ignore.printStackTrace();
		}
		return date;
	}

	/**
	 * 按指定格式格式化日期
	 * 
	 * @param pattern 日期格式,
	 * @param date The date to format.
	 * @return 如果格式错误或日期为null，返回空串。
	 */
	public static String formatDatePattern(String pattern, Date date)
	{
		String dateString = "";
		if (date == null)
		{
			return dateString;
		}
		try
		{
			// Formats in the locale LocaleHelper reports for the app; an invalid pattern is caught
			// and leaves the empty string.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, LocaleHelper.getLocale(ApplicationInit.appContext));
			dateString = sdf.format(date);
		}
		catch (Exception ignore)
		{
			ignore.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 获取广告图片url
	 */
	public static String getSuspendingCampaignImg()
	{
		return MmkvHelper.getDefault().getString("suspending_campaign_Img", "");
	}

	/** 按域名映射替换url中的域名 */
	public static synchronized String replaceHostByMapping(String url)
	{
		if (url == null)
		{
			return null;
		}

		if (domainMap.size() > 0)
		{
			for (Map.Entry<String, String> entry : domainMap.entrySet())
			{
				String domain = entry.getKey();
				String targetIP = entry.getValue();
				if (url.equals(domain))
				{
					return targetIP;
				}
				// Entries are tried in HashMap iteration order, which is unspecified, so when two
				// keys both match, which one is applied is not fixed.
				if (url.startsWith(HTTPS_PREFIX + domain) || url.startsWith(HTTP_PREFIX + domain))
				{
					String scheme = Uri.parse(url).getScheme();
					int pathStart = url.indexOf("/", HTTPS_PREFIX.length());
					String rest = pathStart >= 0 ? url.substring(pathStart) : "";
					String newUrl = null;
					if (AppUtil.isIpAddress(targetIP))
					{
						// An IP target is always reached over plain http, even from an https URL.
						newUrl = HTTP_PREFIX + targetIP + rest;
					}
					else
					{
						newUrl = scheme + SCHEME_SEPARATOR + targetIP + rest;
					}
					return newUrl;
				}
			}
		}
		return url;
	}

	public static c.f.a.l animateScaleDefault(View view)
	{
		// 1000 ms, no delay, and rotation factor 1 through createDefaultAnimator.
		return createDefaultAnimator(view, 1000, 0);
	}

	public static String formatTimeMinutes(long timeMillis)
	{
		return formatTime(timeMillis, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 获取漂浮广告url
	 */
	public static String getSuspendingCampaignUrl()
	{
		return MmkvHelper.getDefault().getString("suspending_campaign_Url", "");
	}

	public synchronized static void storeKeyString(String key, Context context)
	{
		// Synchronized on the class to pair with getDeviceId; saveAutoUuidValue reaches here with
		// the application context.
		AppUtil.saveAutoLoginSession(key, context);
	}

	public static c.f.a.l createScaleRotateAnimator(View view, float rotation, long duration, long delay)
	{
		// Builds three holders named scaleX, scaleY and rotation from eleven value pairs each,
		// whose first numbers run from 0 to 1 in steps of 0.1, then hands duration and delay to
		// the returned object.
		c.f.a.j scaleX0 = c.f.a.j.h(0f, 1f);
		c.f.a.j scaleX01 = c.f.a.j.h(0.1f, 0.9f);
		c.f.a.j scaleX02 = c.f.a.j.h(0.2f, 0.9f);
		c.f.a.j scaleX1 = c.f.a.j.h(0.3f, 1.1f);
		c.f.a.j scaleX2 = c.f.a.j.h(0.4f, 1.1f);
		c.f.a.j scaleX3 = c.f.a.j.h(0.5f, 1.1f);
		c.f.a.j scaleX4 = c.f.a.j.h(0.6f, 1.1f);
		c.f.a.j scaleX5 = c.f.a.j.h(0.7f, 1.1f);
		c.f.a.j scaleX6 = c.f.a.j.h(0.8f, 1.1f);
		c.f.a.j scaleX7 = c.f.a.j.h(0.9f, 1.1f);
		c.f.a.j scaleX8 = c.f.a.j.h(1f, 1f);
		// The second numbers of the scale pairs go 1, 0.9, 0.9, then 1.1 seven times, and end at
		// 1; the Y list repeats the X list.
		c.f.a.n scaleXHolder = c.f.a.n.n("scaleX", scaleX0, scaleX01, scaleX02,
				scaleX1, scaleX2, scaleX3, scaleX4, scaleX5, scaleX6, scaleX7, scaleX8);

		c.f.a.j scaleY0 = c.f.a.j.h(0f, 1f);
		c.f.a.j scaleY01 = c.f.a.j.h(0.1f, 0.9f);
		c.f.a.j scaleY02 = c.f.a.j.h(0.2f, 0.9f);
		c.f.a.j scaleY1 = c.f.a.j.h(0.3f, 1.1f);
		c.f.a.j scaleY2 = c.f.a.j.h(0.4f, 1.1f);
		c.f.a.j scaleY3 = c.f.a.j.h(0.5f, 1.1f);
		c.f.a.j scaleY4 = c.f.a.j.h(0.6f, 1.1f);
		c.f.a.j scaleY5 = c.f.a.j.h(0.7f, 1.1f);
		c.f.a.j scaleY6 = c.f.a.j.h(0.8f, 1.1f);
		c.f.a.j scaleY7 = c.f.a.j.h(0.9f, 1.1f);
		c.f.a.j scaleY8 = c.f.a.j.h(1f, 1f);
		c.f.a.n scaleYHolder = c.f.a.n.n("scaleY", scaleY0, scaleY01, scaleY02,
				scaleY1, scaleY2, scaleY3, scaleY4, scaleY5, scaleY6, scaleY7, scaleY8);

		// The rotation pairs start and end at 0 and in between alternate -3 and +3 times rotation,
		// beginning with two negatives; with factor 1 the values are ±3.
		c.f.a.j rotate0 = c.f.a.j.h(0f, 0f);
		c.f.a.j rotate1 = c.f.a.j.h(0.1f, -3 * rotation);
		c.f.a.j rotate2 = c.f.a.j.h(0.2f, -3 * rotation);
		c.f.a.j rotate3 = c.f.a.j.h(0.3f, 3 * rotation);
		c.f.a.j rotate4 = c.f.a.j.h(0.4f, -3 * rotation);
		c.f.a.j rotate5 = c.f.a.j.h(0.5f, 3 * rotation);
		c.f.a.j rotate6 = c.f.a.j.h(0.6f, -3 * rotation);
		c.f.a.j rotate7 = c.f.a.j.h(0.7f, 3 * rotation);
		c.f.a.j rotate8 = c.f.a.j.h(0.8f, -3 * rotation);
		c.f.a.j rotate9 = c.f.a.j.h(0.9f, 3 * rotation);
		c.f.a.j rotate10 = c.f.a.j.h(1f, 0f);
		c.f.a.n rotateHolder = c.f.a.n.n("rotation", rotate0, rotate1, rotate2,
				rotate3, rotate4, rotate5, rotate6, rotate7, rotate8, rotate9, rotate10);

		c.f.a.l anim = c.f.a.l.G0(view, scaleXHolder, scaleYHolder, rotateHolder)
				.k(duration);
		anim.n(delay);
		return anim;
	}

	/** 位图可用（非空、未回收）时显示它，否则显示占位图。 */
	public static void setBitmapSafely(ImageView view, Drawable placeholder, Bitmap bitmap)
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			view.setImageBitmap(bitmap);
		}
		else
		{
			view.setImageDrawable(placeholder);
		}
	}

	/**
	 * Formats in the default locale and time zone; the Calendar step only turns the milliseconds
	 * into a Date.
	 */
	public static String formatTime(long timeMillis, String formatter)
	{
		Calendar calen = Calendar.getInstance();
		calen.setTimeInMillis(timeMillis);
		SimpleDateFormat df = new SimpleDateFormat(formatter);
		return df.format(calen.getTime());
	}

	/**
	 * 判断首页签到浮标是否需要显示
	 * 
	 * @return show or not
	 */
	public static boolean isSuspendingSignShow()
	{
		// Needs both the stored flag, default true, and a logged-in user.
		return MmkvHelper.getDefault().getBoolean("suspending_sign_show", true) && UserSession.isLoggedIn();
	}

	public static void setMacToken(String macToken)
	{
		MmkvHelper.getDefault().putString("macToken", macToken);
	}

	public static c.f.a.l createDefaultAnimator(View view, long duration, long delay)
	{
		// Fixes the rotation factor at 1, so the swings are ±3.
		return createScaleRotateAnimator(view, 1f, duration, delay);
	}

	public static String formatDateDefault(Date date)
	{
		if (date == null)
		{
			return "";
		}
		try
		{
			// Renders in the shared dateTimeFormat; null or any formatting failure gives an empty
			// string instead of an exception.
			return DateFormatter.INSTANCE.dateTimeFormat.format(date);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String wrapSimpleName(Class<?> cls)
	{
		// Class Foo gives [Foo].
		return "[" + cls.getSimpleName() + "]";
	}

	public static void saveAutoUuidValue(String keyString)
	{
		AppUtils.storeKeyString(keyString, ApplicationInit.appContext);
	}

	public static void openEpubInfo(final Activity act, final String bookId, final String path)
	{
		// Starts EpubInfoActivity for result with request code 10010 at chapter index 1; the path
		// goes in both the absolutePath and filepath extras and the id in markBookId.
		Intent intent = new Intent(act, EpubInfoActivity.class);
		intent.putExtra("absolutePath", path);
		intent.putExtra("chapterIndex", 1);
		intent.putExtra("code_request_info_content", INFO_CONTENT);
		intent.putExtra("key_end_content_list", 0);
		intent.putExtra("is_from_bookstore", true);
		intent.putExtra("filepath", path);
		intent.putExtra("markBookId", bookId);
		act.startActivityForResult(intent, 10010);
	}

	public static String decodeUrl(String str)
	{
		// URLDecoder treats + as a space; if it throws on malformed input, the fallback first
		// turns + into %20 so that Uri.decode, which leaves + alone, also yields a space.
		String ret = null;
		try
		{
			ret = URLDecoder.decode(str);
		}
		catch (Throwable ignored)
		{
			ret = Uri.decode(str.replace("+", "%20"));
		}
		return ret;
	}

	public static long parseTimeMillis(String time, String pattern)
	{
		// Returns 0 for empty input or a ParseException; the string is parsed twice, once for the
		// null test and once for the value.
		long mills = 0;
		try
		{
			if (!TextUtils.isEmpty(time))
			{
				DateFormat format = new SimpleDateFormat(pattern);
				Date date = format.parse(time);
				if (date != null)
					mills = format.parse(time).getTime();
			}
		}
		catch (ParseException e)
		{
			Logger.debug(e);
		}
		return mills;
	}

	public static void saveAutoUUID(String autoUuid)
	{
		// getAutoUUID reads this key first and only recomputes when it is empty.
		MmkvHelper.getDefault().putString("autoUUID", autoUuid);
	}

	/**
	 * Chooses between buying and using a local copy. The file comes from getBookFile; if it
	 * exists, the EPUB is opened and its metadata sets isIncomplete, which starts as true. A
	 * missing or incomplete book opens EpubRechargeActivity for a non-empty id, or shows a toast
	 * for an empty one.
	 */
	public static void openEpubRecharge(final Activity act, String bookid, String path)
	{
		File temp = getBookFile(act, bookid, path);
		boolean isIncomplete = true;
		if (temp != null && temp.exists())
		{
			EpubBook epubBook = EpubBookFactory.open(temp.getAbsolutePath());
			if (epubBook.getMetadata() != null)
			{
				isIncomplete = epubBook.getMetadata().isIncomplete();
			}
		}

		if (temp == null || isIncomplete)
		{
			if (!TextUtils.isEmpty(bookid))
			{
				Intent intent_mark = new Intent(act, EpubRechargeActivity.class);
				intent_mark.putExtra("BookId", bookid);
				act.startActivity(intent_mark);
			}
			else
			{
				ToastHelper.queueShortText(act.getString(R.string.bookid_is_null));
			}
		}
		else
		{
			// A complete local copy: a path not yet in the chapter database is marked new, one
			// with status 1 is set to 0, and either way the user is told the full book is present.
			if (temp != null)
			{
				BookshelfManager.BookshelfItem item = DatabaseManager.getChapterDatabase().findByPath(temp.getAbsolutePath());
				if (item == null)
				{
					BookshelfManager.markNew(temp.getAbsolutePath());
				}
				else if (item != null && item.status == 1)
				{
					DatabaseManager.getChapterDatabase().updateStatus(temp.getAbsolutePath(), 0);
				}
				ToastHelper.queueShortRes(R.string.download_full_book_exists);
			}

		}
	}

	public static final String buildNdactionRead(int type, String fromType)
	{
		// Passes the second argument as the id and an empty dstat, so
		// ReadActionReporter.DEFAULT_DSTAT is used.
		return buildReadByteAction(type, fromType, "");
	}

	public static String getAutoUUID()
	{
		final KvStore pref = MmkvHelper.getDefault();
		// Resolution order: a stored autoUUID, then the app id unless it is empty or one of the
		// four listed values (case-insensitive), then ANDROID_ID, then a random UUID. The chosen
		// value is saved, so later calls return it from storage.
		String guid = pref.getString("autoUUID", null);
		if (TextUtils.isEmpty(guid))
		{
			String appid = PhoneUtil.getAppId();
			if (!TextUtils.isEmpty(appid) && appid.compareToIgnoreCase("00000000") != 0
					&& appid.compareToIgnoreCase("000000000000000") != 0 && appid.compareToIgnoreCase("Unknown") != 0
					&& appid.compareToIgnoreCase("0") != 0)
			{
				guid = appid;
			}
			else
			{
				try
				{
					// A SecurityException is logged and leaves guid null, which the next check
					// replaces with a random UUID.
					guid = Settings.Secure.getString(ApplicationInit.appContext.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				catch (SecurityException e)
				{
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(guid))
				{
					// 再随机取一个
					guid = UUID.randomUUID().toString();
				}
			}
			saveAutoUUID(guid);
		}
		return guid;
	}

	public static void reportAdAction(ItemInfo item, int actType)
	{
		reportAdOperation(item, actType, 0);
	}

	public static void gdsSetBitmap(ImageView targetView, Drawable originalDrawable, Bitmap handledBitmap)
	{
		try
		{
			// An exception while setting the bitmap is logged and the view keeps what it showed
			// before.
			targetView.setImageBitmap(handledBitmap);
		}
		catch (Exception e)
		{
			Logger.debug("$$$ Debug Message: GLES20Canvas Cannot draw recycled bitmaps?");
			Logger.debug(e);
		}
	}

	/**
	 * Builds a request URL for protocol 8001 with id, type and dstat, passes it through
	 * ZoneConfig.passThrough and wraps it as ndaction:readbyte(...); an empty dstat falls back to
	 * ReadActionReporter.DEFAULT_DSTAT.
	 */
	public static final String buildReadByteAction(int from, String id, String dstat)
	{
		NetWriter writer = new NetWriter();
		writer.append("id", id);
		writer.append("type", from);
		writer.append("dstat", TextUtils.isEmpty(dstat) ? ReadActionReporter.DEFAULT_DSTAT : dstat);
		String url = writer.url(8001);
		return "ndaction:readbyte(" + ZoneConfig.passThrough(url) + ")";
	}

	/**
	 * A zone at UTC+8 gives 28800; because the offset is taken at the current instant, the result
	 * changes when the zone's daylight rule switches.
	 */
	public static long getTimeZoneOffsetSeconds()
	{
		// 考虑到夏令时
		TimeZone tz = TimeZone.getDefault();
		return tz.getOffset(System.currentTimeMillis()) / 1000L;
	}

	/**
	 * Does nothing for a null item. Sends a protocol 1017 report with the item's sourceKey as
	 * GdsId, position and type 1, the operation and error code, and the account only when a login
	 * session loads; reportGdsActionWithCode sends the same request from a plain id.
	 */
	public static void reportAdOperation(ItemInfo item, int actType, int errorCode)
	{
		if (item != null)
		{
			UserSessionDao dao = new UserSessionDao();
			UserSession2 session = dao.loadLoginSession();

			NetWriter writer = new NetWriter();
			writer.append("GdsId", item.sourceKey);
			writer.append("AdPosition", 1);
			writer.append("AdType", 1);
			if (session != null)
			{
				writer.append("Account", session.getAccount());
			}
			writer.append("OpType", actType);
			writer.append("ErrorCode", errorCode);
			String url = writer.url(1017);
			NetDataManager dataManager = new NetDataManager();
			dataManager.submitPullIfExpired(DataSourceType.ACT, 1017, url,
					ProtocolData.BaseResponse.class, null, null, null, true);
		}
	}

	/**
	 * 解密字符串
	 * 
	 * @param in
	 * @return
	 */
	public static String decryptString(String in)
	{
		// Delegates to the CryptoHelper singleton.
		return CryptoHelper.getInstance().decrypt(in);
	}

	public static int getDimensionPixel(int dimenResId)
	{
		// Dimension resource rounded half up to whole pixels: 10.5 px becomes 11.
		return (int) (ApplicationInit.appContext.getResources().getDimension(dimenResId) + 0.5f);
	}

	public static int getSessionIntCount(String key)
	{
		UserSession2 session = UserSession.getUser();
		// Reads the counter written by setSessionInt under the current account prefix; 0 when
		// absent.
		return MmkvHelper.getDefault().getInt(session.getAccount() + "_" + key, 0);
	}

	public static void reportGdsAction(String itemId, int actType)
	{
		reportGdsActionWithCode(itemId, actType, 0);
	}

	public static void uninstallPackage(Context ctx, String packageName)
	{
		if (ctx != null)
		{
			// Opens the system uninstall screen for package:name; a null context does nothing.
			Uri packageUri = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			ctx.startActivity(uninstallIntent);
		}
	}

	public static String extractDomain(String url)
	{
		if (url == null)
		{
			return "";
		}
		String regex = "(?<=//|)((\\w)+\\.)+\\w+";
		Pattern pa = Pattern.compile(regex);
		Matcher ma = pa.matcher(url);
		if (!ma.find())
		{
			return "";
		}
		return ma.group();
	}

	public static long getLongPref(String key)
	{
		return MmkvHelper.getDefault().getLong(key, 0L);
	}

	/**
	 * Skips an empty id; otherwise builds the same protocol 1017 report as reportAdOperation.
	 */
	public static void reportGdsActionWithCode(String itemId, int actType, int errorCode)
	{
		if (!TextUtils.isEmpty(itemId))
		{

			UserSessionDao dao = new UserSessionDao();
			UserSession2 session = dao.loadLoginSession();

			NetWriter writer = new NetWriter();
			writer.append("GdsId", itemId);
			writer.append("AdPosition", 1);
			writer.append("AdType", 1);
			if (session != null)
			{
				writer.append("Account", session.getAccount());
			}
			writer.append("OpType", actType);
			writer.append("ErrorCode", errorCode);
			String url = writer.url(1017);
			NetDataManager dataManager = new NetDataManager();
			dataManager.submitPullIfExpired(DataSourceType.ACT, 1017, url,
					ProtocolData.BaseResponse.class, null, null, null, true);
		}
	}

	public static void addBookFlag(ShelfType type)
	{
		// ORs the constant's bit in: adding BookShelf and then BookStore leaves 3.
		featureFlags |= type.flag;
	}

	/** 从外部存储的配置文件读取标识，文件不存在时生成新的UUID写入 */
	public static String getOrCreateUuidFromFile()
	{
		// From Android 6.0 the read permission must already be granted; without it, or without an
		// external storage root, the result is empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ApplicationInit.appContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				return "";
			}
		}

		String dirName = "";
		try
		{
			dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(dirName))
		{
			return "";
		}

		String filePath = dirName + AppUtils.getDefaultConfigFileName();
		File file = new File(filePath);
		String uuid = "";

		// No file yet: create the directories and file, then write a new UUID followed by a
		// newline and a localized tip line. The UUID is returned only when every step succeeds;
		// otherwise the result stays empty.
		if (!file.isFile())
		{
			file.getParentFile().mkdirs();
			RandomAccessFile accessFile = null;
			try
			{
				String newUuid = UUID.randomUUID().toString();
				file.createNewFile();
				accessFile = new RandomAccessFile(file, "rw");
				long fileLength = accessFile.length();
				// Seeking to the current length appends; for a just-created file that is position
				// 0.
				accessFile.seek(fileLength);
				accessFile.write(newUuid.getBytes());

				// description
				String tips = "\n" + ApplicationInit.appContext.getString(R.string.xiaoan_message_introduce_tip);
				accessFile.write(tips.getBytes());
				uuid = newUuid;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (accessFile != null)
				{
					try
					{
						accessFile.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(file));
				// An existing file supplies the identifier from its first line; an empty file
				// gives an empty string.
				String line = reader.readLine();
				uuid = line != null ? line : "";
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (reader != null)
					{
						reader.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Results longer than 50 characters come back as an empty string; a UUID string has 36.
		return uuid.length() <= 50 ? uuid : "";
	}

	public static String getFrameCode()
	{
		return UiUtil.getAndroidId();
	}

	/**
	 * 启动主界面
	 * 
	 * @param context
	 * @param url
	 */
	public static final void startChangduActivity(Context context, String url)
	{
		// Does nothing for a null context or empty URL. REORDER_TO_FRONT brings an existing
		// Changdu instance forward rather than stacking a new one, carrying the URL in intent_url.
		if (context != null && !TextUtils.isEmpty(url))
		{
			Intent intent = new Intent(context, Changdu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("intent_url", url);
			context.startActivity(intent);
		}
	}

	public static void setAdInfo(String adInfo)
	{
		MmkvHelper.getDefault().putString("adinfo", adInfo);
	}

	/**
	 * False for null as well as for a BookShelfActivity.
	 */
	public static boolean isNotBookShelf(Activity activity)
	{
		if (activity == null)
		{
			return false;
		}
		return !(activity instanceof BookShelfActivity);
	}

	/**
	 * Prefers the path of the first active shelf entry for the id. When that is absent or missing
	 * on disk and path is non-empty, falls back to the writable location of path plus .epub. The
	 * returned file may not exist, and is null when neither source applies.
	 */
	public static File getBookFile(final Activity act, String bookid, String path)
	{
		File file = null;
		BookshelfManager.BookshelfItem bookInfo = getFirstBookItem(act, bookid);
		if (bookInfo != null)
		{
			file = new File(bookInfo.path);
		}
		if (!TextUtils.isEmpty(path) && (file == null || !file.exists()))
		{
			file = new File(StorageUtils.getWritablePath(path + ".epub"));
		}
		return file;
	}

	public static final void startActivityForUrl(Context context, String url)
	{
		if (context != null && !TextUtils.isEmpty(url))
		{
			Intent intent = new Intent(context, getStyleActivityClass(url));
			intent.putExtra("code_visit_url", url);
			context.startActivity(intent);
		}
	}

	/* 设置充值确认告知的标志 */
	public static void setChargeConfirmed(boolean confirmed)
	{
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(CHARGE_CONFIRM_PREF, 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(CHARGE_CONFIRM_FLAG_KEY, confirmed);
		// commit writes synchronously, so the flag is stored when this returns.
		ed.commit();
	}

	/**
	 * True when the package is not installed, or when version sorts after the installed
	 * versionName in a case-insensitive text comparison, such as 2.0 against 1.9; a null version
	 * with the package installed gives false.
	 */
	public static boolean isVersionOutdated(String packageName, String version)
	{
		try
		{
			PackageInfo pi = ApplicationInit.appContext.getPackageManager().getPackageInfo(packageName, 0);
			if (version != null && version.compareToIgnoreCase(pi.versionName) > 0)
			{
				return true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return true;
		}

		return false;
	}

	public static BookshelfManager.BookshelfItem getFirstBookItem(final Activity act, String bookid)
	{
		// Takes the first entry from findActiveByBookId; null when the list is null or empty.
		List<BookshelfManager.BookshelfItem> temps = DatabaseManager.getChapterDatabase().findActiveByBookId(bookid);
		return (temps != null && temps.size() > 0) ? temps.get(0) : null;
	}

	/**
	 * @param act
	 * @param url
	 * @param hideToolbar
	 */
	public static void handleNdAction(Activity act, String url, boolean hideToolbar)
	{
		// Unlike openUrl, there is no browser fallback when the dispatcher does not handle the
		// URL.
		NdActionDispatcher.create(act).dispatchUrl(url, hideToolbar);
	}

	public static void setScrollModel(int model)
	{
		MmkvHelper.getDefault().putInt("croll_model", model);
	}

	/** 判断文件名是否以字符串数组资源中的任一后缀结尾 */
	public static boolean endsWithAnySuffix(String name, int arrayResId)
	{
		// The name is lowercased before the test but the suffixes from the array are used as
		// stored, so they must be lowercase to match.
		if (name == null)
		{
			return false;
		}
		for (String suffix : ApplicationInit.appContext.getResources().getStringArray(arrayResId))
		{
			if (name.toLowerCase().endsWith(suffix))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isFace2Face()
	{
		return MmkvHelper.getDefault().getBoolean("face2face", true);
	}

	public static void startRechargeSuccess(Activity context, String str)
	{
		// With no activity, the application context is used and NEW_TASK is added, which Android
		// requires when an activity is started from a non-activity context.
		Intent intent = new Intent(context != null ? context : AppContext.getContext(), RechargeSuccessActivity.class);
		intent.putExtra("num", str);
		if (context != null)
		{
			context.startActivity(intent);
		}
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getContext().startActivity(intent);
		}
	}

	public static void setAdImageStr(String adInfoStr)
	{
		MmkvHelper.getDefault().putString("adimgstr", adInfoStr);
	}

	/**
	 * 检查储存空间是否充足
	 * 
	 * @param spaceKB 需要的空间大小，单位为KB
	 * @param resId
	 * @return
	 */
	public static boolean checkStorageAvailable(long spaceKB, int resId)
	{
		// spaceKB is converted to bytes, so 500 asks for 512000. A resId of 0 selects the default
		// shelf message, which is shown only when space is short.
		boolean result = StorageUtils.hasEnoughSpace(spaceKB * 1024);
		if (!result)
		{
			if (resId == 0)
			{
				resId = R.string.availale_not_enough_shelf;
			}
			ToastHelper.queueShortRes(resId);
		}

		return result;
	}

	/** 确保容量 */
	public static float[] ensureFloatArray(float[] source, int len)
	{
		// Returns source when it already holds len; a null source gets exactly len slots; a
		// shorter one gets a new array of twice len with the old values copied, so a 4-slot array
		// asked for 10 becomes 20 slots.
		float[] tmp;
		if (source == null)
		{
			return new float[len];
		}
		else if (source.length >= len)
		{
			return source;
		}
		else
		{
			tmp = new float[len * 2];
			int oldLen = source.length;
			for (int i = 0; i < oldLen; i++)
			{
				tmp[i] = source[i];
			}
		}
		return tmp;
	}

	public static boolean hasDefaultFont()
	{
		boolean hasDefaultFont = false;
		try
		{
			String file = null;
			AssetManager mgr = ApplicationInit.appContext.getAssets();
			// Looks only in the font folder of the assets and matches FZLTH.ZIP
			// case-insensitively; an IOException leaves false, and the finally block logs the
			// outcome either way.
			String[] files = mgr.list("font");

			if (files != null && files.length > 0)
			{
				for (int i = 0; i < files.length; i++)
				{
					file = files[i];
					if (!TextUtils.isEmpty(file) && file.equalsIgnoreCase("FZLTH.ZIP"))
					{
						hasDefaultFont = true;
						break;
					}
				}
			}
		}
		catch (IOException e)
		{
			Logger.debug(e);
		}
		finally
		{
			Logger.debug("Has default font or not ? " + (hasDefaultFont ? "Yes!" : "No!"));
		}

		return hasDefaultFont;
	}

	/* 清除充值确认告知的标志 */
	public static void clearChargeConfirm()
	{
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(CHARGE_CONFIRM_PREF, 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(CHARGE_CONFIRM_FLAG_KEY, false);
		ed.commit();
	}

	/**
	 * 如果只有当前一个界面,就启动主界面
	 */
	public static void launchMain(Activity activity, boolean fromMsg)
	{
		// The launcher entry is started, marked with isFromRabbitMq, only when the activity stack
		// holds at most one screen.
		if (ActivityStack.getInstance().size() <= 1)
		{

			Intent it = new Intent(activity, Changdu.class);
			it.setAction(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			it.putExtra("isFromRabbitMq", true);
			activity.startActivity(it);
		}
	}

	public static boolean isWizardShown()
	{
		// Key wixard in the gamecenter file, shared with setWizardShown; true until set otherwise.
		return ApplicationInit.appContext.getSharedPreferences("gamecenter", 0).getBoolean("wixard", true);
	}

	public static void showPrivacyDialog(Activity activity)
	{
		ExitPromptHelper.show(activity);
	}

	public static void setFace2Face(boolean face2face)
	{
		MmkvHelper.getDefault().putBoolean("face2face", face2face);
	}

	/** 启动异步执行任务 */
	public static void startInitThread()
	{
		// The loading flag is set before the thread starts, so later calls skip while it stays
		// true; this method never sets it back, and pullMessages runs on a new plain thread.
		if (!PushManager.getInstance(ApplicationInit.appContext).loading)
		{
			PushManager.getInstance(ApplicationInit.appContext).loading = true;
			new Thread()
			{
				@Override
				public void run()
				{
					PushManager.getInstance(ApplicationInit.appContext).pullMessages();
				}
			}.start();
		}
	}

	public static String getGameCenterString(String key)
	{
		SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("gamecenter", 0);
		return preferences.getString(key, "");
	}

	public static void hideKeyboard(View view)
	{
		if (view != null)
		{
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) ApplicationInit.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focus is cleared first, then the keyboard is hidden using the view's window token.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void setWizardShown(boolean isShown)
	{
		SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("gamecenter", 0);
		// apply writes asynchronously, unlike the commit used for the charge-confirm flag.
		preferences.edit().putBoolean("wixard", isShown).apply();
	}

	public static boolean isTouchInvalid(MotionEvent event)
	{
		return isTouchInEdge(event, 0);
	}

	public static String getHGameInfo(String key)
	{
		// getHGameInfoString reads the same file and key with the same empty default.
		SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("hgameinfo", 0);
		return preferences.getString(key, "");
	}

	public static void refreshView(View view)
	{
		if (view != null)
		{
			UiUtil.hideSoftInput(view);
		}
	}

	public static void putGameCenterString(String key, String value)
	{
		final SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("gamecenter", 0);
		// Shares the gamecenter file with the wizard flag; getGameCenterString reads the value
		// back with an empty default.
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * True when any pointer lies within edge pixels of the display bounds from
	 * ScreenSize.fromDisplay, or outside them: with edge 20 and width 1080, x above 1060 or below
	 * 20 counts. Edge 0 only flags points off the screen; a null event gives false.
	 */
	public static boolean isTouchInEdge(MotionEvent event, final int edge)
	{
		boolean touchInvalid = false;
		if (event != null)
		{
			int pointCount = event.getPointerCount();
			ScreenSize screenSize = ScreenSize.fromDisplay();
			for (int index = 0; index < pointCount; index++)
			{
				float touchX = event.getX(index);
				float touchY = event.getY(index);
				if (touchX > screenSize.width - edge || touchX < edge || touchY > screenSize.height - edge || touchY < edge)
				{
					touchInvalid = true;
					break;
				}
			}
		}
		if (touchInvalid)
			Logger.debug("** E.R.R.O.R **");
		return touchInvalid;
	}

	public static String getHGameInfoString(String key)
	{
		SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("hgameinfo", 0);
		return preferences.getString(key, "");
	}

	public static void hideNavigation(View view)
	{
		try
		{
			// Both the method and the flag are looked up by reflection; a failure on any version
			// is logged and leaves the view unchanged.
			Method method = View.class.getMethod("setSystemUiVisibility", int.class);
			method.invoke(view, View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").get(null));
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	public static void setDebugFlag(boolean debug, Context context)
	{
		AppUtil.saveHistoryChangeState(debug, context);
	}

	public static void copyFile(Context ctx, String source, String destination) throws IOException
	{
		AppUtil.copyAsset(ctx, source, destination);
	}

	private static Intent buildInstallIntent(Context ctx, String path)
	{
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileProvider", new File(path));
			i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else
		{
			uri = Uri.parse("file://" + path);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		return i;
	}

	/** 仅在Android 6.0上对列出的机型返回false，其余情况返回true */
	public static boolean isBlockedDevice()
	{
		// Any SDK level other than 23 gives true. On 23, the first names are matched as substrings
		// of model or device and the later ones as whole case-insensitive names; a match gives
		// false.
		if (!(Build.VERSION.SDK_INT == Build.VERSION_CODES.M))
			return true;
		String model = Build.MODEL;
		String device = Build.DEVICE;
		if (model.contains("Z981") || device.contains("Z981"))
			return false;
		if (model.contains("CPH1613") || device.contains("CPH1613"))
			return false;
		if (model.contains("CPH1611") || device.contains("CPH1611"))
			return false;
		if (model.contains("ASUS_Z00LD") || device.contains("ASUS_Z00LD"))
			return false;
		if (model.contains("ASUS_X007D") || device.contains("ASUS_X007D"))
			return false;
		if (model.contains("ASUS_Z00UD") || device.contains("ASUS_Z00UD"))
			return false;
		if (model.contains("ASUS_X00ADA") || device.contains("ASUS_X00ADA"))
			return false;
		if (model.contains("ASUS_Z011D") || device.contains("ASUS_Z011D"))
			return false;
		if (model.equalsIgnoreCase("Lenovo Z90a40") || device.equalsIgnoreCase("Lenovo Z90a40"))
			return false;
		if (model.equalsIgnoreCase("KIW-L24") || device.equalsIgnoreCase("KIW-L24"))
			return false;
		if (model.equalsIgnoreCase("HUAWEI KII-L21") || device.equalsIgnoreCase("HUAWEI KII-L21"))
			return false;
		if (model.equalsIgnoreCase("HUAWEI KII-L23") || device.equalsIgnoreCase("HUAWEI KII-L23"))
			return false;
		if (model.equalsIgnoreCase("JDN-L01") || device.equalsIgnoreCase("JDN-L01"))
			return false;
		if (model.equalsIgnoreCase("HUAWEI RIO-L01") || device.equalsIgnoreCase("HUAWEI RIO-L01"))
			return false;
		if (model.equalsIgnoreCase("LG-H811") || device.equalsIgnoreCase("LG-H811"))
			return false;
		if (model.equalsIgnoreCase("LG-H815") || device.equalsIgnoreCase("LG-H815"))
			return false;
		if (model.equalsIgnoreCase("VS990") || device.equalsIgnoreCase("VS990"))
			return false;
		if (model.equalsIgnoreCase("SM-A9000") || device.equalsIgnoreCase("SM-A9000"))
			return false;
		if (model.equalsIgnoreCase("R9s Plus") || device.equalsIgnoreCase("R9s Plus"))
			return false;
		if (model.equalsIgnoreCase("LGE V10") || device.equalsIgnoreCase("LGE V10"))
			return false;
		if (model.equalsIgnoreCase("E6553") || device.equalsIgnoreCase("E6553"))
			return false;
		if (model.equalsIgnoreCase("ZenFone Go") || device.equalsIgnoreCase("ZenFone Go"))
			return false;
		if (model.equalsIgnoreCase("ZB552KL") || device.equalsIgnoreCase("ZB552KL"))
			return false;
		if (model.equalsIgnoreCase("ZenFone 2 Laser") || device.equalsIgnoreCase("ZenFone 2 Laser"))
			return false;
		if (model.equalsIgnoreCase("Galaxy A9") || device.equalsIgnoreCase("Galaxy A9"))
			return false;
		if (model.equalsIgnoreCase("Le X526") || device.equalsIgnoreCase("Le X526"))
			return false;
		if (model.equalsIgnoreCase("One M9") || device.equalsIgnoreCase("One M9"))
			return false;
		if (model.equalsIgnoreCase("HTC Butterfly 3") || device.equalsIgnoreCase("HTC Butterfly 3"))
			return false;
		if (model.contains("Alcatel_6055U") || device.contains("Alcatel_6055U"))
			return false;
		if (model.contains("ZE550KL") || device.contains("ZE550KL"))
			return false;
		return true;
	}

	public static boolean isTextViewer(Activity activity, int hashcode)
	{

		boolean isTextViewer = false;
		String model = Build.MODEL;

		// True only for a TextViewerActivity on a model other than M032.
		if (!model.equals("M032"))
		{
			if (activity != null && activity instanceof TextViewerActivity)
			{
				TextViewerActivity tv = (TextViewerActivity) activity;
				isTextViewer = true;
			}
		}
		return isTextViewer;
	}

	/**
	 * isShareTip reads this key with default true, so after this call it reports false.
	 */
	public static void clearShareTip()
	{
		KvStore store = MmkvHelper.getDefault();
		store.putBoolean("share_tip", false);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h)
	{
		// Scales to w by h and applies the default corner rounding through processBitmap.
		return AppUtils.processBitmap(bitmap, w, h, 0);
	}

	public static int getIntConfig(String key, int defaultValue)
	{
		// Hands the key string itself and the default to AppUtil.parseIntOrDefault.
		return AppUtil.parseIntOrDefault(key, defaultValue);
	}

	/** 安装应用 */
	public static void installApk(final Activity ctx, String path, final int requestCode)
	{
		// A null activity does nothing; a failure to start the installer is logged and the result
		// never arrives.
		if (ctx != null)
		{
			Intent i = buildInstallIntent(ctx, path);
			try
			{
				ctx.startActivityForResult(i, requestCode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void enableHardwareAcceleration(Window window)
	{
		if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				// The layout params object only serves as the receiver for getInt; the value read
				// is the static FLAG_HARDWARE_ACCELERATED constant, passed as both flags and mask
				// so no other window flags change.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				Field field = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
				int flag = field.getInt(params);
				window.setFlags(flag, flag);
			}
			catch (Exception e)
			{
				Logger.debug("** Older OS, no HW acceleration anyway! **");
			}
		}
	}

	@SuppressLint("NewApi")
	public static Bitmap processBitmap(Bitmap bitmap, int w, int h, int pixels)
	{
		// Scales only when the size differs and both targets are positive, then rounds corners
		// with the default or the given radius. The input bitmap is left as it is, and the result
		// is null if rounding runs out of memory.
		boolean sizeChanged = bitmap.getHeight() != h || bitmap.getWidth() != w;
		Bitmap scaledBitmap = bitmap;
		Bitmap roundedBitmap = null;
		if (sizeChanged && w > 0 && h > 0)
		{
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		try
		{
			if (pixels == 0)
			{
				roundedBitmap = BitmapUtils.roundCornersDefault(scaledBitmap);
			}
			else
			{
				roundedBitmap = BitmapUtils.roundCornersWithRadius(scaledBitmap, pixels);
			}
		}
		catch (OutOfMemoryError ignored)
		{
			ignored.printStackTrace();
			// Requests a collection after the OutOfMemoryError so later allocations have a better
			// chance; roundedBitmap is still null here.
			System.gc();
		}

		return roundedBitmap;
	}

	public static boolean isShareTip()
	{
		return MmkvHelper.getDefault().getBoolean("share_tip", true);
	}

	public static void installApkNoResult(final Context ctx, String path)
	{
		if (ctx != null)
		{
			Intent i = buildInstallIntent(ctx, path);
			try
			{
				ctx.startActivity(i);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void setLayerType(View v, int layerType)
	{
		setLayerTypeWithPaint(v, layerType, null);
	}

	public static String stripExtension(String str)
	{
		// Drops everything from the last dot: a.b.txt gives a.b, .hidden gives an empty string,
		// and a name without a dot is unchanged.
		int pos = str.lastIndexOf(".");
		if (pos >= 0)
		{
			str = str.substring(0, pos);
		}
		return str;
	}

	public static String getDeviceInfo()
	{
		return AppUtil.getLanguageCode();
	}

	public static final boolean isFrameEnabled(int code, int marginTime)
	{
		return UiUtil.hasFlag(code, marginTime);
	}

	public static void setLayerTypeWithPaint(View v, int layerType, Paint paint)
	{
		// Calls setLayerType through reflection; a null view or a version before Honeycomb does
		// nothing, and failures are logged.
		if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				Method method = View.class.getMethod("setLayerType", new Class[]
				{ int.class, Paint.class });
				method.invoke(v, layerType, paint);
			}
			catch (NoSuchMethodException e)
			{
				Logger.debug("** Older OS, no HW acceleration anyway! **");
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
		}
	}

	/**
	 * 格式化正式日期
	 * 
	 * @param date
	 * @return
	 */
	public static String formatPrettyDate(String date)
	{
		// Parses with the shared dateTimeFormat and renders through PrettyDateFormat with the
		// short and full pattern strings; empty input or a parse failure gives an empty string.
		if (TextUtils.isEmpty(date))
		{
			return "";
		}

		String prettyDate = "";
		SimpleDateFormat formatFull = DateFormatter.INSTANCE.dateTimeFormat;
		try
		{
			Date fullDate = formatFull.parse(date);
			if (fullDate != null)
			{
				PrettyDateFormat format = new PrettyDateFormat(
						ResourceUtil.getString(R.string.pretty_date_format),
						ResourceUtil.getString(R.string.pretty_date_format_full));
				prettyDate = format.format(fullDate);
			}
		}
		catch (ParseException e)
		{
			Logger.debug(e);
		}

		return prettyDate;
	}

	/** 获取开启延续看书工具档位：默认开启延续看书 */
	public static boolean isLazySearchEnabled()
	{
		// The show_lazy_search_book resource switches the feature off for the whole build; only
		// when it is true does the stored choice, default true, count.
		if (!ResourceUtil.getBoolean2(R.bool.show_lazy_search_book))
			return false;

		return MmkvHelper.getDefault().getBoolean("lazy_book", true);
	}

	public static final boolean isFeatureEnabled(int code)
	{
		return ActionRepeatController.isEnabledDefault(code);
	}

	public static void setLazyBook(boolean check)
	{
		MmkvHelper.getDefault().putBoolean("lazy_book", check);
	}

	/**
	 * Rebuilds a call as name('argument') with session parameters stripped from the argument by
	 * UrlUtils.removeSessionParams, so load( u ) becomes load('u') after cleaning. A string with
	 * no opening parenthesis after its first character is cleaned whole as a URL; one whose
	 * closing parenthesis is missing or earlier is returned unchanged.
	 */
	public static String formatJsCall(String call)
	{
		if (call == null || call.equals(""))
		{
			return "";
		}
		else
		{
			String result = null;
			int pos1 = call.indexOf('(');
			if (pos1 > 0)
			{
				int pos2 = call.lastIndexOf(')');
				if (pos2 > pos1)
				{
					final String funName = call.substring(0, pos1).trim();
					String param = call.substring(pos1 + 1, pos2).trim();
					param = UrlUtils.removeSessionParams(param);
					result = funName + "('" + param + "')";
				}
				else
				{
					result = call;
				}
			}
			else
			{
				String url = call;
				result = UrlUtils.removeSessionParams(url);
			}
			return result;
		}
	}

	public static long getLongConfig(String key, long defaultValue)
	{
		return AppUtil.parseLongOrDefault(key, defaultValue);
	}

	public static void setSignTip(boolean checked)
	{
		// Turning the tip off also cancels the scheduled sign alarm before the flag is stored;
		// turning it on schedules nothing here.
		if (!checked)
			SignNotificationHelper.cancelSignAlarm();

		KvStore store = MmkvHelper.getDefault();
		store.putBoolean("sign_tip", checked);
	}

	public static void deleteTable(SQLiteDatabase db, String tableName)
	{
		try
		{
			// Removes every row but keeps the table; errors are logged, not thrown.
			db.delete(tableName, null, null);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	public static String getMacToken()
	{
		return MmkvHelper.getDefault().getString("macToken", "");
	}

	public static boolean isAppInstalled(Context context, String packageName)
	{
		return UiUtil.isPackageInstalled(context, packageName);
	}

	public static void setPrivacySelect(int select)
	{
		// File changdu_setting, key privacyselect; getPrivacySelect reads it with default 0, and
		// apply writes asynchronously.
		final SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("changdu_setting", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("privacyselect", select);
		editor.apply();
	}

	public static float dpToPx(float dp)
	{
		// Returns dp unchanged when the application context is not set, so callers that run
		// earlier get unscaled values.
		if (ApplicationInit.appContext != null)
		{
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
					ApplicationInit.appContext.getResources().getDisplayMetrics());
		}
		else
		{
			return dp;
		}
	}

	/**
	 * Whether a chapter purchase asks first. Asking is the default until the user ticks auto-pay.
	 */
	public static boolean isPayConfirm()
	{
		return MmkvHelper.getDefault().getBoolean("pay_confirm", true);
	}

	public static void setPayConfirm(boolean confirm)
	{
		MmkvHelper.getDefault().putBoolean("pay_confirm", confirm);
	}

	/**
	 * The confirm setting that follows from the auto-pay box: ask again unless auto-pay is on.
	 */
	public static boolean isPayConfirmDefault()
	{
		// Shares the auto_pay_off key with setAutoPayOff; true when nothing is stored.
		return MmkvHelper.getDefault().getBoolean("auto_pay_off", true);
	}

	public static void setAutoPayOff(boolean off)
	{
		MmkvHelper.getDefault().putBoolean("auto_pay_off", off);
	}

	public static boolean isShowRemoveAdHint()
	{
		return MmkvHelper.getDefault().getBoolean("remove_ad_hint", true);
	}

	public static void setShowRemoveAdHint(boolean show)
	{
		MmkvHelper.getDefault().putBoolean("remove_ad_hint", show);
	}

	public static boolean isSignTip()
	{
		// When nothing is stored, the default comes from the sign_notify_default_open resource.
		return MmkvHelper.getDefault().getBoolean("sign_tip",
				ResourceUtil.getBoolean2(R.bool.sign_notify_default_open));
	}

	public static boolean isAppInBackground()
	{
		ActivityManager activityManager = (ActivityManager) ApplicationInit.appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Finds the entry whose process name equals the package name; only IMPORTANCE_BACKGROUND
		// counts as background, and any other importance or no matching entry gives false.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			if (appProcess.processName.equals(ApplicationInit.appContext.getPackageName()))
			{
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
				{
					Logger.info(String.format("Background App: %s", appProcess.processName));
					return true;
				}
				else
				{
					Logger.info(String.format("Foreground App:%s", appProcess.processName));
					return false;
				}
			}
		}
		return false;
	}

	public static void setUserDataFlag(boolean flag)
	{
		SharedPreferences settings = ApplicationInit.appContext.getSharedPreferences(USER_DATA_PREFS, 0);
		// Stores under getUserDataKey, the per-account key that isUserDataSet reads with default
		// true.
		settings.edit().putBoolean(getUserDataKey(), flag).commit();
	}

	public static int dpToPxInt(float dp)
	{
		// Rounds half up: 10 dp at density 2.75 is 27.5 px and becomes 28.
		return (int) (dpToPx(dp) + 0.5f);
	}

	public static String getPackageNameStr()
	{
		return ApplicationInit.appContext.getPackageName();
	}

	public static final boolean isBitmapValid(Drawable drawable)
	{
		if (drawable != null)
		{
			// Any non-null drawable is cast to BitmapDrawable, so callers pass only that type;
			// true only for a present, unrecycled bitmap.
			BitmapDrawable bDrawable = (BitmapDrawable) drawable;
			if (bDrawable.getBitmap() != null
					&& !bDrawable.getBitmap().isRecycled())
				return true;
		}

		return false;
	}

	public static void setTmpUserFlag(boolean tmpUserFlag)
	{
		SharedPreferences settings = ApplicationInit.appContext.getSharedPreferences(USER_DATA_PREFS, 0);
		// Same per-account key as hasTmpUserFlag; commit writes synchronously.
		settings.edit().putBoolean(getUserDataKey() + "Tmp", tmpUserFlag).commit();
	}

	public static final void applyFontSetting(int code, int marginTime)
	{
		ActionRepeatController.recordAction(code, marginTime);
	}

	public static int getPrivacySelect()
	{
		final SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("changdu_setting", 0);
		return prefs.getInt("privacyselect", 0);
	}

	public static boolean isCanvasHardwareAccelerated(Canvas canvas)
	{
		boolean accelerated = false;
		if (canvas != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				// Same reflective check as isHardwareAccelerated, applied to a Canvas.
				Method method = Canvas.class.getMethod("isHardwareAccelerated", (Class[]) null);
				accelerated = (Boolean) method.invoke(canvas, (Object[]) null);
			}
			catch (NoSuchMethodException e)
			{
				Logger.debug("** Older OS, no HW acceleration anyway! **");
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
		}

		return accelerated;
	}

	/** 解析 "域名=地址;域名=地址" 格式的映射并替换现有映射 */
	public static synchronized void parseCookieParams(String cookie)
	{
		if (StringUtil.isEmpty(cookie)) return;
		Map<String, String> parsed = new HashMap<String, String>();
		String[] pair = null;
		String[] args = cookie.split(";");
		if (args.length > 0)
		{
			for (String arg : args)
			{
				pair = arg.split("=");
				if (pair.length == 2 && !StringUtil.isEmpty(pair[0]))
				{
					parsed.put(pair[0], pair[1]);
				}
			}
		}

		if (parsed.size() > 0)
		{
			domainMap.clear();
			domainMap.putAll(parsed);
		}
	}

	public static int getFrameDpInt(float dp)
	{
		return UiUtil.dpToPx(ApplicationInit.appContext, dp);
	}

	public static String trimLeadingSpace(String text)
	{
		// Strings of five characters or fewer are returned as they are; a longer one with a space
		// at index 4 loses its first five characters, so abcd efg becomes efg, while
		// trimLeadingSpace4 keeps that space.
		if (text.length() <= 5) return text;
		return (text.substring(0, 5).charAt(4) == ' ') ? text
				.substring(5) : text;
	}

	public static boolean isCustomColorLabel(String label)
	{
		// True for the bare custom label and for its day- and night-prefixed forms; null gives
		// false.
		boolean isCustom = false;
		if (label != null)
		{
			Context context = ApplicationInit.appContext;
			String customLabel = context.getString(R.string.custom_color);
			String dayLabel = context.getString(R.string.set_label_day) + "_"
					+ customLabel;
			String nightLabel = context.getString(R.string.set_label_night)
					+ "_" + customLabel;
			isCustom = label.equals(customLabel) || label.equals(dayLabel)
					|| label.equals(nightLabel);
		}

		return isCustom;
	}

	public static synchronized void setDomainMapping(Map<String, String> map)
	{
		// A null or empty map leaves the existing mapping in place; otherwise it replaces it
		// entirely. The entries are copied, so later changes to the caller's map have no effect.
		if (map != null && map.size() > 0)
		{
			domainMap.clear();
			domainMap.putAll(map);
		}
	}

	public static int dpToPxWithContext(Context context, float dp)
	{
		// Multiplies by density and rounds half up: 10 dp at density 1.5 gives 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private static String getUserDataKey()
	{
		// For a logged-in account u1 this gives ro_purchasenohintu1, otherwise the bare prefix, so
		// every logged-out state shares one key.
		String prefix = PURCHASE_NO_HINT_KEY;
		if (UserSession.isLoggedIn())
		{
			prefix += UserSession.getUser().getAccount();
		}
		return prefix;
	}

	public static final boolean isMainLooper()
	{
		// True when the calling thread's Looper is the main one; a thread without a Looper gets
		// null and false.
		return (Looper.myLooper() == Looper.getMainLooper());
	}

	public static void setProgressBarField(ProgressBar progressBar, String fieldName, int fieldValue){
	    if(progressBar != null){
	        try {
	            // getDeclaredField finds only fields declared on ProgressBar itself, not on a
	            // subclass or superclass; a missing field or access failure is silently ignored.
	            Field field = ProgressBar.class.getDeclaredField(fieldName);
	            if (field != null) {
	                field.setAccessible(true);
	                field.setInt(progressBar, fieldValue);
	            }
	        } catch (Exception ignored) {
	        }
	    }
	}

	public static String escapeRegex(String str)
	{
		if (!TextUtils.isEmpty(str))
		{
			for (String word : SPECIAL_CHARS)
			{
				// The replacement string yields one backslash before the character, so a_b%
				// becomes a\_b\%.
				str = str.replaceAll(word, "\\\\" + word);
			}
		}
		return str;
	}

	public static int getConfigK()
	{
		return AppUtil.randomDigit();
	}

	/**
	 * 判断记录的日期是否为今天
	 * 
	 * @return
	 */
	public static boolean isTodayRecorded()
	{
		// Compares the date from PlaySettings.getConvertDate with today's yyyy-MM-dd in the
		// default time zone, ignoring case; an empty stored date gives false.
		final String lastDate = PlaySettings.getConvertDate();
		if (TextUtils.isEmpty(lastDate))
			return false;

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = df.format(date);

		if (lastDate.equalsIgnoreCase(todayDate))
		{
			return true;
		}

		return false;
	}

	public static void clearIsShow18()
	{
		MmkvHelper.getDefault().putBoolean("isShow18", false);
	}

	/**
	 * Counts calls across runs: the stored count is read once into runningCountCache, each call
	 * adds one and saves it, and the call that reaches 10 resets it to 0, saves that and ends the
	 * process. From a stored 8, the next call saves 9 and the one after resets and exits.
	 */
	public static final void checkRunningCount()
	{
		SharedPreferences settings = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", 0);
		int countCache = runningCountCache;
		if (countCache < 0)
			countCache = settings.getInt(RUNNING_COUNT_KEY, 0);
		runningCountCache = countCache;
		runningCountCache += 1;
		if (runningCountCache >= 10)
		{
			// 程序完全关闭
			runningCountCache = 0;
			// commit runs before killProcess so the reset is stored before the process ends;
			// onKillProcess gives the analytics SDK its chance to save before the kill.
			settings.edit().putInt(RUNNING_COUNT_KEY, runningCountCache)
					.commit();
			try
			{
				MobclickAgent.onKillProcess(ApplicationInit.appContext);
				android.os.Process
						.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			catch (Throwable ignored)
			{
				Logger.debug(ignored);
			}
		}
		else
		{
			settings.edit().putInt(RUNNING_COUNT_KEY, runningCountCache)
					.commit();
		}
	}

	public static float applyDimension(int unit, float value)
	{
		return TypedValue.applyDimension(
				unit,
				value,
				ApplicationInit.appContext.getResources()
						.getDisplayMetrics());
	}

	public static boolean checkBookStoreOpenToday()
	{
		// True only if the stored date is today; otherwise today is stored and false returned, so
		// the first call on a day is false and later calls that day are true.
		SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("new_online_book_statu", 0);
		String isBooksStoreOpenedDate = preferences.getString("is_books_store_open_date", "");
		Date currentDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(currentDate);
		if (!TextUtils.isEmpty(isBooksStoreOpenedDate))
		{
			if (isBooksStoreOpenedDate.equalsIgnoreCase(dateString))
			{
				return true;
			}
			else
			{
				preferences.edit().putString("is_books_store_open_date", dateString).apply();
				return false;
			}
		}

		preferences.edit().putString("is_books_store_open_date", dateString).apply();
		return false;
	}

	public static String decodeRegex(String regex) throws PatternSyntaxException
	{
		return AppUtil.removeIllegalFileChars(regex);
	}

	/**
	 * 记录广告展示的时间
	 */
	public static void setFirstAdTime()
	{
		KvStore preferences = MmkvHelper.getDefault();
		// isFirstAdToday compares this timestamp with today's date.
		preferences.putLong("firstAd_time", System.currentTimeMillis());
	}

	// 按指定上下文的显示参数换算尺寸
	public static float applyDimensionWithContext(Context context, int unit, float value)
	{
		return TypedValue.applyDimension(
				unit,
				value,
				context.getResources()
						.getDisplayMetrics());
	}

	/**
	 * check target URL had been replaced by locator or not
	 * 
	 * @param URL
	 * @return true if url had been replaced. false if not.
	 */
	public static boolean isDomainMapped(String URL)
	{
		// True only when the mapping gives a non-empty value that differs from the input.
		final String urlLocator = replaceHostByMapping(URL);
		return !(StringUtil.isEmpty(urlLocator) || urlLocator.equals(URL));
	}

	public static void setSignText(String signtext)
	{
		KvStore preferences = MmkvHelper.getDefault();
		preferences.putString("signtext", signtext);
	}

	public static String trimLeadingSpace4(String text)
	{
		if (text.length() <= 5) return text;
		// Like trimLeadingSpace but drops four characters, keeping the space, so abcd efg becomes
		// a string that starts with the space before efg.
		return (text.substring(0, 5).charAt(4) == ' ') ? text
				.substring(4) : text;
	}

	/**
	 * 从Uri中获取小说地址
	 * 
	 * @param uri
	 * @return
	 */
	public static String parseReadOnline(String uri)
	{
		if (TextUtils.isEmpty(uri)) return null;

		uri = uri.trim();
		String readOnlineUri = null;
		if (uri.startsWith("ndaction:readonline"))
		{
			String actionUri = uri.substring("ndaction:readonline".length(), uri.length()).trim();
			int pos1 = actionUri.indexOf('(');
			int pos2 = 0;
			if (pos1 > 0)
			{
				pos2 = actionUri.lastIndexOf(')');
				if (pos2 > pos1) {
					uri = actionUri.substring(pos1 + 1, pos2);
				}
			}
		}

		uri = uri.trim();
		if (uri.startsWith("http"))
		{
			// Everything before the first & is dropped, so a parameter right after ? is not in the
			// result, and a URL with no & gives null.
			int position = uri.indexOf("&");
			if (position > 0)
			{
				readOnlineUri = uri.substring(position);
			}
		}
		
		if (!TextUtils.isEmpty(readOnlineUri))
		{
			// 分割再过滤bookid和siteid
			int markBookId = readOnlineUri.indexOf("&bookid=");
			if (markBookId > -1)
			{
				// A bookid pair is removed only when another & follows it; replace removes every
				// identical copy of the pair.
				int pairEnd = readOnlineUri.indexOf("&", markBookId+1);
				if (pairEnd > 0)
				{
					String markBookIdUri = readOnlineUri.substring(markBookId, pairEnd);
					readOnlineUri = readOnlineUri.replace(markBookIdUri, "");
				}
			}
			int markSiteId = readOnlineUri.indexOf("&siteid=");
			if (markSiteId > -1)
			{
				int pairEnd = readOnlineUri.indexOf("&", markSiteId+1);
				// A siteid pair at the end runs to the end of the string and is removed as well.
				if (pairEnd <= 0)
				{
					pairEnd = readOnlineUri.length();
				}
				String markBookIdUri = readOnlineUri.substring(markSiteId, pairEnd);
				readOnlineUri = readOnlineUri.replace(markBookIdUri, "");
			}
		}

		return readOnlineUri;
	}

	public static final boolean isNdlFile(File f)
	{
		// Case-insensitive test on the absolute path's extension.
		return (f.getAbsolutePath().toLowerCase().endsWith(".ndl"));
	}

	public static void setSignTime(String signtime)
	{
		KvStore preferences = MmkvHelper.getDefault();
		preferences.putString("signtime", signtime);
	}

	public static String formatFileSize(float size) {
		// size is in bytes with 1024-based units: 1536 gives 1.50 KB, 3145728 gives 3.00 MB, and
		// anything under about 10 bytes still shows 0.01 KB. The decimal separator follows the
		// default locale.
		float MB = 1024*1024;
		float GB = 1024*1024*1024;

		if (size<MB) {
			return String.format("%.2f KB", Math.max(0.01f, size/1024));
		}
		else if (size<GB) {
			return String.format("%.2f MB", size/MB);
		}
		else {
			return String.format("%.2f GB", size/GB);
		}
	}

	public static String formatDateStringWithPattern(final String date, String dstPattern)
	{
		// Tries the default UTC format, then DateFormatter.parseDate, and returns the input
		// unchanged if neither parses; the result uses dstPattern in the default locale.
		Date publishDate = parseDefaultDate(date);
		if (publishDate == null)
		{
			publishDate = DateFormatter.parseDate(date);
		}

		if (publishDate == null)
		{
			return date;
		}

		SimpleDateFormat infoDate = new SimpleDateFormat(dstPattern);
		return infoDate.format(publishDate);
	}

	public static boolean isUserDataSet()
	{
		SharedPreferences settings = ApplicationInit.appContext.getSharedPreferences(USER_DATA_PREFS, 0);
		// Reads the per-account flag written by setUserDataFlag; true when nothing is stored,
		// unlike the Tmp flag, whose default is false.
		return settings.getBoolean(getUserDataKey(), true);
	}

	public static void showPrivacyPage(Activity act, int code)
	{
		// Passes the caller's code to ExitPromptHelper.showWithCode; showPrivacyDialog uses the
		// variant without a code.
		ExitPromptHelper.showWithCode(act, code);
	}
}
