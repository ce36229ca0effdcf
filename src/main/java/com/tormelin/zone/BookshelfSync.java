/*
 * Refreshes chapter records for the books on the shelf. startSync runs one AsyncTask that reads
 * shelf rows from three history queries and builds plain and quoted comma-separated id lists. It
 * then loads stored chapter rows with queryLocalChapters, posts the ids to the server with
 * fetchOnlineChapters, and lets mergeChapters write records through saveChapterRecord. The task
 * field is shared with cancelSync, and the callback runs on the main thread only for a task that
 * was not cancelled.
 */
package com.tormelin.zone;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.common.UrlUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.NdlDatabase;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.download.DownloadApi;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.request.UrlHelper;
import com.tormelin.zone.style.ZoneConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BookshelfSync {
	/**
	 * Holds only the task from the latest startSync call, so cancelSync reaches that one and not
	 * an earlier task still running.
	 */
	private AsyncTask task;
	
	/**
	 * One book as seen by a single source: shelf rows fill name and href, stored chapter rows add
	 * update time and a chapter count, and server entries fill every field; fields a constructor
	 * does not set keep their defaults.
	 */
	class ShelfBook{
		public String bookId=null;
		public long updateTime=0L;
		public String lastChapterName=null;
		public boolean isFinished=false;
		public String bookName=null;
		public String href=null;
		public int chapterCount=0;
		
		public ShelfBook(String bookId, long updateTime,
				String lastChapterName, boolean isFinished, int chapterCount) {
			this.bookId = bookId;
			this.updateTime = updateTime;
			this.lastChapterName = lastChapterName;
			this.isFinished = isFinished;
			this.chapterCount = chapterCount;
		}
		
		public ShelfBook(String bookId, long updateTime,
				String lastChapterName, boolean isFinished, String bookName,
				String href) {
			this.bookId = bookId;
			this.updateTime = updateTime;
			this.lastChapterName = lastChapterName;
			this.isFinished = isFinished;
			this.bookName = bookName;
			this.href = href;
		}

		public ShelfBook(String bookId, long updateTime,
				String lastChapterName, boolean isFinished, String bookName,
				String href, int chapterCount) {
			this.bookId = bookId;
			this.updateTime = updateTime;
			this.lastChapterName = lastChapterName;
			this.isFinished = isFinished;
			this.bookName = bookName;
			this.href = href;
			this.chapterCount = chapterCount;
		}
	}
	/**
	 * Orders by String.compareTo on bookId, so ids sort as text, for example "10" before "9";
	 * mergeChapters needs both lists sorted by this same order for its single forward walk.
	 */
	class BookIdComparator implements Comparator<ShelfBook> {
		@Override
		public int compare(ShelfBook object1, ShelfBook object2) {
			return object1.bookId.compareTo(object2.bookId);
		}
	}
	
	/**
	 * cancel(true) may interrupt the background thread; the isCancelled checks in doInBackground
	 * then stop before the next stage, and the callback is skipped. Any Throwable from cancel is
	 * ignored.
	 */
	public void cancelSync(){
		if (task != null) {
			try {
				task.cancel(true);
			} catch(Throwable e){}
		}
	}
	
	/**
	 * When isSetOnLoad is true, the result of BookshelfManager.getSourceName is also sent in the
	 * server request; callback may be null.
	 */
	public void startSync(final boolean isSetOnLoad, final SyncCallback callback){
		task = new AsyncTask(){			
			@Override
			protected Object doInBackground(Object... params) {
				//1本地数据查询
				String bookIds=null;
				String quotationBookIds=null;
				StringBuffer bookIdBuffer = null;
				StringBuffer quotationBookIdBuffer = null;
				HashMap<String,ShelfBook> shelfbooksMap = null;
				ArrayList<ShelfBook> shelfbooksLocal = null;
				ArrayList<ShelfBook> shelfbooksOnline = null;
				int count=0;
				Cursor cursor = null;
				Cursor realVoiceCursor = null;
				Cursor customCursor = null;
				ReadingDatabase db = DatabaseManager.getShelfDatabase();
				try {
					Cursor onlineCursor = db.queryOnlineHistoryByBooks(null);
					realVoiceCursor = db.queryVoiceHistory();
					customCursor = db.queryCustomFlagHistory();
					// Rows come in the order online, voice, custom, and are read by fixed column
					// indexes (0 file path, 11 book id, 14 href), so all three queries must place
					// those columns alike; closing the merged cursor in finally closes all three.
					cursor = new MergeCursor(new Cursor[] { onlineCursor,  realVoiceCursor, customCursor });
					
					if (isCancelled()) {
						return null;
					}
					count = cursor.getCount();
					if(count>0){
						shelfbooksMap = new HashMap<String,ShelfBook>();
						bookIdBuffer = new StringBuffer();
						quotationBookIdBuffer = new StringBuffer();
						cursor.moveToFirst();
						// Removing the voice suffix gives a voice entry the same key as its plain
						// book; HashMap.put keeps the later row, while both id buffers list the id
						// twice.
						String bookId = cursor.getString(11).replace(RealVoiceActivity.realVoiceSuffix, "");
						bookIdBuffer.append(bookId);
						// Two shelf rows with ids 12 and 34 give bookIds "12,34" and
						// quotationBookIds "'12','34'".
						quotationBookIdBuffer.append("'").append(bookId).append("'");
						String href=cursor.getString(14);
						// The name comes from the href and falls back to the last path segment of
						// the file path when that is empty.
						String bookName = AppUtils.getBookNameFromUrl(href);
						if (StringUtil.isEmpty(bookName)) {					
							String filePath = cursor.getString(0);
							String path = AppUtils.getLastPathSegment(filePath);
							bookName=path;
						}//如果书名为空，再从filepath获取书名
						ShelfBook shelfBook = new ShelfBook(bookId,0L,null,false,bookName,href);
						shelfbooksMap.put(bookId, shelfBook);
						cursor.moveToNext();
						for(int i=1;i<count;i++){
							bookId = cursor.getString(11).replace(RealVoiceActivity.realVoiceSuffix, "");
							bookIdBuffer.append(',').append(bookId);
							quotationBookIdBuffer.append(",").append("'").append(bookId).append("'");

							href=cursor.getString(14);
							bookName = AppUtils.getBookNameFromUrl(href);
							if (StringUtil.isEmpty(bookName)) {					
								String filePath = cursor.getString(0);
								String path = AppUtils.getLastPathSegment(filePath);
								bookName=path;
							}//如果书名为空，再从filepath获取书名
							shelfBook = new ShelfBook(bookId,0L,null,false,bookName,href);
							shelfbooksMap.put(bookId, shelfBook);
							cursor.moveToNext();							
		 				}
					}
				} catch (Exception e) {
					Logger.error(e);
				} finally {
					try {
						if(cursor != null && !cursor.isClosed()){
							cursor.close();
						}
					} catch (Exception e) {
						Logger.error(e);
					}
				}
				// ids read before a failure are still used
				if (bookIdBuffer != null) {
					// With no shelf rows the buffers stay null, so both id strings stay null and
					// the local query receives null.
					bookIds = bookIdBuffer.toString();
				}
				if (quotationBookIdBuffer != null) {
					quotationBookIds = quotationBookIdBuffer.toString();
				}
				
				shelfbooksLocal = queryLocalChapters(quotationBookIds);
				if(isSetOnLoad){
					// The source names are appended to bookIds as they are, and an empty or null
					// result adds nothing; if no shelf ids were read, bookIds becomes
					// getSourceName's own result, and when that is empty fetchOnlineChapters
					// returns null.
					String bookIds_nd = BookshelfManager.getSourceName(quotationBookIds);
					if (TextUtils.isEmpty(bookIds_nd)) {
						bookIds_nd = "";
					}
					if(bookIds==null){
						bookIds=BookshelfManager.getSourceName(quotationBookIds);
					}else{			
						bookIds=bookIds+bookIds_nd;
					}
				}
				// Checked before and after the network call, so a cancel during it skips the merge
				// and no records are written.
				if (isCancelled()) {
					return null;
				}
				shelfbooksOnline = fetchOnlineChapters(bookIds);
				if (isCancelled()) {
					return null;
				}
				//调用保存方法，保存章节信息
				mergeChapters(shelfbooksMap,shelfbooksOnline,shelfbooksLocal);			
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// doInBackground always returns null, so the callback also runs when nothing was
				// fetched or saved.
				if (!isCancelled()) {
					if (callback != null) {
						callback.onCallback();
					}
				}
			}
			
		};		
		task.execute();
	}
	
	/**
	 * Returns null when there are no ids, no override host, an empty reply, a resultState other
	 * than 10000, or an empty chapter list; otherwise one ShelfBook per non-null entry. The ids
	 * are URL-encoded as UTF-8 and built into query bytes that are set as the signature with
	 * default headers; if that step fails, the post goes out without them.
	 */
	private ArrayList<ShelfBook> fetchOnlineChapters(String bookIds){
		if (TextUtils.isEmpty(bookIds))
			return null;
		String overrideHost = ZoneConfig.getOverrideHosts();
		if (TextUtils.isEmpty(overrideHost))
			return null;
		byte[] encryptionData = null;
		try {
			UrlHelper.UrlParam param = new UrlHelper.UrlParam("bookids", UrlEncoder.encodeWithCharset(bookIds,"UTF-8"));
			encryptionData = UrlHelper.buildQuery(param);
		} catch (Exception e) {
			Logger.debug(e);
		}
		DownloadApi post = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.post);
		if(encryptionData!=null){
			post.setSignature(encryptionData);
			post.setHeaders(UrlHelper.defaultHeaders());
		}
		byte[] recvData = post.fetchBytes(UrlUtils.signUrl(overrideHost), -1);
		if(null!=recvData && 0<recvData.length){
			ProtocolData.Response_1013 response1013 = ProtocolData.getInstance().new Response_1013(recvData);
			if (response1013.resultState == 10000) {
				ArrayList<ProtocolData.PandaChapterInfo> pandaBookList = response1013.pandaChapterInfoList;
				if (pandaBookList != null && !pandaBookList.isEmpty()) {
					ArrayList<ShelfBook> shelfBooks = new ArrayList<ShelfBook>(pandaBookList.size());
					for (ProtocolData.PandaChapterInfo pandaChapterInfo : pandaBookList) {
						if (pandaChapterInfo == null)
							continue;
						boolean isFinished = false;
						int chapterCount=0;
						isFinished = NumberParser.parseInt(pandaChapterInfo.isFull) == 1 ? true : false;
						chapterCount = NumberParser.parseInt(pandaChapterInfo.chapterNum);
						long updateTime=0L;
						try{
							// Parsed in the default time zone and turned from milliseconds to
							// seconds, so 5,000 ms becomes 5; a parse failure leaves 0.
							updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pandaChapterInfo.lastUpdateTime).getTime()/1000;
						}catch(Exception e){
							Logger.debug(e);
						}
						
						ShelfBook shelfBook = new ShelfBook(pandaChapterInfo.bookID, updateTime, pandaChapterInfo.lastChapterName, isFinished, chapterCount);
						shelfBook.href = pandaChapterInfo.href;
						shelfBook.bookName = pandaChapterInfo.bookName;
						shelfBooks.add(shelfBook);
					}
					return shelfBooks;
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads stored chapter rows for the quoted id list and returns null when the cursor is null or
	 * empty or the query fails; the cursor is released through db.closeCursor.
	 */
	private ArrayList<ShelfBook> queryLocalChapters(String bookIdQ){
		NdlDatabase db = null;
		Cursor cursor = null;
		try {
			db = DatabaseManager.getNdlDatabase();
			cursor = db.queryByBookIds(bookIdQ);
			if(cursor != null){
				int count = cursor.getCount();
				if(count>0){
					ArrayList<ShelfBook> shelfbooks = new ArrayList<ShelfBook>();
					cursor.moveToFirst();
					for(int i = 0;i<count;i++){
						String bookId = cursor.getString(1);
						long updateTime = cursor.getLong(4);
						String bookName = cursor.getString(2);
						String href = cursor.getString(5);
						int totalCount = cursor.getInt(7);   
						int currentCount = cursor.getInt(8);
						// chapterCount holds total minus current from columns 7 and 8: a total of
						// 120 and a current of 100 gives 20.
						ShelfBook book = new ShelfBook(bookId, updateTime, null, false, bookName, href, totalCount-currentCount);
						shelfbooks.add(book);
						cursor.moveToNext();
	 				}
					return shelfbooks;
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if(db != null){
				db.closeCursor(cursor);
			}
		}
		return null;
	}
	
	/**
	 * Writes nothing unless the server returned books, and handles each server entry at most once.
	 */
	private void mergeChapters(HashMap<String,ShelfBook> shelfBooksMap,ArrayList<ShelfBook> shelfbooksOnline,ArrayList<ShelfBook> shelfbooksLocal){
		if (shelfbooksOnline != null && shelfbooksOnline.size() > 0) {
			long today = NdlBookHelper.getTodayStartTime();
			if(shelfbooksLocal!=null&&shelfbooksLocal.size()>0){
				int compareResult = 0;
				BookIdComparator idComparator = new BookIdComparator();
				//根据bookId排序
				Collections.sort(shelfbooksLocal, idComparator);//从小排到大
				Collections.sort(shelfbooksOnline, idComparator);
				
				ShelfBook shelfBookLocal = null;
				ShelfBook shelfBookOnline = null;
				int onlineCount=shelfbooksOnline.size();
				int localCount = shelfbooksLocal.size();
				int positionLocal=0;
				boolean updateFlag;
				// positionLocal only moves forward, so a server id repeated in the list meets a
				// local id already passed and is handled as having no stored row.
				for(int i=0;i<onlineCount;i++){
					shelfBookOnline = shelfbooksOnline.get(i);
					// skip local books that have no online counterpart
					while(positionLocal<localCount && shelfbooksLocal.get(positionLocal).bookId.compareTo(shelfBookOnline.bookId)<0){
						positionLocal++;
					}
					if(positionLocal<localCount){
						shelfBookLocal = shelfbooksLocal.get(positionLocal);
						compareResult = shelfBookLocal.bookId.compareTo(shelfBookOnline.bookId);
						if(compareResult == 0){
							if(shelfBookLocal.updateTime<shelfBookOnline.updateTime){
								// A stored count of 0 gives 0 new chapters; otherwise server count
								// minus stored count, for example 130 and 20 give 110. The record
								// is written only when the stored time is older than the server
								// time.
								int newChapterCount = shelfBookLocal.chapterCount == 0? 0 : shelfBookOnline.chapterCount - shelfBookLocal.chapterCount;
								if(AppConfig.debugLog) Logger.debug("=======================compare=0======bookid = "+shelfBookLocal.bookId);
								saveChapterRecord(shelfBookLocal.bookName, shelfBookLocal.bookId, shelfBookLocal.href, true, shelfBookOnline.chapterCount, newChapterCount, shelfBookOnline.updateTime, shelfBookOnline.lastChapterName);
							}
							positionLocal++;
						}
						// The local id is greater, so this server book has no stored row; it is
						// saved only if it is on the shelf, flagged as updated when its server
						// time is at or after the start of today.
						if(compareResult>0){
							ShelfBook shelfBookCompared = shelfBooksMap.get(shelfBookOnline.bookId);
							if(shelfBookCompared!=null){
								updateFlag = shelfBookOnline.updateTime>=today?true:false; 
								if(AppConfig.debugLog) Logger.debug("=======================compare>0======bookid = "+shelfBookCompared.bookId);
								saveChapterRecord(shelfBookCompared.bookName, shelfBookCompared.bookId, shelfBookCompared.href, updateFlag, shelfBookOnline.chapterCount, 0, shelfBookOnline.updateTime, shelfBookOnline.lastChapterName);
							}
						}
					}else{							
						ShelfBook shelfBookCompared = shelfBooksMap.get(shelfBookOnline.bookId);
						if(shelfBookCompared!=null){
							if(AppConfig.debugLog) Logger.debug("=============================bookid = "+shelfBookCompared.bookId);
							updateFlag = shelfBookOnline.updateTime>=today?true:false; 		
							saveChapterRecord(shelfBookCompared.bookName, shelfBookCompared.bookId, shelfBookCompared.href, updateFlag, shelfBookOnline.chapterCount, 0, shelfBookOnline.updateTime, shelfBookOnline.lastChapterName);
						}
					}
				}
			}else{
				// No stored rows at all: every server book is saved, with name and href from the
				// shelf map, or empty strings when the id is absent or the map is null.
				int onlineCount=shelfbooksOnline.size();
				ShelfBook shelfBookOnline = null;
				ShelfBook shelfBookCompared = null;
				String bookname="";
				String href="";
				boolean updateFlag = false;
				for(int i=0;i<onlineCount;i++){
					shelfBookOnline = shelfbooksOnline.get(i);
					shelfBookCompared = shelfBooksMap==null?null:shelfBooksMap.get(shelfBookOnline.bookId);
					bookname = shelfBookCompared ==null ? "":shelfBookCompared.bookName;
					href = shelfBookCompared ==null ? "":shelfBookCompared.href;
					updateFlag = shelfBookOnline.updateTime>=today?true:false;
					saveChapterRecord(bookname, shelfBookOnline.bookId, href, updateFlag, shelfBookOnline.chapterCount, 0, shelfBookOnline.updateTime, shelfBookOnline.lastChapterName);
				}
			}
			
		}
	}
	
	/**
	 * Does nothing for an empty id; a failed save is logged and ignored, so the remaining records
	 * are still written.
	 */
	private void saveChapterRecord(String bookName,String bookId,String href,boolean updateFlag,int chapterCount,int newChapterCount,long updateTime,String chapterName){
		if (TextUtils.isEmpty(bookId)) {
			return;
		}
		BookRecord book = new BookRecord(null, bookId, bookName,
				5, updateTime, href, updateFlag,
			    chapterCount, newChapterCount, chapterName);
		NdlDatabase db = DatabaseManager.getNdlDatabase();

		try {
			db.saveRecord(book);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Called on the main thread after a sync that was not cancelled.
	 */
	public interface SyncCallback{
		public void onCallback();
	}
}
