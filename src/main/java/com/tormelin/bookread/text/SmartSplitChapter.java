/*
 * Splits a book's text file into chapters on a background thread and saves the result to a chapter
 * database, as an Android bound service. A client binds with extras for the file path, chapter
 * name, code and request, then calls the binder's startSplitting. The worker may extract a zip
 * entry to a temp path, runs a ChapterSplitter, and writes the chapters it finds in one
 * transaction. It then records a split state and reports progress and completion through the
 * registered callback. The splitter, worker thread and stop flag are static, so pause, stop and
 * restart act on whichever run is current.
 */
package com.tormelin.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.io.RandomFile;
import com.tormelin.changdulib.parser.chapter.ChapterSplitter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.ChapterDatabase;
import com.tormelin.database.DatabaseManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;

public class SmartSplitChapter extends Service {

	public static final int STATE_PENDING = 0;
	public static final int STATE_SPLIT = 1;
	public static final int STATE_FAILED = 2;
	
	private SmartSplitChapterClient callback;
	private ChapterDatabase chapterDb = DatabaseManager.getAnnotationDatabase();
	private int progress=0;
	private int request;
	private static boolean stopRequested = false;
	private static ChapterSplitter splitter = null;
	private static Thread splitThread = null;
	private int splitCode;
	private String filePath;
	private String localPath;
	private String chapterName;
	/**
	 * onBind fills these slots from the first character of each entry in R.array.chapter_ch, so an
	 * array with more than five entries throws ArrayIndexOutOfBoundsException.
	 */
	private char[] chapterChars = new char[5];
	private RandomFile fileReader=null;
	private boolean exitRequested = false;
	

	/**
	 * Text files are read in place, while zip and rar files map to a writable temp path named
	 * after the chapter; any other extension or an empty path leaves localPath unset, and the
	 * worker then returns without splitting.
	 */
	private void resolveFilePath(String aPath, String aChapterName) {
		if (!TextUtils.isEmpty(aPath)) {
			if (aPath.toLowerCase().endsWith(".txt")) {
				this.localPath = aPath;
			} else if (aPath.toLowerCase().endsWith(".zip")) {
				this.localPath = StorageUtils.getWritablePath(
						"/temp/" + aChapterName);
			} else if (aPath.toLowerCase().endsWith(".rar")) {
				this.localPath = StorageUtils.getWritablePath(
						"/temp/" + aChapterName);
			}
		}
	}

	/**
	 * Detaching the handler stops progress messages, and clearing the static reference makes
	 * isSplitting report false.
	 */
	public static void releaseSplitter() {
		if (splitter != null) {
			stopRequested = true;
			splitter.setStopped(true);
			splitter.setHandler(null);
			splitter = null;
		}
	}
	

	/**
	 * The splitter sends a percentage in msg.what, and this handler forwards it on the looper of
	 * the thread that created the service.
	 */
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int value = msg.what;
			reportProgress(value);
		}
	};

	/**
	 * The clamped value is kept in the field so registerCallback can replay it to a client that
	 * binds mid-run.
	 */
	private void reportProgress(int value) {
		try {
			if (value > 100) {
				value = 100;
			}
			progress = value;
			if (callback != null) {
				callback.onChapterSplit(value);
			}
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	private void reportRequest() {
		try {
			if (callback != null) {
				callback.onSplitComplete(request);
			}
		} catch (Exception e) {
			Logger.debug(e);
		}
	}
	
	/**
	 * An abnormal run records state 1 with the chapter count read before splitting, and a finished
	 * run records state 2 with a count of 0; database errors are logged, not thrown.
	 */
	private void updateSplitState(boolean abnormalExit,int count){
		try {
			if(abnormalExit){
				chapterDb.updateSplitState(filePath,chapterName,1,count);
			}else{
				chapterDb.updateSplitState(filePath,chapterName,2,0);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		Logger.debug("$$  .... upDateChapterSplitState ....");
	
	}
	
	private void onSplitStopped() {
	}

	private void startSplitting() {
		// splitThread is static, so each start replaces the reference while the new worker still
		// waits on the old one.
		final Thread previousThread = splitThread;
		splitThread = new Thread() {
			@Override
			public void run() {
				boolean abnormalExit = false;
				int totalChapter;
				
				try {
					// An earlier run ends before this one clears the shared flag.
					if (previousThread != null) {
						previousThread.join();
					}
					stopRequested = false;
					
					// Only zip archives are extracted here, and only when the temp file is
					// missing; an extraction failure is logged and the run goes on with localPath
					// unchanged.
					if (!TextUtils
							.isEmpty(filePath)
							&& !StringUtil.isEmpty(localPath)
							&& !new File(localPath).exists()
							) {
						if(filePath.toLowerCase().endsWith(".zip")){
							ZipCompressFile zcf = new ZipCompressFile(filePath);
							try {
								zcf.extractEntryToTemp(chapterName, chapterName);
							} catch (Exception e) {
								Logger.error(e);
							}
						}
					}
					if (StringUtil.isEmpty(localPath)) {
						return;
					}
					
					fileReader = new RandomFile(localPath, "r");
					// This reads the count already stored for the file, so a failed run can save
					// it with its state.
					totalChapter = countChapters();
					
					splitter = new ChapterSplitter(fileReader, splitCode, chapterChars);
					splitter.setHandler(progressHandler);

					ArrayList<ChapterSplitter.ChapterInfo> lc = splitter.split();
					
					// A null result or either stop flag makes the run abnormal, and then no
					// chapters are written.
					abnormalExit = stopRequested||exitRequested||lc == null;
					if (!abnormalExit&&lc != null&&lc.size()>0) {
						try {
							chapterDb.beginTransaction();
							// Old rows are deleted inside the same transaction, so a loop cut
							// short by a stop leaves the transaction unmarked.
							chapterDb.deleteChaptersByFile(filePath);
							long fileLen = 0;
							int count = lc.size(),
								progress = 0;
							int result = 0;
							double seek = 0;
							for (int i = 0; i < count&&!abnormalExit;i++) {
								seek = lc.get(i).offset;
								fileLen = fileReader.length();
								// seek is a double, so the division isn't truncated; an offset of
								// 5000 in a 20000-character file gives 25.
								result = (int)(seek/fileLen*100);
								chapterDb.insertChapter(filePath, lc.get(i).title,lc.get(i).offset,0,chapterName,result);
								abnormalExit = stopRequested||exitRequested;
								// Insertion is mapped onto 78..96, so chapter 5 of 10 reports 78 +
								// 0.5 * 18 = 87; this local progress shadows the field, but
								// reportProgress stores it there.
								progress = (int) (78 + (float) i / count * 18);
								reportProgress(progress);
							}
							reportProgress(96);
							if(!abnormalExit)
							chapterDb.markTransactionSuccessful();
							
						} catch (Exception e) {
							Logger.error(e);
						} finally {
							chapterDb.endTransaction();
						}
					}					
					splitter = null;
					if (!(stopRequested || exitRequested)) {
						reportProgress(98);
					}
					
					// The state is saved even after a pause or exit, with abnormalExit choosing
					// which one.
					updateSplitState(abnormalExit,totalChapter);
					
					// Paused and exited runs return here, before the 100 report and the completion
					// callback.
					if (stopRequested) {
						onSplitStopped();
						return;
					}
					if(exitRequested){
						return;
					}
					
					reportProgress(100);
					
					// 使用回调方式进行操作
					reportRequest();
				} catch (Exception e) {
					// Any exception saves an abnormal state with the stored chapter count.
					Logger.error(e);
					updateSplitState(true, countChapters());
				} catch (OutOfMemoryError memoryError) {
					System.gc();
				} finally {
					// This runs on every exit path, including the early return when localPath is
					// empty.
					StreamUtil.closeQuietly(fileReader);
					fileReader = null;
				}
			}
		};
		splitThread.start();
	}

	public static boolean isSplitting() {
		return splitter != null;
	}

	/**
	 * 统计章节数目<br/>
	 */
	
	private int countChapters() {
		int result = -1;	
		try{
			result = chapterDb.getSplitNum(filePath, this.chapterName);
		} catch (Exception e) {
			Logger.debug(e);
		}
		if(result == -1)result = 0;
		return result;
	}

	SmartSplitChapterService.Stub binder = new SmartSplitChapterService.Stub() {

		@Override
		public void registerCallback(SmartSplitChapterClient cb)
				throws RemoteException {
			// Replaying the last progress lets a client that binds again mid-run see the current
			// value at once.
			callback = cb;

			if (splitter != null) {
				splitter.setHandler(progressHandler);
				reportProgress(progress);
			}
		}

		@Override
		public void stopSplitting() throws RemoteException {
			// The worker checks exitRequested between chapters and skips its final reports when
			// it's set.
			exitRequested = true;
					
			if (splitter != null) {
				splitter.setExited(exitRequested);
				splitter = null;
			}
			stopSelf();
			Logger.debug("$$ .... SmartSplitChapter exitSplitChapter ....");
		}

		@Override
		public void startSplitting() throws RemoteException {
			// A restart stops any current splitter, resets progress and stores state 0; the new
			// worker then joins the previous thread before clearing the stop flag.
			if (splitter != null) {
				stopRequested = true;
				splitter.setStopped(true);
				splitter.setHandler(null);
				splitter = null;
			}

			progress = 0;
			try {
				chapterDb.updateSplitState(filePath,chapterName,0,0);
			} catch (Exception e) {
				Logger.debug(e);
			}
			
			SmartSplitChapter.this.startSplitting();
			Logger.debug("$$ .... SmartSplitChapter startIdentify ....");
		}

		@Override
		public void pauseSplitting() throws RemoteException {
			// The worker sees this static flag, saves an abnormal state and returns without
			// calling onSplitComplete.
			stopRequested = true;
			if (splitter != null) {
				splitter.setStopped(stopRequested);
				splitter.setHandler(null);
				splitter = null;
			}
		}

		@Override
		public IBinder asBinder() {
			return null;
		}

	};

	@Override
	public IBinder onBind(Intent intent) {

		if (splitter != null) {
			splitter.setHandler(progressHandler);
		}

		String[] arrays = getResources().getStringArray(R.array.chapter_ch);
		for (int i = 0; i < arrays.length; i++) {
			chapterChars[i] = arrays[i].charAt(0);
		}

		filePath = intent.getExtras().getString("absolutePath");
		chapterName = intent.getExtras().getString("chapterName");

		resolveFilePath(filePath, chapterName);

		splitCode = intent.getExtras().getInt("code");
		request = intent.getExtras().getInt("request");

		Logger.debug("$$  **** SmartSplitChapter onBind ****");
		return binder;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info("$$  **** SmartSplitChapter onCreate ****");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info("$$  ---- SmartSplitChapter onDestroy ----");
		releaseSplitter();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Logger.info("$$ .... SmartSplitChapter onRebind ....");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		PushAutoTrackHelper.onServiceStart(this, intent, startId);
		Logger.info("$$  **** SmartSplitChapter onstart ****");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The run keeps going after unbind, but progress is no longer delivered because both the
		// handler and the callback are dropped.
		if (splitter != null) {
			splitter.setHandler(null);
		}
		callback = null;
		Logger.debug("$$  ---- SmartSplitChapter onUnbind ----");
		return super.onUnbind(intent);
	}

}
