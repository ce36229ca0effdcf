/*
 * Records search terms with the time each was last saved, in a SQLite database named after its
 * table, and lists, counts and deletes them. The constructor opens the shared static handle and
 * creates the table, and every other method works on that handle. After close(), they return 0 or
 * null until a new instance reopens it. save relies on count for an exact-match check, so
 * repeating a search refreshes its date instead of adding a row.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;

public class SearchHistoryDao {

	private final String tableName = "search_history_info";
	private final String idColumn = "id";
	private final String contentColumn = "content";
	private final String dateColumn = "date";
	
	/**
	 * The handle is static: each constructor opens it unless it is already open, and close() sets it to
	 * null. After that, the other methods fail inside their try blocks and return 0 or null.
	 */
	private static SQLiteDatabase database;
	
	public SearchHistoryDao(){
		StringBuffer sBuffer;
		
		openDatabase();
		
		sBuffer = new StringBuffer();
		sBuffer.append("create table if not exists ").append(tableName).append("(");
		sBuffer.append(idColumn).append(" integer primary key,");
		sBuffer.append(contentColumn).append(" varchar,");
		sBuffer.append(dateColumn).append(" long);");
		Logger.debug(sBuffer);
		try{
			database.execSQL(sBuffer.toString());
		}catch(Exception e){
			Logger.error(e);
		}
	}
	
	private synchronized void openDatabase(){
		if(database != null && database.isOpen())
			return;
		try{
			// The database file takes the table's name, so each store opens its own file.
			database = ApplicationInit.appContext.openOrCreateDatabase(tableName, Context.MODE_PRIVATE, null);
		}catch(Exception e){
			Logger.error(e);
		}
	}
	
	public synchronized void close(){
		if(database != null && database.isOpen()){
			try{
				database.close();
			}catch(Exception e){
				Logger.warn(e);
			}
			database = null;
		}
	}
	
	public synchronized void closeCursor(Cursor cursor){
		try{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}catch(Exception e){
			Logger.warn(e);
		}
	}
	
	public synchronized int save(String content){
		int result = 0;
		if(TextUtils.isEmpty(content))
			return result;
		try{
			ContentValues values = new ContentValues();
			values.put(contentColumn, content);
			values.put(dateColumn, System.currentTimeMillis());
			// Exact match, since isContains is false. An existing term has its date refreshed on
			// every matching row and the number of updated rows is returned; a new term reports 1.
			if(count(content,false) == 0){
				database.insert(tableName, null, values);
				result = 1;
			}else{
				result = database.update(tableName, values, contentColumn + "=?", new String[]{content});
			}
		}catch(Exception e){
			Logger.error(e);
		}
		
		return result;
	}
	
	public synchronized String[] queryContents(String key){
		Cursor cursor = null;
		String[] contents = null;
		try{
			// With no key, all terms come back newest first. With a key, terms containing it as a
			// substring come back in alphabetical order, and % or _ in the key act as LIKE
			// wildcards.
			if(TextUtils.isEmpty(key))
				cursor = database.query(tableName, new String[]{contentColumn}, null, null, null, null, dateColumn + " desc");
			else
				cursor = database.query(tableName, new String[]{contentColumn}, contentColumn + " like ?", new String[]{"%" + key + "%"}, null, null, contentColumn + " asc");
			if(cursor != null){
				// An empty result gives a zero-length array, because moveToFirst leaves the cursor
				// after the last row and the loop never runs. A failed query leaves the result
				// null.
				contents = new String[cursor.getCount()];
				cursor.moveToFirst();
				int index=0;
		        while(!cursor.isAfterLast())
		        {
		        	contents[index++] = cursor.getString(0);   
		        	cursor.moveToNext();
		        }
			}
		}catch(Exception e){
			Logger.error(e);
		}finally{
			closeCursor(cursor);
		}
		
		return contents;
	}
	
	
	public synchronized int deleteByContent(String content){
		int result = 0;
		if(TextUtils.isEmpty(content))
			return result;
		try{
			// Only exact matches are removed and the number of deleted rows is returned. An empty
			// term returns 0 without touching the database.
			result = database.delete(tableName, "content=?", new String[]{content});
		}catch(Exception e){
			Logger.error(e);
		}
		
		return result;
	}
	
	public synchronized int deleteAll(){
		int count = 0;
		try{
			count = database.delete(tableName, null, null);
		}catch(Exception e){
			Logger.error(e);
		}
		return count;
	}
	
	public synchronized int count(String key,boolean isContains){
		Cursor cursor = null;
		int count = 0;
		try{
			boolean empty = TextUtils.isEmpty(key);
			// $0 becomes the where clause or nothing. count("ab", true) runs "where t.content like
			// ?" with "%ab%", and count("ab", false) uses "=?" with "ab". An empty key counts
			// every row and passes no arguments.
			String sql = "select count(t.id) from search_history_info t $0".replace("$0", empty?"":"where t.content" + (isContains?" like ?":"=?"));
			cursor = database.rawQuery(sql, empty?null:new String[]{isContains?("%" + key + "%"):key});
			if(cursor != null){
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		}catch(Exception e){
			Logger.error(e);
		}finally{
			closeCursor(cursor);
		}
		
		return count;
	}
}
