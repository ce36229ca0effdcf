/*
 * Asks the read-record database to create its book, download and subscribe tables under the class
 * lock.
 */
package com.tormelin.bookread.ndb.cache;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.EzineDatabase;

/**
 * 重新刷新书架工具类;
 */
public class NdbShelfRefresher {

	public static synchronized void refreshShelf() {
		try {
			EzineDatabase db = DatabaseManager.getReadRecordDatabase();
			// Any exception is only logged, and the calls after it are skipped.
			db.createBookTable();
			db.createDownloadTable();
			db.createSubscribeTable();
		} catch (Exception e) {
			Logger.d(e);
		}
	}
}
