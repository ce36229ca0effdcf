/*
 * Stores local search terms with their last-saved time in a SQLite database named after its table,
 * and serves them as full lists, pages or counts. The constructor opens a shared static handle and
 * creates the table. save uses count's exact match to refresh an existing term's date instead of
 * duplicating it. getPage is the only query that escapes its key for LIKE, and the only one that
 * returns an empty array rather than null when it fails.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;

public class SearchLocalDao {

	private final String tableName = "search_local_info";
	private final String idColumn = "id";
	private final String contentColumn = "content";
	@SuppressWarnings("unused")
	private final String typeColumn = "type";
	private final String versionColumn = "version";
	private final String dateColumn = "date";
	
	/**
	 * Shared by all instances. close() sets it to null, after which the other methods fail inside
	 * their try blocks until openDatabase runs again.
	 */
	private static SQLiteDatabase database;
	
	public SearchLocalDao(){
		StringBuffer sBuffer;
		
		openDatabase();
		
		sBuffer = new StringBuffer();
		sBuffer.append("create table if not exists ").append(tableName).append("(");
		sBuffer.append(idColumn).append(" integer primary key,");
		sBuffer.append(contentColumn).append(" varchar,");
		sBuffer.append(versionColumn).append(" integer,");
		sBuffer.append(dateColumn).append(" long);");
		Logger.debug(sBuffer);
		try{
			database.execSQL(sBuffer.toString());
		}catch(Exception e){
			Logger.error(e);
		}finally{
			// Closes the shared handle once the table exists and opens it again, so the handle is
			// open when the constructor returns.
			close();
			openDatabase();
		}
	}
	
	private synchronized void openDatabase(){
		if(database != null && database.isOpen())
			return;
		try{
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
			// An existing exact term gets a new date on every matching row and the updated-row
			// count is returned; a new term is inserted and reports 1.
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
	
	public synchronized String[] getPage(String key,int offset,int count){
		Cursor cursor = null;
		String[] contents = new String[0];
		try{
			boolean empty = TextUtils.isEmpty(key);
			// The key passes through AppUtils.escapeRegex, and the pattern declares backslash as
			// the LIKE escape, so a backslash in the escaped key makes the character after it
			// match literally.
			String escapedKey = AppUtils.escapeRegex(key);
			// the escape clause is only valid together with the like filter
			String sql = "select t.content from search_local_info t $0 limit ?, ?".replace("$0", empty?"":"where t.content like ? escape '\\'");
			// offset is a page index, not a row offset: offset 2 with count 10 binds "limit 20,
			// 10" and returns rows 21 to 30. No order by clause is given, so pages follow whatever
			// order SQLite yields.
			cursor = database.rawQuery(sql, empty?new String[]{Integer.toString(offset * count), Integer.toString(count)}:new String[]{"%" + escapedKey + "%", Integer.toString(offset * count), Integer.toString(count)});
			if(cursor != null){
				// contents starts as an empty array, so a failed query returns zero elements
				// rather than null.
				contents = new String[cursor.getCount()];
				cursor.moveToFirst();
				int i=0;
		        while(!cursor.isAfterLast())
		        {
		        	contents[i++] = cursor.getString(0);   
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
	
	public synchronized String[] queryContents(String key){
		Cursor cursor = null;
		String[] contents = null;
		try{
			// With no key, every term is listed newest first. With a key, substrings are matched
			// without escaping and sorted alphabetically, and a failure returns null.
			if(TextUtils.isEmpty(key))
				cursor = database.query(tableName, new String[]{contentColumn}, null, null, null, null, dateColumn + " desc");
			else
				cursor = database.query(tableName, new String[]{contentColumn}, contentColumn + " like ?", new String[]{"%" + key + "%"}, null, null, contentColumn + " asc");
			if(cursor != null){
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
			// Exact match only; empty content returns 0 at once.
			result = database.delete(tableName, "content=?", new String[]{content});
		}catch(Exception e){
			Logger.error(e);
		}
		
		return result;
	}
	
	public synchronized int deleteAll(){
		int count = 0;
		try{
			// Returns 0 when the handle is closed or null, because the exception is caught here.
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
			// Same $0 substitution as getPage, but this like pattern has no escape clause.
			// count("ab", true) matches "%ab%", false matches "ab" exactly, and an empty key
			// counts all rows.
			String sql = "select count(t.id) from search_local_info t $0".replace("$0", empty?"":"where t.content" + (isContains?" like ?":"=?"));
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
