/*
 * Loads and caches a book's chapter catalog one page at a time, and exposes the catalog-wide
 * values of the last parsed page through the ChapterDataSource getters. getCachedChapterFile
 * builds the request URL, moves any existing cache file to a ".bck" copy, downloads the page into
 * the cache path and puts the backup back when the download fails or brings no chapters.
 * parseChapters then decodes that file into ChapterItem objects and overwrites the instance fields
 * (base URLs, pagination, full-book purchase state, VIP trial tips and the md5 sent with the next
 * request). The getters therefore reflect whichever page was parsed last. Static helpers back up,
 * restore and delete cache files, and toPaymentEntity turns a chapter into a purchase request.
 */
package com.tormelin.zone.novelzone;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.R;
import com.tormelin.analytics.ActivityStack;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.changdulib.util.AppUtil;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.encode.EncodeHandler;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.download.DownloadFactory.ProgressListener;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.GetChaptersResponse;
import com.tormelin.netprotocol.ProtocolData.GetUserInfoResponse;
import com.tormelin.netprotocol.ProtocolData.MulityWMLInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.payment.SimplePaymentEntity;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.push.ChapterPushManager;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChapterCatalog implements ChapterDataSource {

	private String caption;
	private int recordCount;
	/**
	 * Stays 1 until a parsed page with chapters sets it, and may later be raised by
	 * applyPushPagination.
	 */
	private int pageCount = 1;
	private int pageSize;
	private int pageIndex = 1;
	private int bookLicense = 0;
	private String tips;
	private String normalBaseUrl = null;
	private String vipBaseUrl = null;
	/**
	 * Set to true only when the response's bookismulity is "0"; isLoaded returns it.
	 */
	private boolean bookMulity = true;//单册
	private boolean isFull;
	/**
	 * Holds isfull parsed as an int. Value 2 makes parseChapters add every chapter id of the page
	 * to the bought set; getPriority returns it.
	 */
	private int fullState;
	private int fullPrice;
	/**
	 * Raised from 0 to 1 when a parsed page reports a positive fullPrice. A nonzero value set
	 * through setFullPriceFlag is kept, and getVersion returns it.
	 */
	private int fullPriceFlag;
	/**
	 * Written by progressListener during downloads and read back through getErrorCode.
	 */
	private int progress;
	/**
	 * Last response with resultState 10000, assigned either in parseChapters or while
	 * getCachedChapterFile seeds md5.
	 */
	public GetChaptersResponse response;

	public ArrayList<MulityWMLInfo> mulityWMLInfoList;
	public String freeTips;//vip试读标识

	public String vipPromptStr;//vip试读的提示
	public String vipPromptLink;//vip试读的购买连接

	public boolean adReadMode;
	/**
	 * 视听
	 */
	private String voiceBaseUrl;
	/**
	 * Empty until a response with chapters supplies a digest; the current value is sent as
	 * recordmd5 in the next catalog request.
	 */
	private String md5 = "";
	private int bookStatus;

	public String getCaption() {
		return caption;
	}

	/**
	 * 通过文件解析xml文件
	 */
	public Document parseDocument(File file) {
		// Any parser or I/O failure is logged and yields null instead of an exception.
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
		} catch (Exception e) {
			Logger.error(e);
		}
		return doc;
	}

	public Document parseDocumentStream(InputStream inStream) {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(inStream);
		} catch (Exception e) {
			Logger.error(e);
		}
		return doc;
	}

	public String getErrorMessage(InputStream inStream) {
		String message;
		Document doc;
		doc = parseDocumentStream(inStream);
		// Returns null both when the stream fails to parse and when no element with id "error" is
		// found.
		Element element = doc == null ? null : doc.getElementById("error");
		message = element == null ? null : element.getTextContent();
		return message;
	}

	public static boolean backupCacheFile(String url, String bookId){
		StringBuffer tempPkgKey = new StringBuffer(url);
		EncodeHandler encode = new EncodeHandler();
		// This key lives directly under /temp/ (encoded url, then bookId, then ".xml"), not in the
		// CatalogCache1 folder used by getCachedChapterFile.
		final String filePath = AppUtil.removeIllegalFileChars(new StringBuffer(StorageUtils.getFilePath("/temp/", 20971520L))
				.append(encode.encode(tempPkgKey.toString())).append(bookId).append(".xml").toString());
		File chapterFile = new File(filePath);
		if(chapterFile.exists()){
			// Returns false when the file is missing or the rename fails.
			return chapterFile.renameTo(new File(filePath + ".bck"));
		}
		return false;
	}

	public static boolean restoreCacheBackup(String bookId){
		String rootPath = StorageUtils.getFilePath("/temp/", 20971520L);
		File file = new File(rootPath);
		if(!file.exists()|| !file.isDirectory()){
			return false;
		}
		final String tempPkgKey = bookId;
		// Matches any file whose path ends with bookId + ".xml.bck", so a bookId of "42" matches
		// "x42.xml.bck" as well.
		File[] files = file.listFiles(new FileFilter(){
			@Override
			public boolean accept(File file) {
				// 恢复备份
				File f = new File(file.getAbsolutePath());
				return f.getAbsolutePath().endsWith(tempPkgKey + ".xml.bck");
			}
		});
		if(files != null && files.length > 0){
			// Only the first match in listFiles order is handled.
			File file0 = files[0];

			if(DownloadHelper.isNetworkConnected()){
				// 直接删除
				return file0.delete();
			}else{
				// Strips the trailing ".bck", so "k42.xml.bck" becomes "k42.xml" again.
				String toFilePath = file0.getAbsolutePath().substring(0,file0.getAbsolutePath().lastIndexOf(".bck"));
				File destFile = new File(toFilePath);
				return file0.renameTo(destFile);
			}
		}		
		return false;
	}

	public String getTips() {
		return tips;
	}

	public PaymentEntity toPaymentEntity(ChapterItem chapterItem,
			String url, int useResult, boolean firstOrder) {
		SimplePaymentEntity entity = new SimplePaymentEntity();
		entity.setChannel(chapterItem.getId());
		entity.setId(chapterItem.getId());
		entity.setDescription(chapterItem.getIgnored());
		entity.setItemId(chapterItem.getKey());
		entity.setName(chapterItem.getName());
		entity.setResultCode(chapterItem.getVipLevel());
		entity.setToken(chapterItem.getTitle());
		int status = chapterItem.getStatus();
		// The chapter's status is the coin value from parseChapters. Status 0 and not free gives
		// the normal base URL with status 1. Status 0 and free gives the VIP base URL with status
		// 4. Otherwise firstOrder picks status 4 and the rest get 8; for example coin 3 with
		// firstOrder false gives status 8.
		if (status == 0 && !chapterItem.isFree()){
			entity.setSubtitle(getSource());
			entity.setStatus(1);
		} else if (status == 0 && chapterItem.isFree()) {
			entity.setSubtitle(getNextToken());
			entity.setStatus(4);
		} else if (firstOrder){
			entity.setSubtitle(getNextToken());
			entity.setStatus(4);
		}else{
			entity.setSubtitle(getNextToken());
			entity.setStatus(8);
		}
		entity.setIcon(Integer.toString(status));
		entity.setPrice(url);
		entity.setCount(6);
		// buyMessageFormat is null until parseChapters has read a response with resultState 10000.
		entity.setExtra(buyMessageFormat);
		entity.setOrderNo(chapterItem.getUrl());
		entity.setState(useResult);
		entity.setPayUrl("true");
		return entity;
	}
	
	public int[] getUserMoneyAndGift(){
		int userMoney = 0, userGiftMoney = 0;
		NetDataManager netData = new NetDataManager(Looper.getMainLooper());
		String urlAct = MetaDetailHelper
				.getUrl(1001, null);
		// Reads through the cached ACT source for code 1001; both amounts stay 0 unless
		// resultState is 10000.
		GetUserInfoResponse userInfo = netData.pullCached(
				DataSourceType.ACT, 1001,
				urlAct, GetUserInfoResponse.class);
		if (userInfo.resultState == 10000) {// 成功返回
			userMoney = userInfo.money;
			userGiftMoney = userInfo.giftMoney;
		}
		return new int[]{userMoney,userGiftMoney};
	}
	
	public String getVoiceBaseUrl(){
		return voiceBaseUrl;
	}

	public boolean hasFreeTips() {
		return !TextUtils.isEmpty(this.freeTips);
	}

	public void setFullPriceFlag(int fullPriceFlag) {
		this.fullPriceFlag = fullPriceFlag;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	private ChapterItem[] parseChapters(File file, String bookId, String siteId, String bookName) {
		ChapterItem[] data = null;
		// A missing, empty, unreadable or non-10000 file is deleted and null is returned, so the
		// next load downloads it again.
		if(file != null && file.exists() && file.length() > 0){
			byte[] buffer = FileUtils.readFileBytes(file);
			if (buffer == null) {
				file.delete();
				return data;
			}			
			GetChaptersResponse response = ProtocolData
					.getInstance().new GetChaptersResponse(buffer);
			if (response.resultState == 10000) {
				this.response = response;
				buyMessageFormat = response.buymessageformat;
				caption = response.caption;
				// The base URLs arrive URL-encoded; bookLicense must be a decimal string or
				// parseInt throws out of this method.
				normalBaseUrl = URLDecoder.decode(response.normalBaseUrl);
				vipBaseUrl = URLDecoder.decode(response.vipBaseUrl);
				bookLicense = Integer.parseInt(response.bookLicense);
				voiceBaseUrl = URLDecoder.decode(response.voiceBase);
				tips = response.tips;
				md5 = response.md5;
				// With zero chapters the method returns null, but the caption, URLs, tips and md5
				// above have already been overwritten.
				if (response.pandanotes.size() > 0) {
					ProtocolData.PandaChapterInfoForBinary dataInfo;
					data = new ChapterItem[response.pandanotes.size()];
					int index = 0;
					for (ProtocolData.PandaChapterInfoForBinary info : response.pandanotes) {
						dataInfo = info;
						data[index] = new ChapterItem();
						data[index].setIndex(index);
						// Each item carries the page-independent book id, site id and name, with
						// its index counting from 0 inside this page.
						data[index].setId(bookId);
						data[index].setSubtitle(siteId);
						data[index].setTitle(bookName);
						data[index].setIgnored(dataInfo.id);
						data[index].setName(dataInfo.name);
						data[index]
								.setFree(Integer.parseInt(dataInfo.license));
						data[index].setAuthor(dataInfo.url);
						data[index]
								.setStatus(Integer.parseInt(dataInfo.coin));
						// An itemid with exactly three "_" parts keeps only the third. For example
						// "a_b_c" becomes "c", while "a_b" is kept whole.
						String[] idParts = dataInfo.itemid.split("_");
						String realItemid = dataInfo.itemid;
						if (idParts.length == 3) {
							realItemid = idParts[2];
						}
						data[index].setKey(realItemid);
						data[index].setPath(dataInfo.coin_original);
						data[index].setUrl(dataInfo.buymessagevalue);
						data[index].setCoverUrl(dataInfo.voice_url);
						data[index].setPrice(dataInfo.voice_length);
						data[index].setPrice(dataInfo.voice_length);
						data[index].setDiscount(dataInfo.isLock);
						data[index].setVipLevel(dataInfo.lockType);
						index++;
					}
					BaseNdData.Pagination info = response.pageinfo;
					recordCount = info.recordNum;
					pageSize = info.pageSize;
					pageIndex = info.pageIndex;
					pageCount = info.pageNum;
					bookMulity = "0".equals(response.bookismulity);// 是否多册
					isFull = "1".equals(response.isfull);
					// isfull must be an integer string here, or valueOf throws
					// NumberFormatException out of parseChapters.
					fullState = Integer.valueOf(response.isfull);
					fullPrice = response.fullPrice;
					if (fullPrice > 0 && fullPriceFlag == 0) {
						fullPriceFlag = 1;
					}
					bookStatus = response.bookStat;

					if (fullState == 2) { // 当前已全册购买
												 // 把所有章节ID放入
						try{
							// Failures in fetching or filling the bought-id set are printed and do
							// not stop the parse.
							Set<String> ids = PurchaseHelper.fetchBoughtChapterIds(null, bookId,
									5, true);
							for (int i = 0; i < data.length; i++) {
								ids.add(data[i].getIgnored());
							}
						}catch(Exception e){
							e.printStackTrace();
						}						
					}
					int isdaoban = response.isdaoban;
					int coinimg = response.coinimg;
					ChapterItem dataItem = null;
					// Every item gets the page's pageIndex as size and the response's coinimg as
					// pageCount.
					for (int i = 0, size = data.length; i < size; i++) {
						dataItem = data[i];
						if (dataItem == null)
							continue;
						dataItem.setSize(pageIndex);
						dataItem.setPageCount(coinimg);
					}
					
					
					//vip试读相关数据信息
					freeTips = response.freeTips;
					mulityWMLInfoList = response.pandaMulityWMLInfoList;
					vipPromptStr = response.vipPromptStr;
					vipPromptLink = response.vipPromptLink;

					adReadMode = response.isAdReadMode;
					
					//推送模块更新章节数量
					applyPushPagination(bookId);
				}
			}else{
				//若解析出来错误直接删除文件
				file.delete();
			}			
		}else{
			if(file != null)
				file.delete();
		}
		return data;
	}

	private void applyPushPagination(String bookId){
		BookRecord chapterPush = ChapterPushManager.findChapterPush(bookId);
		if(chapterPush != null){//当推送中有章节数变化则更新
			// Only grows the totals. With pageSize 20, a push count of 45 gives pageCount 3, and
			// 40 also gives 3 because one is always added. pageSize must be nonzero once this
			// branch runs.
			if(recordCount < chapterPush.chapterCount){
				recordCount = chapterPush.chapterCount;
				pageCount = (recordCount / pageSize) + 1;
			}
		}
	}
	
	/**
	 * 判断当前缓存文件是否完整或者过期
	 * 
	 * @param cacheComplete
	 *            缓存是否完整
	 * @param file
	 *            缓存文件
	 */
	private boolean isCacheStale(boolean cacheComplete, File file) {
		// Files that are already marked complete, or are missing or empty, are never reported
		// stale.
		boolean isStale = false;
		if (cacheComplete == false && file != null && file.exists()
				&& file.length() > 0) {
			byte[] buffer = null;
			NetReader netReader = null;
			buffer = FileUtils.readFileBytes(file);
			netReader = new NetReader(FileUtils.readFileBytes(file));
			boolean isvalid = false;
			isvalid = netReader.check();
			if (isvalid == true) {
				GetChaptersResponse response = ProtocolData
						.getInstance().new GetChaptersResponse(buffer);
				// From here isvalid means a 10000 response whose pageIndex has reached pageNum,
				// i.e. the last page.
				if((response.resultState == 10000 && response.pageinfo != null)
						&& response.pageinfo.pageIndex >= response.pageinfo.pageNum){
					isvalid = true;
				}else{
					isvalid = false;
				}
				// expireTimeSpan is compared in seconds against the file's age. For example, a
				// two-hour-old file with expireTimeSpan 3600 is stale at once.
				if(response.expireTimeSpan > 0
						&& (System.currentTimeMillis() - file.lastModified()) / 1000 > response.expireTimeSpan){
					return true;
				}
			}
			// 不完整的缓存保留一天
			long cacheDalay = isvalid ? 0 : 24 * 60 * 60 * 1000;
			// A last-page file with no expiry is stale as soon as any time has passed since it was
			// written; other files become stale after one day.
			isStale = (System.currentTimeMillis() - file
					.lastModified()) > cacheDalay;
		}
		return isStale;
	}

	/**
	 * Synchronized on the catalog, so downloads through one instance run one after another.
	 */
	private synchronized ResultMessage downloadChapters(String andId,
			String url, String filePath, boolean queue, int version,
			ProgressListener listener, String tag) {
		ResultMessage result = null;
		result = DownloadHelper.getGetDownloader().fetch(url, filePath,
				queue, version, listener);// 下载文件
		// A null result or a nonzero code is reported with the URL, error code, stack trace, book
		// id and tag.
		if (result == null || result.getCode() != 0) {
			AnalyticsReporter.reportBookIdError(url, result == null ? 0
					: result.errorCode, Log.getStackTraceString(result == null ? null
					: result.exception), andId, tag);//当下载失败时统计
		}

		try{
			byte[] buffer = FileUtils.readFileBytes(new File(filePath));
			if (buffer != null) {
				GetChaptersResponse response = ProtocolData
						.getInstance().new GetChaptersResponse(buffer);
				// The "1" flag tells getCachedChapterFile that the downloaded file holds at least
				// one chapter.
				if(response.pandanotes != null && response.pandanotes.size() > 0){
					result.setFlag("1");
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean deleteFileWithRetry(File file) {
		boolean result = false;
		int tryCount = 0;
		// The loop tries at most ten times and stops at the first successful delete, running a GC
		// before each attempt.
		while (!result && tryCount++ < 10) {
			Logger.info("try to delete file " + file.getName() + " cnt:"
					+ tryCount);
			System.gc();
			result = file.delete();
		}
		return result;
	}

	@Override
	public int getCurrentPage() {
		return pageIndex;
	}

	@Override
	public int getTotalCount() {
		return pageCount;
	}
	
	/*******ChapterDataSource接口******************************************************************************************/

	@Override
	public boolean isLoaded() {
		// Returns the value derived from bookismulity in parseChapters.
		return bookMulity;
	}

	@Override
	public String getTitle() {
		return vipPromptStr;
	}

	@Override
	public int getChapterCount() {
		// Returns fullPrice from the last page parsed with chapters.
		return fullPrice;
	}

	@Override
	public String getAuthor() {
		return vipPromptLink;
	}

	@Override
	public int getStatus(){
		// Returns recordCount, which applyPushPagination may have raised.
		return recordCount;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public String getCoverUrl() {
		// Returns the digest that will be sent as recordmd5.
		return md5;
	}

	@Override
	public int getVersion() {
		return fullPriceFlag;
	}

	@Override
	public String buildRequestUrl(String id, String key, String subtitle,
								  int index, int size, String author, String preToken) {
		NetWriter netWriter = new NetWriter();
		netWriter.append("BookId", id);
		netWriter.append("SiteId", subtitle);
		netWriter.append("pi", index);
		netWriter.append("ps", size);
		// The author argument is sent as recordmd5; getCachedChapterFile passes the current md5
		// here.
		netWriter.append("recordmd5", author);
		String url = netWriter.url(1007);
		// preToken is appended to the URL as-is, with no separator added.
		if(!TextUtils.isEmpty(preToken))
			url += preToken;
		return url;
	}

	@Override
	public ChapterItem[] fetchChapters(String andId, String tag,
			String subtitle, int index, int size) throws Exception {
		// Fetches with cacheComplete false and no pre-cache key, and passes the serialized
		// activity stack as the analytics tag.
		return loadChaptersWithCache(andId, tag, subtitle, index, size,
				false, null, ActivityStack.serialize());
	}

	@Override
	public ArrayList<MulityWMLInfo> getWmlInfoList() {
		return mulityWMLInfoList;
	}

	@Override
	public String getNextToken() {
		return vipBaseUrl;
	}

	@Override
	public boolean isFinished() {
		return isFull;
	}

	@Override
	public String getPrevToken() {
		return freeTips;
	}

	@Override
	public int getPriority() {
		return fullState;
	}

	@Override
	public String getSource() {
		return normalBaseUrl;
	}

	private ProgressListener progressListener = new ProgressListener() {
		@Override
		public void onUpdate(int errCode) {
			setProgress(errCode);
		}
	};

	public ChapterItem[] loadChaptersWithCache(String andId,
			String tag, String subtitle, int index, int size,
			boolean cacheComplete, String preCacheKey, String serializeData)
			throws Exception {
		// The tag argument both ends the cache file name and becomes every item's title in
		// parseChapters.
		String filePath = getCachedChapterFile(andId, tag, subtitle, index,
				size, cacheComplete, preCacheKey, serializeData);
		if (TextUtils.isEmpty(filePath))
			return null;
		return parseChapters(new File(filePath),andId,subtitle,tag);
	}

	public ChapterItem[] loadCachedChapters(String andId,
			String tag, String subtitle, int index, int size) throws Exception {
		// Builds the same key and path as getCachedChapterFile, for example
		// "&BookId=42&siteID=7&pi=1&ps=20" encoded, then the tag, then ".xml", but never touches
		// the network.
		StringBuffer tempPkgKey = new StringBuffer();
		tempPkgKey.append("&BookId=" + andId);
		tempPkgKey.append("&siteID=" + subtitle);
		tempPkgKey.append("&pi=" + index);
		tempPkgKey.append("&ps=" + size);
		final EncodeHandler encode = new EncodeHandler();
		String rootPath = StorageUtils.getFilePath("/temp/CatalogCache1/", 20971520L);
		StringBuffer filePathBuffer = new StringBuffer(rootPath);
		filePathBuffer.append(encode.encode(tempPkgKey.toString())).append(tag)
				.append(".xml");
		final String filePath = AppUtil
				.removeIllegalFileChars(filePathBuffer.toString());
		if (TextUtils.isEmpty(filePath))
			return null;
		File cacheFile = new File(filePath);
		if (cacheFile.exists() && cacheFile.length() > 0) {
			return parseChapters(new File(filePath), andId, subtitle, tag);
		}
		return null;
	}

	public String getCachedChapterFile(String andId, String tag,
			String subtitle, int index, int size, boolean cacheComplete,
			String preCacheKey, String serializeData) {
		StringBuffer tempPkgKey = new StringBuffer();
		tempPkgKey.append("&BookId=" + andId);
		tempPkgKey.append("&siteID=" + subtitle);
		tempPkgKey.append("&pi=" + index);
		tempPkgKey.append("&ps=" + size);
		final EncodeHandler encode = new EncodeHandler();
		String rootPath = StorageUtils.getFilePath("/temp/CatalogCache1/", 20971520L);
		StringBuffer filePathBuffer = new StringBuffer(rootPath);
		filePathBuffer.append(encode.encode(tempPkgKey.toString())).append(tag)
				.append(".xml");
		final String filePath = AppUtil
				.removeIllegalFileChars(filePathBuffer.toString());
		try {
			File file = new File(filePath);
			boolean networkConnected = DownloadHelper.isNetworkConnected();
			// Offline, cacheComplete callers get a toast and null; others get the cached path only
			// if that file exists.
			if (!networkConnected) {
				if (cacheComplete) {
					ToastHelper.showShortRes(R.string.network_error);
					return null;
				}
				if (file.exists() && file.isFile()){
					return filePath;
				}

				return null;
			}
			ResultMessage result = null;
			File backupFile = null;
			if (file.exists() && file.length() > 0) {
				// Seeds md5 from the existing cache once, so the request carries the cached page's
				// digest; md5 is taken only if that page has chapters.
				if(TextUtils.isEmpty(md5)){
					byte[] buffer = FileUtils.readFileBytes(file);
					if (buffer != null) {
						GetChaptersResponse response = ProtocolData
								.getInstance().new GetChaptersResponse(buffer);
						if (response.resultState == 10000) {
							this.response = response;
							if(response.pandanotes.size() > 0)
								md5 = response.md5;
						}
					}
				}
				backupFile = new File(filePath + ".bck");
				// The cache is moved to a backup before the download, because the download writes
				// to the same path.
				StreamUtil.copyFile(file, backupFile, true);
				file.delete();
			}
			String url = buildRequestUrl(andId, tag, subtitle, index, size, md5, preCacheKey);
			result = downloadChapters(andId, url, filePath, true,
					-1, progressListener, serializeData);
			// A successful download without the chapters flag is replaced by the backup, and so is
			// a failed one. The path is returned either way, even if no file exists there.
			if (result != null && result.getResultCode() == 0) {
				String isSubscribe = result.getFlag();
				if (TextUtils.isEmpty(isSubscribe)
						|| !isSubscribe.equalsIgnoreCase("1")){
					if (backupFile != null && backupFile.exists()) {
						file.delete();
						StreamUtil.copy(backupFile, file);
						backupFile.delete();
					}
				}
			}else {//数据异常，则使用缓存数据
				if (backupFile != null && backupFile.exists()) {
					file.delete();
					StreamUtil.copy(backupFile, file);
					backupFile.delete();
				}
			}
			if(backupFile!=null && backupFile.exists()) {
				backupFile.delete();
			}
			return filePath;
		} catch (Exception e) {
			Logger.error(e);
		}
		return null;
	}
	
	public int getBookLicense() {
		return bookLicense;
	}

	@Override
	public int getErrorCode() {
		return progress;
	}

	public String getBookName() {
		// Returns an empty string before any successful parse or when the response has no book
		// details.
		if (response != null && response.bookInfoDetail != null)
			return response.bookInfoDetail.bookName;
		return "";
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public String getBuyMessageFormat() {
		return buyMessageFormat;
	}

	/**
	 * Set from each 10000 response in parseChapters, and copied into every payment entity's extra
	 * field.
	 */
	private String buyMessageFormat;
}
