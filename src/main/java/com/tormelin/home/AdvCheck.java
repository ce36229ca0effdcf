/*
 * Fetches the launch-advert configuration over the network, downloads advert images in the
 * background and keeps the cached advert list in step with the files on disk. loadAdv resolves the
 * request URL and file paths, optionally wipes old files, then hands the response to an
 * AdvPullListener, which calls back into downloadTo, toAdvItems, isSameAsCache and clearAdvFiles.
 * The NetDataManager created in the constructor is shared with the listeners and is released by
 * close, which they call at the end of their pulled and error paths; finalize logs an error if
 * close never ran.
 */
package com.tormelin.home;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.ZoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvCheck implements AdvUrls {
	/**
	 * Set by close and cleared by initLoader; finalize reads it to detect an instance that was
	 * never closed.
	 */
	private boolean closed;

	public AdvCheck() {
		initLoader();
	}

	private void deleteFiles(String path, String img) {
		deleteFile(path);
		deleteFile(img);
	}

	private void deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			FileUtils.deleteByRename(file);
		}
	}

	/**
	 * Returns at once and reports no outcome. The image goes to path plus "." plus the current
	 * millis first, and replaces path only after a download returning code 0, so a failed attempt
	 * never destroys the existing file. One retry is made; if it fails too, the temporary file is
	 * removed and path keeps its old content.
	 */
	final void downloadTo(final String path, final String url) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				String tempPath = path + "." + System.currentTimeMillis();
				if (DownloadHelper.getGetDownloader().fetchMessage(url, tempPath, false, -1).getCode() == 0) {
					deleteFile(path);
					renameFile(tempPath, path);
				} else {
					deleteFile(tempPath);
					if (DownloadHelper.getGetDownloader().fetchMessage(url, tempPath, false, -1).getCode() == 0) {
						deleteFile(path);
						renameFile(tempPath, path);
					} else {
						deleteFile(tempPath);
					}
				}
			}
		}.start();
	}

	/**
	 * Package-private so AdvPullListener can send its retry request through the same manager.
	 */
	NetDataManager loader;

	private void initLoader() {
		loader = new NetDataManager();
		closed = false;
	}

	/**
	 * True when there is no package name, the app is not installed, or AppUtils.isVersionOutdated
	 * returns true; checks stop at the first true one.
	 */
	public static boolean needsUpdate(Context context, String packageName, String version) {
		return TextUtils.isEmpty(packageName) ||
				!AppUtils.isAppInstalled(context, packageName) ||
				AppUtils.isVersionOutdated(packageName, version);
	}

	private void renameFile(String tempPath, String path) {
		if (TextUtils.isEmpty(tempPath) || TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(tempPath);
		if (file.exists() && file.isFile()) {
			file.renameTo(new File(path));
		}

	}

	/**
	 * An empty URL, a missing loader or an action id of -1 reports onResult(false, ...) at once
	 * without touching files; otherwise the result arrives later through AdvPullListener.
	 */
	public void loadAdv(final Context context, final boolean clearBeforeLoad, final AdvCallback callback) {
		String url = ZoneConfig.getPandaInitAdvUrl();
		if (TextUtils.isEmpty(url) || loader == null) {
			if (callback != null) {
				callback.onResult(false, null, 0, null, null);
			}
			return;
		}
		int code = StyleHelper.getActionId(url);
		if (code == -1) {
			if (callback != null) {
				callback.onResult(false, null, 0, null, null);
			}
			return;
		}

		String netPath = StorageUtils.getWritablePath(ADV_FILE);// 已下载的广告
		final String netImg = StorageUtils.getWritablePath(ADV_ROOT_IMG);// 广告根目录的图片
		final String netAdv = StorageUtils.getWritablePath(ADV_FILE_FORMAT);// 轮播预加载的文件名

		// With clearBeforeLoad the listener also skips its root-advert branch, so the call only
		// refreshes files.
		if (clearBeforeLoad) {
			clearAdvFiles(netPath);
		}

		loader.pullData(DataSourceType.ACT, code, url, ProtocolData.Response_1012.class, null, netPath, new AdvPullListener(AdvCheck.this, clearBeforeLoad, context,
				callback, netImg, netAdv, netPath), false);
	}

	/**
	 * With a parsable cache it deletes netPath and each item's image path held in summary; without
	 * one it deletes every entry in netPath's parent directory, where File.delete removes only
	 * files and empty subdirectories.
	 */
	public void clearAdvFiles(String netPath) {
		List<ItemInfo> list = loadCached();
		if (list != null) {
			for (ItemInfo info : list) {
				if (info != null) {
					deleteFiles(netPath, info.summary);
				}
			}
		} else {
			File file = new File(netPath);
			String path = file.getParent();
			File dir = new File(path);
			if (dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (!closed) {
			Logger.error(new IllegalStateException("AdvCheck has created, but never closed."));
		}
	}

	public void close() {
		closed = true;
		loader.release();
	}

	/**
	 * Maps entries in order, for example beginTime into bookName, endTime into authorName and
	 * imgSrc into bookGuid. With netAdv non-null, summary gets the pattern formatted with the
	 * index, so position 2 yields the adv_2.img path; with null, summary is not assigned.
	 */
	public List<ItemInfo> toAdvItems(ArrayList<ProtocolData.PandaAdvInfo> advInfoList, String netAdv) {
		int position = 0;
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		while (position < advInfoList.size()) {
			ItemInfo info = new ItemInfo();
			info.bookName = advInfoList.get(position).beginTime;
			info.authorName = advInfoList.get(position).endTime;
			info.bookType = advInfoList.get(position).duration;
			info.coverUrl = advInfoList.get(position).href;
			info.bookGuid = advInfoList.get(position).imgSrc;
			if (netAdv != null) {
				info.summary = String.format(netAdv, position);
			}
			info.updateTime = advInfoList.get(position).id;
			info.chapterCount = advInfoList.get(position).isFllScreen;
			info.sourceKey = advInfoList.get(position).gdsId;
			info.position = advInfoList.get(position).showTimes;
			items.add(info);
			position++;
		}
		return items;
	}

	/**
	 * Returns null both when nothing is stored and when the stored JSON fails to parse.
	 */
	public List<ItemInfo> loadCached() {
		String ad = AppUtils.getAdInfo();
		if (TextUtils.isEmpty(ad)) {
			return null;
		}
		return parseAdvJson(ad);
	}

	/**
	 * Requires equal sizes and that each new item is found in the cache through contains, so the
	 * result depends on ItemInfo.equals; a missing or empty list on either side gives false.
	 */
	public boolean isSameAsCache(ArrayList<ProtocolData.PandaAdvInfo> advInfoList) {
		String ad = AppUtils.getAdInfo();
		if (TextUtils.isEmpty(ad) || advInfoList == null || advInfoList.isEmpty()) {
			return false;
		}
		List<ItemInfo> items = parseAdvJson(ad);
		List<ItemInfo> newItems = toAdvItems(advInfoList, null);
		if (items == null || newItems.size() != items.size()) {
			return false;
		}
		for (ItemInfo item : newItems) {
			if (!items.contains(item)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every key must be present with a matching type; one bad key makes the whole parse return
	 * null instead of a partial list.
	 */
	public List<ItemInfo> parseAdvJson(String adv) {
		JSONArray json;
		List<ItemInfo> items = new ArrayList<ItemInfo>();
		try {
			json = new JSONArray(adv);
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = (JSONObject) json.get(i);
				ItemInfo item = new ItemInfo();
				item.bookName = obj.getString("beginTime");
				item.authorName = obj.getString("endTime");
				item.bookType = obj.getInt("duration");
				item.coverUrl = obj.getString("href");
				item.bookGuid = obj.getString("imgSrc");
				item.summary = obj.getString("imgPath");
				item.updateTime = obj.getLong("id");
				item.chapterCount = obj.getInt("isFllScreen");
				item.sourceKey = obj.getString("splashId");
				item.position = obj.getInt("ShowTimes");
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return items;
	}

	/**
	 * The first flag is true only from the root-advert branch of AdvPullListener and false on
	 * every failure path, where the other arguments are null or 0.
	 */
	public interface AdvCallback {
		void onResult(boolean cached, String path, long delaySeconds, RootAdvResult rootResult, ItemInfo item);
	}

	public class RootAdvResult {
		public boolean cached;
		public ProtocolData.PandaRootInfo rootInfo;
	}

	private long delayMillis(int i) {
		return (i > 5 ? 5 : i) * 1000L;
	}
}
