/*
 * Downloads one URL into a working file, resuming with an HTTP Range request when that file
 * already holds data, and renames it to the target path when the stream ends. Progress goes
 * through DownloadListener2: nothing until 614400 bytes are on disk, then onReady once and
 * onProgress per chunk. A lost network or an exception is retried a bounded number of times before
 * onError; cancel stops the loop and leaves the working file for a later resume.
 */
package com.tormelin.download;

import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.download.url.UrlProxyHolder;
import com.tormelin.download.url.UrlProxyListener;
import com.tormelin.payment.ChangduRunnable;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Resumable download task: data is written to a ".dat" file that is renamed to the target path when complete.
 */
public class DownloadTask2 extends ChangduRunnable {

	/**
	 * Download status callback.
	 */
	public static interface DownloadListener2 {
		void onComplete(String url);

		void onError();

		void onReady(String filePath, long contentLength);

		void onProgress(long length);
	}

	private DownloadListener2 listener;
	private String url;
	private String targetPath;
	private volatile boolean cancelled;
	/**
	 * Shared by the offline wait and the exception retries, including the recursive run calls, so
	 * both count against the same limit of six.
	 */
	private int retryCount = 0;
	private boolean progressPending;
	private UrlProxyListener urlRewriter;
	
	public DownloadTask2(String url, String targetPath) {
		this.urlRewriter = UrlProxyHolder.getListener();
		this.url = url;
		this.targetPath = targetPath;
		this.cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}


	@Override
	public void run() {
		InputStream is = null;
		RandomAccessFile tmpFile = null;
		try {
			progressPending = true;
			if (url != null && DownloadHelper.isNetworkConnected()) {
				String rewrittenUrl = urlRewriter != null && urlRewriter.isActive() ? urlRewriter.rewriteUrl(url) : url;
				URL url = new URL(rewrittenUrl);
				URLConnection connection = url.openConnection();
				c.e.b.a.f_2.b(rewrittenUrl, connection);
				connection.setConnectTimeout(3000);
				int seek = 0;//断点续传消减的字节
				// Working file is the target path with ".mp3" replaced by ".dat"; without ".mp3"
				// in the path it is the target path itself.
				String dpath = targetPath.replace(".mp3", ".dat");

				File dfile = new File(dpath);
				if (!dfile.exists()) {
					dfile.createNewFile();
				} else {
					seek = (int) dfile.length();
					connection.setRequestProperty("Range", "bytes=" + seek + "-");
				}
				is = connection.getInputStream();
				// If the server ignored the Range header and answered with anything but 206, the
				// body starts at byte 0, so writing restarts at the file start.
				if (seek > 0 && connection instanceof HttpURLConnection
						&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					seek = 0;
				}
				// Example: 4096 bytes on disk and a 206 with Content-Length 1000 give 4096 + 1000
				// - 1 = 5095.
				int toatalSize = seek + connection.getContentLength() - 1;
				byte[] buff = new byte[10 * 1024];
				int offset = 0;
				tmpFile = new RandomAccessFile(dpath, "rwd");
				tmpFile.seek(seek);
				while ((offset = is.read(buff)) != -1) {
					// While offline, each chunk waits two seconds, up to six times in a row, and
					// the chunk already read is still written afterwards; a reconnect resets the
					// count.
					if (DownloadHelper.isNetworkConnected()) {
						retryCount = 0;
					} else {
						if (retryCount < 6) {
							retryCount++;
							Thread.sleep(2000);
						} else {
							retryCount = 0;
							listener.onError();
							return;
						}
					}
					// Returns without any callback; the finally block still closes both streams.
					if (cancelled)
						return;
					tmpFile.write(buff, 0, offset);
					seek += offset;
					// until 600 KB are written nothing is reported; then onReady once, followed by progress updates
					if (!progressPending || seek >= 10 * 1024 * 60) {
						if (progressPending && seek >= 10 * 1024 * 60) {
							progressPending = false;
							listener.onReady(dpath, toatalSize);
						}
						listener.onProgress(seek);
						Thread.sleep(100);
					}
				}
				File dataFile = new File(dpath);
				dataFile.renameTo(new File(targetPath));
				listener.onComplete(targetPath);
			} else {
				listener.onError();
				return;
			}
		} catch (InterruptedException e) {
			listener.onError();
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			// Retries by calling run again after one second, which reopens the connection and
			// resumes from the working file's current length.
			if (retryCount < 6) {
				try {
					retryCount++;
					Thread.sleep(1000);
					run();
				} catch (InterruptedException ie) {
					listener.onError();
					Thread.currentThread().interrupt();
				}
			} else {
				retryCount = 0;
				listener.onError();
			}
		} finally {
			StreamUtil.closeQuietly(is);
			StreamUtil.closeQuietly(tmpFile);
		}
	}
}
