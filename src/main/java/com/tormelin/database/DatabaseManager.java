package com.tormelin.database;

import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;

/**
 * Each database object is created on first request and kept until closeAll. The field names do not
 * follow their types, so go by the getter that assigns each field.
 */
public class DatabaseManager {

    private static ReadingDatabase shelfDatabase =  null;
	private static BookShelfDbHelper chapterDatabase = null;
	private static CoverDatabase bookmarkDatabase = null;
	private static EzineDatabase readRecordDatabaseInstance = null;
	private static ChapterDatabase annotationDatabase = null;
	private static BookmarkStore progressDatabase = null;
	private static NdlDatabase ndlDatabase = null;
	private static UserSessionStore searchDatabase = null;
	private static AppraisedDatabase downloadDatabase = null;
	private static DownloadGiftDao readRecordDatabase = null;
	private static SearchHistoryDao commentDatabase = null;
	private static SearchLocalDao shareDatabase = null;
	
	/**
	 * Uses the same lock as getMessageDbHelper, so a rebuild cannot interleave with first creation
	 * there. A logged-in user is required, because getUser() is dereferenced without a check. The
	 * helper is keyed by the uid as a decimal string, for example uid 123 gives "123".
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
			long uid = UserSession.getUser().getUid();
			DatabaseManager.messageDbHelper = new MessageMetaDBHelper("" + uid);

		}

	}
	
	
	private static MessageMetaDBHelper messageDbHelper = null;

	
	/**
	 * 关闭数据库资源
	 */
	public static void closeAll() {
		if (shelfDatabase != null) {
			shelfDatabase.closeDatabase();
			shelfDatabase = null;
		}

		if (chapterDatabase != null) {
			chapterDatabase.close();
			chapterDatabase = null;
		}

		if (bookmarkDatabase != null) {
			bookmarkDatabase.close();
			bookmarkDatabase = null;
		}

		if (readRecordDatabaseInstance != null) {
			readRecordDatabaseInstance.close();
			readRecordDatabaseInstance = null;
		}

		if (annotationDatabase != null) {
			annotationDatabase.close();
			annotationDatabase = null;
		}

		if (progressDatabase != null) {
			progressDatabase.close();
			progressDatabase = null;
		}

		if (ndlDatabase != null) {
			ndlDatabase.closeDatabase();
			ndlDatabase = null;
		}
		
		if (searchDatabase != null) {
			searchDatabase.close();
			searchDatabase = null;
		}
		
		if (downloadDatabase != null) {
			downloadDatabase.closeDatabase();
			downloadDatabase = null;
		}
		
		if (readRecordDatabase != null) {
			readRecordDatabase.close();
			readRecordDatabase = null;
		}
		
		if (commentDatabase != null) {
			commentDatabase.close();
			commentDatabase = null;
		}
		
		if (shareDatabase != null) {
			shareDatabase.close();
			shareDatabase = null;
		}
		
		if (messageDbHelper != null) {
			messageDbHelper.close();
			messageDbHelper = null;
		}
		
		
		
	}

	public static AppraisedDatabase getDownloadDatabase() {
		if (downloadDatabase == null) {
			synchronized (AppraisedDatabase.class) {
				if (downloadDatabase == null) downloadDatabase = new AppraisedDatabase();
			}
		}
		return downloadDatabase;
	}
	
	public static ChapterDatabase getAnnotationDatabase() {
		if (annotationDatabase == null) {
			synchronized (ChapterDatabase.class) {
				if (annotationDatabase == null) annotationDatabase = new ChapterDatabase();
			}
		}
		return annotationDatabase;
	}

	public static BookmarkStore getProgressDatabase() {
		if (progressDatabase == null) {
			synchronized (BookmarkStore.class) {
				if (progressDatabase == null) progressDatabase = new BookmarkStore();
			}
		}
		return progressDatabase;
	}

	public static CoverDatabase getBookmarkDatabase() {
		if (bookmarkDatabase == null) {
			synchronized (CoverDatabase.class) {
				if (bookmarkDatabase == null) bookmarkDatabase = new CoverDatabase();
			}
		}
		return bookmarkDatabase;
	}

	public static BookShelfDbHelper getChapterDatabase() {
		if (chapterDatabase == null) {
			synchronized (BookShelfDbHelper.class) {
				if (chapterDatabase == null) chapterDatabase = new BookShelfDbHelper();
			}
		}
		return chapterDatabase;
	}

	public static NdlDatabase getNdlDatabase() {
		if (ndlDatabase == null) {
			synchronized (NdlDatabase.class) {
				if (ndlDatabase == null) ndlDatabase = new NdlDatabase();
			}
		}
		return ndlDatabase;
	}
	
	public static DownloadGiftDao getTagDatabase() {
		if (readRecordDatabase == null) {
			synchronized (DownloadGiftDao.class) {
				if (readRecordDatabase == null) readRecordDatabase = new DownloadGiftDao();
			}
		}
		return readRecordDatabase;
	}

	public static EzineDatabase getReadRecordDatabase() {
		if (readRecordDatabaseInstance == null) {
			synchronized (EzineDatabase.class) {
				if (readRecordDatabaseInstance == null) readRecordDatabaseInstance = new EzineDatabase();
			}
		}
		return readRecordDatabaseInstance;
	}

	public static ReadingDatabase getShelfDatabase() {
		if (shelfDatabase == null) {
			synchronized (ReadingDatabase.class) {
				if (shelfDatabase == null) shelfDatabase = new ReadingDatabase();
			}
		}
		return shelfDatabase;
	}
	
	public static MessageMetaDBHelper getMessageDbHelper(){
		// If no user is in memory, the stored login session is loaded first. With no user even
		// after that, nothing is created and null is returned, so callers must handle null.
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
	
	
	public static SearchHistoryDao getCommentDatabase() {
		if (commentDatabase == null) {
			synchronized (SearchHistoryDao.class) {
				if (commentDatabase == null) commentDatabase = new SearchHistoryDao();
			}
		}
		return commentDatabase;
	}
	
	
	public static SearchLocalDao getShareDatabase() {
		if (shareDatabase == null) {
			synchronized (SearchLocalDao.class) {
				if (shareDatabase == null) shareDatabase = new SearchLocalDao();
			}
		}
		return shareDatabase;
	}
	
	public static UserSessionStore getSearchDatabase() {
		if (searchDatabase == null) {
			synchronized (UserSessionStore.class) {
				if (searchDatabase == null) searchDatabase = new UserSessionStore();
			}
		}
		return searchDatabase;
	}
	
	
	
}
