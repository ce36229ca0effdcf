/*
 * Manages reading display schemes: it gathers schemes from a local scheme directory and a per-user
 * download directory, falls back to schemes bundled in assets when no local ones exist, and picks
 * day and night defaults. Purchased backgrounds come from protocol request 90080; each entry's
 * JSON config becomes a DisplaySettings that is saved once its background image is downloaded and
 * copied to a thumbnail path. The static loadTask and loading flag let only one asynchronous load
 * run at a time. refreshSchemes clears both cache directories before reapplying defaults, and
 * updateSchemesIfNeeded runs it on a pool thread when the theme version resource has not yet been
 * applied.
 */
package com.tormelin.setting;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.storage.FileUtils;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSession;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SettingSchemeManager {

	/**
	 * Kept so cancelLoad can cancel the running load; only cancelLoad sets it back to null.
	 */
	private static AsyncTask loadTask;

	/**
	 * Set true when loadSchemesAsync starts and reset in onCancelled or onPostExecute; while it is
	 * true, further load calls return at once and their callbacks are never called.
	 */
	static boolean loading;

	/**
	 * Builds and saves a scheme only when its scheme.ini is missing; otherwise it only makes sure
	 * the thumbnail file exists. For id 42 with '/' as separator, the folder is
	 * "download/SettingScheme//<uid>/scheme_42" and the ini is that writable path plus
	 * "/scheme.ini".
	 */
	public static void applyBackground(ProtocolData.Response90080ReadBackgroundDto readBackgroundDto) {
		String fileName = "scheme_" + readBackgroundDto.id;
		String thumbPath =  StorageUtils.getWritablePath("/smiley_image/Custom/" + fileName);
		//下载和自定义是不同文件夹
		String filePath = getSchemeDir();
		// Without a logged-in user there is no per-user folder, so nothing is done.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		filePath += fileName;
		String schemePath = StorageUtils.getWritablePath(filePath + "/scheme.ini");
		if (TextUtils.isEmpty(schemePath) || !new File(schemePath).exists()) {
			// Null means the config was empty or could not be parsed, so no download is started.
			final DisplaySettings scheme = buildScheme(fileName, readBackgroundDto, schemePath);
			if (scheme == null) {
				return;
			}

			//预加载缩略图
            DrawablePulloverHolder.getPuller().loadImage(
                    readBackgroundDto.thumbnailImg,
                    null);
            //加载背景图
			DrawablePulloverHolder.getPuller().loadFile(
					readBackgroundDto.readBackImg,
					new IDrawablePullover.FileLoadCallback() {
						@Override
						public void onFileLoaded(String filePath, File file) {
							try {
								//取缓存路径
								FileUtils.copyFile(file.getAbsolutePath(), thumbPath);
								// The image path is set only after the copy succeeds;
								// getAllSchemes later keeps a purchased scheme only if this file
								// exists.
								scheme.setImagePath(thumbPath);
								// The scheme is saved only from this callback, so a failed
								// download leaves nothing saved.
								FileUtils.saveScheme(scheme);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Download failures are ignored here.
						@Override
						public void onFileFailed(String resourceName) {

						}
					});
		} else {
			//确保缩略图存在
			if (!new File(thumbPath).exists()) {
				// The ini already exists, so the background is downloaded again only to restore
				// the thumbnail; the scheme itself is not saved again.
				DrawablePulloverHolder.getPuller().loadFile(
						readBackgroundDto.readBackImg,
						new IDrawablePullover.FileLoadCallback() {
							@Override
							public void onFileLoaded(String filePath, File file) {
								try {
									//取缓存路径
									FileUtils.copyFile(file.getAbsolutePath(), thumbPath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFileFailed(String resourceName) {

							}
						});
			}
		}
	}

	/**
	 * Each directory is deleted in its own try block, so a failure on the local folder does not
	 * stop the download folder from being cleared.
	 */
	private static void clearSchemeCache() {
		//清空设置方案文件目录
		try {
			String dirPath = StorageUtils.getFilePath("/SettingScheme/", 0L);
			FileUtils.deleteFile(new File(dirPath));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			//清理网络缓存
			String dirPath = StorageUtils.getFilePath("download" + File.separator +  "SettingScheme/", 0L);
			FileUtils.deleteFile(new File(dirPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cancel(true) may interrupt the background work; onCancelled then resets the loading flag,
	 * and onPostExecute, with the callback, does not run.
	 */
	public static void cancelLoad() {
		if (null != loadTask) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Starts from the current app settings and overwrites fields with the server's values. All six
	 * color keys are required: a missing key throws on toString and a bad color string throws in
	 * Color.parseColor. Both are caught, reported and turned into null.
	 */
	private static DisplaySettings buildScheme(String backgroudPath, ProtocolData.Response90080ReadBackgroundDto readBackgroundDto, String iniPath) {
		DisplaySettings scheme = null;
		if (TextUtils.isEmpty(readBackgroundDto.core12Config)) {
			return null;
		}

		try {
			Map map = JSON.parseObject(readBackgroundDto.core12Config, Map.class);
			String chapterNameFirstBgColor = map.get("chapterNameFirstBgColor").toString();//首行背景色
			String chapterNameFirstTextColor = map.get("chapterNameFirstTextColor").toString();//首行文字颜色
			String chapterNameSeparatorColor = map.get("chapterNameSeparatorColor").toString();//首行分割线颜色
			String topChapterNameSeparatorColor = map.get("topChapterNameSeparatorColor").toString();//每页顶部标题线颜色
			String contentTextColor = map.get("contentTextColor").toString();//正文文字颜色
			String readBgColor = map.get("readBgColor").toString();
			scheme = DisplaySettings.fromAppSettings();
			scheme.setPaddingBottom(Color.parseColor(chapterNameFirstBgColor));
			scheme.setPaddingTop(Color.parseColor(topChapterNameSeparatorColor));
			// Holds the "scheme_<id>" name that findScheme compares with theme ids.
			scheme.setBackgroundPath(backgroudPath);
			scheme.setDisplayMode(1);
			scheme.setOverlayUri("matrix_match_top");
			scheme.setPaddingRight(Color.parseColor(chapterNameFirstTextColor));
			scheme.setSpacing(Color.parseColor(contentTextColor));
			scheme.setWidthLimit(Color.parseColor(chapterNameSeparatorColor));
			// Stores the server id; the sort in loadSchemesAsync puts schemes with a positive
			// value here first.
			scheme.setOrientation(readBackgroundDto.id);
			scheme.setCustomText(iniPath);
			scheme.setAlphaValue(Color.parseColor(readBgColor));
			// Mode 1 gives page index 1, which applyDefaultScheme treats as the night slot; any
			// other mode gives 0, the day slot.
			scheme.setPageIndex(readBackgroundDto.mode == 1 ? 1 : 0);
			scheme.setTextureUri(readBackgroundDto.thumbnailImg);
		} catch (Throwable e) {
			AnalyticsReporter.reportClientException("阅读背景主题配置出错", readBackgroundDto.core12Config,"main",null,null);
			return null;
		}

		return scheme;
	}

	/**
	 * Clearing first leaves no local schemes, so applyDefaultScheme's call to getAllSchemes
	 * reloads them from assets.
	 */
	@WorkerThread
	public static void refreshSchemes() {
		clearSchemeCache();
		applyDefaultScheme();
	}

	/**
	 * Returns the first scheme whose page index and background path both match, for example
	 * ("night", 1) in applyNightScheme; an empty id returns null.
	 */
	private static DisplaySettings findScheme(DisplaySettings[] schemes, String id, int pageIndex) {
		if (StringUtil.isEmpty(id)) {
			return null;
		}

		DisplaySettings target = null;
		for (DisplaySettings displaySettings : schemes) {
			if ((displaySettings.getPageIndex() == pageIndex) && displaySettings.getBackgroundPath().equals(id)) {
				target = displaySettings;
				break;
			}
		}
		return target;
	}

	/**
	 * Returns a relative per-user path such as "download/SettingScheme//<uid>/", or null when no
	 * user is logged in.
	 */
	private static String getSchemeDir() {
		UserSession2 userInfo = UserSession.getUser();
		if (userInfo == null) {
			return null;
		}

		String separator = File.separator;
		return "download" + separator + "SettingScheme/" +
				separator +  userInfo.getUid() + separator;
	}

	/**
	 * applyDefaultScheme saves the version only after a run without errors, so this refresh
	 * repeats until one succeeds for the current version.
	 */
	public static void updateSchemesIfNeeded() {
		int version = ResourceUtil.getInteger2(R.integer.read_theme_version);
		if (!ReadSettings.getInstance().isThemeVersionApplied(version)) {
			//升级前 需先清理旧缓存文件
			ThreadPools.EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					refreshSchemes();
				}
			});
		}
	}

	/**
	 * Load local schemes
	 */
	private static DisplaySettings[] loadLocalSchemes() {
		return scanSchemes(StorageUtils.resolveFile("/SettingScheme/", 0L).getPath());
	}

	/**
	 * Each subdirectory whose name is not a custom color label is loaded as one scheme, and plain
	 * files are skipped. A directory that cannot be listed gives an empty array, and the order
	 * follows listFiles.
	 */
	private static DisplaySettings[] scanSchemes(String rootDir) {
		if (rootDir == null) {
			return null;
		}
		File schemeDir = new File(rootDir);

		// 遍历所有子目录，每个子目录对应一个设置方案

		File[] files = schemeDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (new File(dir, name).isFile()) {
					return false;
				}
				return !AppUtils.isCustomColorLabel(name);
			}
		});

		DisplaySettings[] schemes = new DisplaySettings[files == null ? 0 : files.length];
		for (int j = 0; j < schemes.length; ++j) {
			schemes[j] = TextBackSchemeLoader.loadSchemeFromDir(files[j]);
		}

		return schemes;
	}

	/**
	 * Synchronized so two threads cannot write the asset schemes at once. Schemes are marked
	 * loaded only after saving succeeds; on an exception, whatever was loaded, possibly null, is
	 * returned.
	 */
	private synchronized static DisplaySettings[] reloadSchemes() {
		DisplaySettings[] schemes = null;

		try {
			schemes = TextBackSchemeLoader.loadDefaultAssetSchemes();
			FileUtils.saveSchemes(schemes);
			ReadSettings.getInstance().markSchemesLoaded(true);
		} catch (Exception e) {
			Logger.d(e);
		}

		return schemes;
	}

	/**
	 * Runs getAllSchemes and the sort on the thread pool and delivers the result on the main
	 * thread through the callback.
	 */
	public static void loadSchemesAsync(final SchemeLoadCallback callback) {
		if (loading) {
			return;
		}

		loading = true;
		loadTask = new AsyncTask<Void, Void, DisplaySettings[]>() {
			@Override
			protected DisplaySettings[] doInBackground(Void[] params) {
				DisplaySettings[] schemes = getAllSchemes();

				//排序规则 二者都设置服务端，升序
				//二者都设置本地，升序
				//只设置了服务端的在前
				Arrays.sort(schemes, new Comparator<DisplaySettings>() {
					// Positive orientations, which hold server ids, come first. For example, 5
					// against 0 gives -1, and 3 against 7 keeps ascending order. When neither is
					// positive, or a getter throws, ascending page spacing decides the order.
					@Override
					public int compare(DisplaySettings o1, DisplaySettings o2) {
						try {
							if (o1.getOrientation() > 0 && o2.getOrientation() <= 0) {
								return -1;
							}else if (o1.getOrientation() <= 0 && o2.getOrientation() > 0) {
								return 1;
							} else if (o1.getOrientation() > 0 && o2.getOrientation() > 0) {
								return Integer.compare(o1.getOrientation(),o2.getOrientation());
							}
						} catch (Throwable e) {

						}

						try {
							return Integer.compare(o1.getPageSpacing(), o2.getPageSpacing());
						} catch (Exception e) {
							e.printStackTrace();
						}
						return 0;
					}
				});
				return schemes;
			}

			@Override
			protected void onCancelled(DisplaySettings[] displaySettings) {
				super.onCancelled(displaySettings);
				loading = false;
			}

			// Clears the flag before calling back, so the callback can start another load.
			@Override
			protected void onPostExecute(DisplaySettings[] displaySettings) {
				loading = false;
				if (null != callback) {
					callback.onSchemesLoaded(displaySettings);
				}
			}
		}.executeOnExecutor(ThreadPools.EXECUTOR);
	}

	/**
	 * Order of the result: purchased schemes whose image file exists, then the local or asset
	 * defaults. When the per-user folder cannot be resolved, only the defaults are returned.
	 */
	@WorkerThread
	public static DisplaySettings[] getAllSchemes() {
		DisplaySettings[] thirdParties = loadLocalSchemes();
		DisplaySettings[] oldThirdParties = null;

		String filePath = getSchemeDir();
		if (!TextUtils.isEmpty(filePath)) {
			filePath = StorageUtils.getWritablePath(filePath);
			if (!TextUtils.isEmpty(filePath)) {
				oldThirdParties = scanSchemes(filePath);
			}
		}

		DisplaySettings[] defaultSchemes = thirdParties;
		if (defaultSchemes == null || defaultSchemes.length == 0) {
			// No local schemes, so the bundled asset schemes are loaded and saved.
			defaultSchemes = reloadSchemes();
		}

		if (oldThirdParties != null && defaultSchemes != null) {
			List list = new ArrayList();
			List boughtSchemeList = Arrays.asList(oldThirdParties);
			List defaultSchemeList = Arrays.asList(defaultSchemes);
			for (DisplaySettings item : (List<DisplaySettings>)boughtSchemeList) {
				String path = item.getImagePath();
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					list.add(item);
				}
			}
			list.addAll(defaultSchemeList);
			DisplaySettings[] emptyArray = new DisplaySettings[0];
			return (DisplaySettings[])list.toArray(emptyArray);
		}

		return defaultSchemes;
	}

	/**
	 * Skipped without a logged-in user, since purchased schemes are stored per user.
	 */
	public static void requestBoughtBackgrounds() {
		String filePath = getSchemeDir();
		if (TextUtils.isEmpty(filePath)) {
			return;
		}

		NetWriter netWriter = new NetWriter();
		String url = netWriter.url(90080);
		NetDataManager netDataManager = new NetDataManager();
		netDataManager.submitPullIfExpired(DataSourceType.ACT, 90080, url, ProtocolData.Response90080.class, null, null, new DataListener<ProtocolData.Response90080>() {
			@Override
			public void onPulled(int cacheType, ProtocolData.Response90080 response, DataResult result) {
				// 10000 is handled as success; any other state is ignored, and each purchased
				// background goes through applyBackground.
				if (response.resultState == 10000) {
					//设置方案
					if (response.hasBuyReadBackList == null) {
						return;
					}
					for (ProtocolData.Response90080ReadBackgroundDto hasBuyReadBackList : response.hasBuyReadBackList) {
						applyBackground(hasBuyReadBackList);
					}
				}
			}

			@Override
			public void onException(int cacheType, int requestCode, DataResult result, Throwable exception) {
				// Exceptions and errors are passed to DataListenerHelper instead of being handled
				// here.
				DataListenerHelper.notifyException(this, cacheType, requestCode, result, exception);
			}

			@Override
			public void onError(int cacheType, int requestCode, DataResult result) {
				DataListenerHelper.notifyIgnored(this, cacheType, requestCode, result);
			}
		}, true);
	}

	/**
	 * apply displaySettings
	 */
	public static void applyDefaultScheme() {
		// The caller's flag is saved so it can be restored at the end, even after an exception.
		boolean schemeApplying = ReadSettings.getInstance().isSchemeApplying();
		try {
			DisplaySettings[] schemes = getAllSchemes();
			// Sorting by page spacing means the first day and night schemes found in the loop
			// below are the ones with the lowest spacing.
			Arrays.sort(schemes, new Comparator<DisplaySettings>() {
				@Override
				public int compare(DisplaySettings o1, DisplaySettings o2) {
					return Integer.compare(o1.getPageSpacing(), o2.getPageSpacing());
				}
			});

			// The flag stays true only while the day scheme is set, and is cleared before the
			// night scheme is set.
			ReadSettings.getInstance().setSchemeApplying(true);

			DisplaySettings defaultSchemeDay = null;
			DisplaySettings defaultSchemeNight = null;

			for (DisplaySettings scheme : schemes) {
				// Page index 0 fills the day slot and any other value fills the night slot, each
				// keeping its first match.
				if (scheme.getPageIndex() == 0) {
					if (null == defaultSchemeDay) {
						defaultSchemeDay = scheme;
					}
				} else {
					if (null == defaultSchemeNight) {
						defaultSchemeNight = scheme;
					}
				}
			}

			// 白天主题
			String themeId = ResourceUtil.getString(R.string.default_read_theme_day);
			// A day scheme named by the resource takes the place of the first one found.
			DisplaySettings defaultScheme = findScheme(schemes, themeId, 0);
			if (null != defaultScheme) {
				defaultSchemeDay = defaultScheme;
			}

			if (null != defaultSchemeDay) {
				DisplaySettings.setAsCurrent(defaultSchemeDay);
			}

			ReadSettings.getInstance().setSchemeApplying(false);

			//夜晚主题
			themeId = ResourceUtil.getString(R.string.default_read_theme_night);
			defaultScheme = findScheme(schemes, themeId, 1);
			if (null != defaultScheme) {
				defaultSchemeNight = defaultScheme;
			}

			if (null != defaultSchemeNight) {
				DisplaySettings.setAsCurrent(defaultSchemeNight);
			}
			// Reached only when nothing above threw, which is what stops updateSchemesIfNeeded
			// from refreshing again.
			int version = ResourceUtil.getInteger2(R.integer.read_theme_version);
			ReadSettings.getInstance().saveThemeVersion(version);
		} catch (Throwable e) {
			Logger.d(e);
		}

		ReadSettings.getInstance().setSchemeApplying(schemeApplying);
	}

	/**
	 * The theme name is set even if no scheme with background path "night" and page index 1
	 * exists, in which case the current scheme stays the same.
	 */
	public static void applyNightScheme() {
		ReadSettings.getInstance().setThemeName("night");
		DisplaySettings[] allSchemes = getAllSchemes();
		DisplaySettings schemeNight = findScheme(allSchemes, "night", 1);
		if (null != schemeNight) {
			DisplaySettings.setAsCurrent(schemeNight);
		}
	}

	public static void applyScheme(TextDraw textDraw, DisplaySettings displaySettings) {
		// Cancels any pending load first, so its result cannot arrive through the callback after
		// this scheme has been chosen.
		cancelLoad();
		DisplaySettings.setAsCurrent(displaySettings);
	}

	/**
	 * Called on the main thread with the sorted schemes once loadSchemesAsync finishes without
	 * being cancelled.
	 */
	public static interface SchemeLoadCallback {
		public void onSchemesLoaded(DisplaySettings[] schemes);
	}

}
