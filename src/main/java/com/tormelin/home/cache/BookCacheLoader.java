/*
 * Loads one page of book chapters for a category and keeps the raw XML response in a temp file, so
 * a later call with the same category, page and mode parses that file instead of going to the
 * network. The network path builds the URL with page parameters and session params, reads the
 * whole response, decodes it as UTF-8 and parses it, trying once more if parsing fails. The
 * response is then saved as UTF-16. After every successful parse, the page counters are copied
 * from static ResponseXmlParser getters into fields that the getters below return.
 */
package com.tormelin.home.cache;

import android.app.Activity;

import com.tormelin.bookread.book.BookChapter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.net.ping.DownloadStreams;
import com.tormelin.zone.parser.ResponseXmlParser;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class BookCacheLoader {
    static int PAGE_SIZE = 20;
    private Activity activity;
 
	public static final int DEFAULT_MODE = 1;

	private String lastUrl = null;
 
	private int totalCount = 0;
	private int pageIndex = 1;
	private int pageCount = 0;// recordCount
	private  ResponseXmlParser result = null;
	private String name = null;

 
	
	public BookCacheLoader(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 分类获取书列表方法
	 */

	public BookChapter[] loadBooks(String url, String ctype, int pageIndex,
			int pageSize, int mode) {
		// 构造加载的URL和缓存的文件名
		StringBuilder baseUrlSb = new StringBuilder(url);
		baseUrlSb.append("&pi=");
		baseUrlSb.append(pageIndex);
		baseUrlSb.append("&ps=");
		baseUrlSb.append(pageSize);
		String baseUrl =baseUrlSb.toString();
		baseUrl = AppUtils.appendSessionParams(baseUrl);

		// 取得缓存目录
		String tempDir = StorageUtils.getAbsolutePath("/temp/");
		// When no temp path is available, it falls back to a temp folder under the app's sdcard
		// directory.
		if (tempDir == null) {
			tempDir = StorageUtils.ensureSdcardAppDir() + "/temp/";
		}

		File tempFolder = new File(tempDir);
		if (!tempFolder.exists()) {
			// mkdir creates only the last folder level and its result is not checked.
			tempFolder.mkdir();
		}

		// The cache name uses only ctype, pageIndex and mode, so url and pageSize are not part of
		// the key: ctype "3", page 2, mode 1 gives "3-2-1.xml". Whether this file exists decides
		// between the network path and the cache path.
		File file = new File(tempDir + ctype + "-" + pageIndex + "-" + mode + ".xml");
		if (!file.exists()) {
			String strBooks = "";
			BookChapter[] new_books;

			// 网络加载，解析失败时重新请求. The request is sent again once; a second answer that
			// does not parse ends the load with null.
			boolean retried = false;
			// The loop runs at most twice, because continue happens only when parseFailed is set,
			// and that is set only while retried is still false.
			while (true) {
				InputStream is = null;
				try {

					is = DownloadStreams.openStream(activity,baseUrl);

					// With no stream, the load ends with null and no cache file is written.
					if (is == null) {
						new_books = null;
						break;
					}

					byte[] buffer = new byte[10240];
					strBooks = "";
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					int byteRead = 0;
					boolean parseFailed = false;
					while (true) {

						try {
							byteRead = is.read(buffer);
						} catch (IOException e) {
							e.printStackTrace();
							// The rethrown read error reaches the outer Throwable handler, which
							// logs it and ends with null.
							throw e;
						}
						if (byteRead != -1) {
							// Each chunk of up to 10240 bytes is collected, and the whole response
							// is decoded as UTF-8 at the end.
							bytes.write(buffer, 0, byteRead);
						} else {
							strBooks = new String(bytes.toByteArray(), Charset.forName("UTF-8"));
							result = null;
							try {
								result = new ResponseXmlParser(strBooks);
							} catch (Exception e) {
								e.printStackTrace();
								// A second parse failure is rethrown to the outer handler instead
								// of looping again.
								if (retried) throw e;
								parseFailed = true;
							}
							break;
						}
					}
					if (parseFailed) {
						retried = true;
						continue;
					}
				} catch (Throwable e) {
					Logger.logThrowable(e);
					new_books = null;
					break;
				} finally {
					// The finally block also runs on continue, so each attempt's stream is closed
					// before the retry opens a new one.
					StreamUtil.close(is);
				}

				// Reached only after a parse that did not throw, so result is set here.
				new_books = result.parseChapters();

				//refresh page info.
				totalCount = ResponseXmlParser.getPageCount();
				this.pageIndex = ResponseXmlParser.getPageIndex() ;
				pageCount = ResponseXmlParser.getRecordCount() ;
				break;
			}

			if (new_books == null) {
				return null;
			}

			FileOutputStream stream = null;
			OutputStreamWriter ows = null;
			BufferedWriter bw = null;
			try {
				// A write error is only printed and the parsed books are still returned. A cache
				// file that later fails to parse is deleted on the cache path.
				stream = new FileOutputStream(file);
				ows = new OutputStreamWriter(stream,
						Charset.forName("UTF-16"));
				bw = new BufferedWriter(ows);
				 
				bw.write(strBooks);
				 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 先关闭缓冲写入器，保证内容写入文件
				StreamUtil.close(bw);
				StreamUtil.close(ows);
				StreamUtil.close(stream);
			}

			return new_books;
		}

		result = null;

		BookChapter[] new_books;
		try {
			result = new ResponseXmlParser(file);
			new_books = result.parseChapters();
		} catch (Exception e) {
			// Deleting the unreadable file makes the next call with the same key fetch from the
			// network again.
			file.delete();
			return null;
		}
		
		totalCount = ResponseXmlParser.getPageCount();
		this.pageIndex = ResponseXmlParser.getPageIndex() ;
		pageCount = ResponseXmlParser.getRecordCount() ;

		return new_books;
	}

	/**
	 * Holds the value from the last successful load, starting at 1 before any load.
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getName() {
		return name;
	}

	public boolean hasLastUrl() {
		return lastUrl != null;
	}
}
