/*
 * Opens or creates a private SQLite database holding one user-session table, and brings its schema
 * up to version 17 inside the constructor. It uses the database's stored user version as a cursor.
 * Each block checks for exactly one version, alters the table, then writes the next version, so
 * the blocks run in order and a new file passes through every one of them in a single
 * construction. The handle lives in a static field shared by all instances: each construction
 * reassigns it, and close() closes whatever handle is current. Failures are logged rather than
 * thrown.
 */
package com.tormelin.database;

import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;

/**
 * 功能：存储帐号密码
 */
public class UserSessionStore
{
	/**数据库名称*/
    public final static String dbName = "userSessionInfoDB";
	/**表名*/
	public final static String tableName = "userSessionInfo";
	/**
	 * Shared by every instance: constructing another instance replaces it, and closing through any
	 * instance closes it for all callers of getDatabase().
	 */
	private static SQLiteDatabase database;
	
    public UserSessionStore(){
    	try{
		    // Mode 0 is Context.MODE_PRIVATE, and the null factory selects the default cursor
		    // factory.
		    database = ApplicationInit.appContext.openOrCreateDatabase(dbName, 0, null);
            // A newly created SQLite file reports user version 0, so only a fresh database takes
            // this path; after that, each following block sees the version written by the one
            // before it.
            if (database.getVersion() < 1) {
                String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (userId VARCHAR, password VARCHAR,autoLogin int,remember int,login int);";
				database.execSQL(sql);
				database.setVersion(1);
            }
            if(database.getVersion() == 1)
            {
	            try{
		            // The inner catch logs a failing statement, for example a column that already
		            // exists, while the version still advances.
		            database.execSQL("alter table " + tableName + " add flag int");
	            }catch (Exception e) {
	                Logger.d(e);
	            }
		        database.setVersion(2);
            }
			if(database.getVersion() == 2)
            {
	            try{
		            database.execSQL("alter table " + tableName + " add lastLoginTime DateTime");
	            }catch (Exception e) {
	                Logger.d(e);
	            }
		        database.setVersion(3);
            }
			if(database.getVersion() == 3)
            {
	            // One try covers all six statements, so a failure stops the rest of this block
	            // while the version still moves to 4; the block for version 8 later adds whatever
	            // is missing.
	            try{
		            database.execSQL("alter table " + tableName + " add nickName VARCHAR");
		            database.execSQL("alter table " + tableName + " add sex int");
		            database.execSQL("alter table " + tableName + " add money int");
		            database.execSQL("alter table " + tableName + " add giftMoney int");
		            database.execSQL("alter table " + tableName + " add payUrl VARCHAR");
		            database.execSQL("alter table " + tableName + " add userHeadImg VARCHAR");
	            }catch (Exception e) {
		            Logger.d(e);
	            }
		        database.setVersion(4);
            }
			if(database.getVersion() == 4)
            {
	            try{
		            database.execSQL("alter table " + tableName + " add uid Integer");
	            }catch (Exception e) {
		            Logger.d(e);
	            }
		        database.setVersion(5);
            }
	        if(database.getVersion() == 5)
	        {
		        try{
			        database.execSQL("alter table " + tableName + " add viplv int default 0");
			        database.execSQL("alter table " + tableName + " add acc int default 0");
		        }catch (Exception e) {
			        Logger.d(e);
		        }
		        database.setVersion(6);
	        }
	        if(database.getVersion() == 6)
	        {
		        try{
			        database.execSQL("alter table " + tableName + " add eMail VARCHAR");
		        }catch (Exception e) {
			        Logger.d(e);
		        }
		        database.setVersion(7);
	        }
	        if(database.getVersion() == 7)
	        {
		        try{
			        database.execSQL("alter table " + tableName + " add explv int default 0");
			        database.execSQL("alter table " + tableName + " add phone VARCHAR");
		        }catch (Exception e) {
			        Logger.d(e);
		        }
		        database.setVersion(8);
	        }
			// Re-adds every column introduced by versions 3 to 7, each in its own try. A column
			// left out when one of those blocks stopped early is created now, while a column
			// already present only throws and is skipped.
			if(database.getVersion() == 8)
            {
	            // 逐列补加，列已存在时忽略异常
	            try{
		            database.execSQL("alter table " + tableName + " add nickName VARCHAR");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add sex int");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add money int");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add giftMoney int");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add payUrl VARCHAR");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add userHeadImg VARCHAR");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add uid Integer");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add viplv int default 0");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add acc int default 0");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add eMail VARCHAR");
                } catch (Exception e) {
	            }
	            try {
		            database.execSQL("alter table " + tableName + " add phone VARCHAR");
                } catch (Exception e) {
	            }
		        database.setVersion(9);
            }
			if(database.getVersion() == 9)
            {
				// From here on there is no inner try: a failing statement jumps to the outer catch
				// before setVersion, so the stored version keeps its current value and this step,
				// plus every later one, is retried on the next construction.
				database.execSQL("alter table " + tableName + " add moneyMethod int default 0");      
		        database.setVersion(10);
            }
			if(database.getVersion() == 10)
            {
				database.execSQL("alter table " + tableName + " add isVip int default 0");
		        database.setVersion(11);
            }
            if(database.getVersion() == 11)
            {
                database.execSQL("alter table " + tableName + " add facebook VARCHAR");
                database.setVersion(12);
            }

            if(database.getVersion() == 12)
            {
                database.execSQL("alter table " + tableName + " add introduce VARCHAR");
                database.setVersion(13);
            }

            if(database.getVersion() == 13)
            {
                database.execSQL("alter table " + tableName + " add hasSignCard int default 0");
                database.setVersion(14);
            }
            if(database.getVersion() == 14)
            {
                database.execSQL("alter table " + tableName + " add loginNum int default 1");
                database.setVersion(15);
            }
            if(database.getVersion() == 15)
            {
                database.execSQL("alter table " + tableName + " add headframeurl VARCHAR");
                database.setVersion(16);
            }
			if(database.getVersion() == 16)
            {
                database.execSQL("alter table " + tableName + " add isNewBatchBuy int default 0");
                database.setVersion(17);
            }
    	}catch (Exception e) {
    			// Also reached when opening fails, in which case the static field keeps its
    			// previous value, null if no earlier instance opened it.
    			Logger.d(e);
         } 
	}
    
    public void close(){
    	// The null and isOpen checks make close() do nothing when opening never succeeded or the
    	// handle is already closed.
    	if(database != null && database.isOpen()){
    		try {
				database.close();
			} catch (Exception e) {
				Logger.d(e);
			}
    	}
    }
    
	/**
	 * Returns the shared handle, which may be null if no open has succeeded yet, or already closed
	 * if close() was called on any instance.
	 */
	public SQLiteDatabase getDatabase() {
		return (SQLiteDatabase) database;
	}
}
