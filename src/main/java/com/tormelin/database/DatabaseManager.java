/*
 * Keeps one lazily built, process-wide instance of each local store and hands it out through
 * static getters. Each getter checks its field, then locks on the class of the object it builds
 * and checks again, so concurrent first calls create a single instance. closeAll shuts every open
 * store and clears its field, so the next getter call opens a fresh one. The message helper is
 * keyed by the session user's uid and can be rebuilt for the current user through
 * reopenMessageDbHelper.
 */
package com.tormelin.database;

import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;

/**
 * Each database object is created on first request and kept until closeAll.
 */
public class DatabaseManager {

    /**
     * Each field stays null until its getter first runs and goes back to null in closeAll, so a
     * non-null field means an open instance is held.
     */
    private static ReadingDatabase readingDatabase =  null;
	private static BookShelfDbHelper bookShelfDbHelper = null;
	private static CoverDatabase coverDatabase = null;
	private static EzineDatabase ezineDatabase = null;
	private static ChapterDatabase chapterDatabase = null;
	private static BookmarkStore bookmarkStore = null;
	private static NdlDatabase ndlDatabase = null;
	private static UserSessionStore userSessionStore = null;
	private static AppraisedDatabase appraisedDatabase = null;
	private static DownloadGiftDao downloadGiftDao = null;
	private static SearchHistoryDao searchHistoryDao = null;
	private static SearchLocalDao searchLocalDao = null;
	
	/**
	 * Takes the same lock as getMessageDbHelper, so the getter cannot build a helper while this
	 * one is being replaced; an error while closing the old helper is printed and the new one is
	 * built anyway.
	 */
	public static void reopenMessageDbHelper() {
		synchronized (MessageMetaDBHelper.class) {
			try {
				if (DatabaseManager.messageDbHelper != null) {
					DatabaseManager.messageDbHelper.close();
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}
			// The helper is keyed by the uid as a decimal string, e.g. uid 1024 gives "1024";
			// unlike getMessageDbHelper, this path does not load a saved login session first.
			long uid = UserSession.getUser().getUid();
			DatabaseManager.messageDbHelper = new MessageMetaDBHelper("" + uid);

		}

	}
	
	
	/**
	 * Both methods that assign a new helper here hold the MessageMetaDBHelper class lock while
	 * doing so.
	 */
	private static MessageMetaDBHelper messageDbHelper = null;

	
	/**
	 * 关闭数据库资源
	 */
	public static void closeAll() {
		if (readingDatabase != null) {
			readingDatabase.closeDatabase();
			readingDatabase = null;
		}

		if (bookShelfDbHelper != null) {
			bookShelfDbHelper.close();
			bookShelfDbHelper = null;
		}

		if (coverDatabase != null) {
			coverDatabase.close();
			coverDatabase = null;
		}

		if (ezineDatabase != null) {
			ezineDatabase.close();
			ezineDatabase = null;
		}

		if (chapterDatabase != null) {
			chapterDatabase.close();
			chapterDatabase = null;
		}

		if (bookmarkStore != null) {
			bookmarkStore.close();
			bookmarkStore = null;
		}

		if (ndlDatabase != null) {
			ndlDatabase.closeDatabase();
			ndlDatabase = null;
		}
		
		if (userSessionStore != null) {
			userSessionStore.close();
			userSessionStore = null;
		}
		
		if (appraisedDatabase != null) {
			appraisedDatabase.closeDatabase();
			appraisedDatabase = null;
		}
		
		if (downloadGiftDao != null) {
			downloadGiftDao.close();
			downloadGiftDao = null;
		}
		
		if (searchHistoryDao != null) {
			searchHistoryDao.close();
			searchHistoryDao = null;
		}
		
		if (searchLocalDao != null) {
			searchLocalDao.close();
			searchLocalDao = null;
		}
		
		if (messageDbHelper != null) {
			messageDbHelper.close();
			messageDbHelper = null;
		}
		
		
		
	}

	/**
	 * The outer test skips the lock once an instance exists; the inner test stops a thread that
	 * waited on the lock from building a second one. Every getter below repeats this, each locking
	 * on the class it builds rather than on one shared lock.
	 */
	public static AppraisedDatabase getAppraisedDatabase() {
		if (appraisedDatabase == null) {
			synchronized (AppraisedDatabase.class) {
				if (appraisedDatabase == null) appraisedDatabase = new AppraisedDatabase();
			}
		}
		return appraisedDatabase;
	}
	
	public static ChapterDatabase getAnnotationDatabase() {
		if (chapterDatabase == null) {
			synchronized (ChapterDatabase.class) {
				if (chapterDatabase == null) chapterDatabase = new ChapterDatabase();
			}
		}
		return chapterDatabase;
	}

	public static BookmarkStore getProgressDatabase() {
		if (bookmarkStore == null) {
			synchronized (BookmarkStore.class) {
				if (bookmarkStore == null) bookmarkStore = new BookmarkStore();
			}
		}
		return bookmarkStore;
	}

	public static CoverDatabase getCoverDatabase() {
		if (coverDatabase == null) {
			synchronized (CoverDatabase.class) {
				if (coverDatabase == null) coverDatabase = new CoverDatabase();
			}
		}
		return coverDatabase;
	}

	public static BookShelfDbHelper getChapterDatabase() {
		if (bookShelfDbHelper == null) {
			synchronized (BookShelfDbHelper.class) {
				if (bookShelfDbHelper == null) bookShelfDbHelper = new BookShelfDbHelper();
			}
		}
		return bookShelfDbHelper;
	}

	public static NdlDatabase getNdlDatabase() {
		if (ndlDatabase == null) {
			synchronized (NdlDatabase.class) {
				if (ndlDatabase == null) ndlDatabase = new NdlDatabase();
			}
		}
		return ndlDatabase;
	}
	
	public static DownloadGiftDao getDownloadGiftDao() {
		if (downloadGiftDao == null) {
			synchronized (DownloadGiftDao.class) {
				if (downloadGiftDao == null) downloadGiftDao = new DownloadGiftDao();
			}
		}
		return downloadGiftDao;
	}

	public static EzineDatabase getReadRecordDatabase() {
		if (ezineDatabase == null) {
			synchronized (EzineDatabase.class) {
				if (ezineDatabase == null) ezineDatabase = new EzineDatabase();
			}
		}
		return ezineDatabase;
	}

	public static ReadingDatabase getShelfDatabase() {
		if (readingDatabase == null) {
			synchronized (ReadingDatabase.class) {
				if (readingDatabase == null) readingDatabase = new ReadingDatabase();
			}
		}
		return readingDatabase;
	}
	
	/**
	 * If no session user is set, the saved login session is loaded and installed first; when that
	 * still yields no user, no helper is built, null is returned and the next call tries again.
	 * The helper is tested again inside the lock so one built meanwhile by another thread is kept.
	 */
	public static MessageMetaDBHelper getMessageDbHelper(){
		if (messageDbHelper == null) {
			synchronized (MessageMetaDBHelper.class) {
				if (UserSession.getUser() == null) {
					UserSession.setUser(new UserSessionDao()
							.loadLoginSession());
				}
				UserSession2 user = UserSession.getUser();
				if (user != null && messageDbHelper == null) {
					long uid = user.getUid();
					messageDbHelper = new MessageMetaDBHelper("" + uid);
				}
			}			

		}

		return messageDbHelper;
	}
	
	
	public static SearchHistoryDao getSearchHistoryDao() {
		if (searchHistoryDao == null) {
			synchronized (SearchHistoryDao.class) {
				if (searchHistoryDao == null) searchHistoryDao = new SearchHistoryDao();
			}
		}
		return searchHistoryDao;
	}
	
	
	public static SearchLocalDao getSearchLocalDao() {
		if (searchLocalDao == null) {
			synchronized (SearchLocalDao.class) {
				if (searchLocalDao == null) searchLocalDao = new SearchLocalDao();
			}
		}
		return searchLocalDao;
	}
	
	public static UserSessionStore getUserSessionStore() {
		if (userSessionStore == null) {
			synchronized (UserSessionStore.class) {
				if (userSessionStore == null) userSessionStore = new UserSessionStore();
			}
		}
		return userSessionStore;
	}
	
	
	
}
