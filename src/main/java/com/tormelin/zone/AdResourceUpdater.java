/*
 * Keeps a downloadable advertising resource pack up to date. A one-shot Timer fires beginCheck a
 * day after scheduleTimer, and beginCheck only claims the static updating flag.
 * parseVersionResponse reads the server's XML reply and, on result code "0", remembers the version
 * and downloads the zip asynchronously. The download callback hands off to applyUpdate, which
 * wipes the resource directory, unpacks the zip into it, records the version and time, and deletes
 * the zip. Every finishing path, including a download error, clears updating so a later check can
 * start.
 */
package com.tormelin.zone;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.ndb.view.AdView;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.storage.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdResourceUpdater {
	/**
	 * 检查更新的计时器
	 */
	private static Timer timer = null;

	/**
	 * 计时器间隔（一天）
	 */
	private static long CLEAN_INTERVAL = 1000 * 60 * 24 * 60l;

	/**
	 * Set by parseVersionResponse before the download starts and read by applyUpdate afterward, so
	 * it names the pack being installed.
	 */
	private static String version;

	/**
	 * True while a check or download is in progress. It is volatile because the download callbacks
	 * and the unsynchronized applyUpdate clear it outside the class lock.
	 */
	private static volatile boolean updating = false;

	/**
	 * 停止计时器
	 */
	public synchronized static void cancelTimer() {
		// A cancelled Timer cannot take new tasks, so the field is nulled and scheduleTimer builds
		// a fresh one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 停止计时器
	 */
	public synchronized static void stopTimer() {
		cancelTimer();
	}

	/**
	 * Only a result of 0 installs the pack; any other result just clears the flag. Old files are
	 * removed before extraction so nothing stale survives. The version and update time are saved
	 * only after extraction returns without throwing.
	 */
	private static void applyUpdate(int result) {
		if (result == 0) {
			try {
				String dir = AdView.adResourceDir;
				String path = StorageUtils
						.resolveFile(dir, 0).getPath();
				// Falls back to the unresolved directory name when resolveFile gives no path.
				if (path == null) {
					path = dir;
				}
				FileUtils.deleteFileAndRecord(new File(path));
				String zipPath = StorageUtils.resolveFile(
						AdView.adZipPath, 0).getPath();
				ZipCompressFile zip = new ZipCompressFile(zipPath);
				zip.extractAllTo(dir, true);

				AdView.AdSettings.saveVersion(ApplicationInit.appContext, version);
				AdView.AdSettings.saveUpdateTime(ApplicationInit.appContext, System.currentTimeMillis());

				// 删除下载的压缩包
				new File(zipPath).delete();

			} catch (Exception e) {
				updating = false;
				Logger.d(e);
			}
		}
		// Reached on every path, so the flag is released whether the install succeeded, failed or
		// was skipped.
		updating = false;
	}

	/**
	 * Synchronized so the test and the set happen as one step; a caller arriving while updating is
	 * true returns with no effect.
	 */
	public static synchronized void beginCheck() {
		if (updating) {
			return;
		}
		updating = true;
	}

	/**
	 * A null document is ignored. Otherwise resultState/code must equal "0", and data/version and
	 * data/files supply the version string and the download URL.
	 */
	private static void parseVersionResponse(Document document) {
		if (document == null) {
			return;
		}
		
		Element root = document.getDocumentElement();
		String resultCode = XmlUtils.getNodeValue(root,
				"resultState/code");
		if ("0".equals(resultCode)) {
			version = XmlUtils.getNodeValue(root, "data/version");
			String url = XmlUtils.getNodeValue(root, "data/files");
			// The zip is written to AdView.adZipPath, the same path applyUpdate later resolves and
			// unpacks.
			DownloadHelper.getGetDownloader()
					.downloadToFileAsync(url, AdView.adZipPath,
							new DownloadFactory.DownloadCallback<Integer>() {

								@Override
								public void onSuccess(Integer result,
													  String filepath) {
									applyUpdate(result);
								}

								@Override
								public void onError(int errcode, Exception ex) {
									// A failed download leaves the installed pack and the saved
									// version untouched and only releases the flag.
									updating = false;
								}
							}, -1);
		}
	}

	/**
	 * 计时器到达设定的时间后开始检查
	 */
	private synchronized static void scheduleTimer() {
		// Cancelling first keeps at most one pending timer.
		cancelTimer();
		timer = new Timer("ad_manager");
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				beginCheck();
			}
		};
		// One-shot delay with no period. CLEAN_INTERVAL = 1000 × 60 × 24 × 60 = 86,400,000 ms, one
		// day, after which beginCheck runs once on the timer thread.
		timer.schedule(task, CLEAN_INTERVAL);
	}
}
