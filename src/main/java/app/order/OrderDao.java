/*
 * Reads and writes OrderInfo rows in the t_order_v2 SQLite table through a shared
 * SQLiteOpenHelper. Columns are addressed by position: each COL_* index picks the column name out
 * of columns for ContentValues and selections, and picks the cursor slot in cursorToOrder, which
 * works because every query passes columns as its projection. Lookups run a query, pass the cursor
 * to cursorToList, then take the first element. insert always writes state 1, while
 * findPendingOrders selects rows whose state is 2. createTable and upgradeTable take the database
 * handed to the helper's onCreate and onUpgrade.
 */
package app.order;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.changdulib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {

	private SQLiteOpenHelper dbHelper;
	public OrderDao(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	
	
	public static final String tableName = "t_order_v2";
	/**
	 * Because of "if not exists", running this again on upgrade keeps the existing table and its
	 * rows.
	 */
	private static final String createTableSql = "create table if not exists " +  tableName + " (_id integer primary key autoincrement, shoitemid text, purchaseinfo text,  signature text,  couponId text,state integer,jump_url text,cd_orderid text)";
	/**
	 * These indexes must match the order of names in columns, since that array is the projection
	 * of every query and the source of every column name written.
	 */
	private static final int COL_ID = 0;
	private static final int COL_SHOP_ITEM_ID = 1;
	private static final int COL_PURCHASE_INFO = 2;
	private static final int COL_SIGNATURE = 3;
	private static final int COL_COUPON_ID = 4;
	private static final int COL_STATE = 5;
	private static final int COL_JUMP_URL = 6;
	private static final int COL_ORDER_ID = 7;
	
	private static final String[] columns = new String[]{
		"_id",
		"shoitemid",
		"purchaseinfo",
		"signature",
		"couponId",
		"state",
		"jump_url",
		"cd_orderid",
	};


	
	/**
	 * Reads whichever row the cursor is positioned on, so the caller must move it first; a null or
	 * closed cursor gives null.
	 */
	private OrderInfo cursorToOrder(Cursor cursor) {
		if (cursor == null || cursor.isClosed()) {
			return null;
		}
		OrderInfo order = new OrderInfo();
		order.id = cursor.getInt(COL_ID);
		order.shopItemId = cursor.getString(COL_SHOP_ITEM_ID);
		order.jumpUrl = cursor.getString(COL_JUMP_URL);
		order.orderId = cursor.getString(COL_ORDER_ID);
		order.purchaseInfo = cursor.getString(COL_PURCHASE_INFO);
		order.signature = cursor.getString(COL_SIGNATURE);
		order.couponId = cursor.getString(COL_COUPON_ID);
		order.state = cursor.getInt(COL_STATE);
		return order;
	}
	
	/**
	 * Gives null rather than an empty list when there are no rows, so callers must null-check; the
	 * cursor is left open for the caller to close.
	 */
	private List<OrderInfo> cursorToList(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		int count = cursor.getCount();
		if (count <= 0) {
			return null;
		}
		List<OrderInfo> list = new ArrayList<OrderInfo>(count);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(cursorToOrder(cursor));
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * Writes every field except id, which the table assigns by autoincrement.
	 */
	public long insert(OrderInfo order) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(columns[COL_SHOP_ITEM_ID], order.shopItemId);
		values.put(columns[COL_ORDER_ID], order.orderId);
		values.put(columns[COL_JUMP_URL], order.jumpUrl);
		values.put(columns[COL_PURCHASE_INFO], order.purchaseInfo);
		values.put(columns[COL_SIGNATURE], order.signature);
		values.put(columns[COL_COUPON_ID], order.couponId);
		// A new row always starts at state 1, whatever order.state holds.
		values.put(columns[COL_STATE], 1);
		long id = -1;
		try {
			// Any exception is caught and dropped, leaving id at -1, the same value db.insert
			// reports on failure, so callers only need to check for -1.
			id = db.insert(tableName, null, values);
		} catch (Throwable e) {
		}
		return id;
	}
	
	public List<OrderInfo> queryAll(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No selection, so every row is read; a null result means the table is empty.
		Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
		List<OrderInfo> factionList = cursorToList(cursor);
		cursor.close();
		return factionList;
	}

	
	/**
	 * If several rows share this purchase info, only the first one the query returns is used; null
	 * when none match or the query throws.
	 */
	public OrderInfo findByPurchaseInfo(String putchaseInfo) {
		OrderInfo order = null;
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cursor = db.query(tableName, columns, columns[COL_PURCHASE_INFO] + "=? ",
					new String[] { putchaseInfo }, null, null, null);
			List<OrderInfo> list = cursorToList(cursor);
			if (list != null && list.size() != 0) {
				order = list.get(0);
			}
		} catch (Exception e) {e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return order;
	}

	/**
	 * Same lookup as findByPurchaseInfo, but matched on the cd_orderid column.
	 */
	public OrderInfo findByOrderId(String orderId) {
		OrderInfo order = null;
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cursor = db.query(tableName, columns, columns[COL_ORDER_ID] + "=? ",
					new String[] { orderId }, null, null, null);
			List<OrderInfo> list = cursorToList(cursor);
			if (list != null && list.size() != 0) {
				order = list.get(0);
			}
		} catch (Exception e) {e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return order;
	}

	/**
	 * Returns rows in state 2, or null when none match or the query throws; failures are logged
	 * through Logger.
	 */
	public List<OrderInfo> findPendingOrders(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<OrderInfo> orderList = null;
		try {
			cursor = db.query(tableName, columns, columns[COL_STATE] + " = ? ",
					new String[] {String.valueOf(2)}, null, null, null);
			orderList = cursorToList(cursor);	
		} catch (Exception e) {
			Logger.d(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return orderList;
	}

	/**
	 * Returns how many rows were removed, 0 when none match.
	 */
	public int deleteByOrderId(String orderId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int cnt = db.delete(tableName, columns[COL_ORDER_ID] + "=?",
				new String[] { orderId });
		return cnt;
	}

	public int deleteByPurchaseInfo(String purchaseInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int cnt = db.delete(tableName, columns[COL_PURCHASE_INFO] + "=?",
				new String[] { purchaseInfo });
		return cnt;
	}
	
	/**
	 * Called from the helper's onCreate; errors are logged, not rethrown.
	 */
	public void createTable(SQLiteDatabase db) {
		try {
			db.execSQL(createTableSql);
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	/**
	 * Both version numbers are ignored: the create statement is simply run again, so an existing
	 * table keeps its rows and schema.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL(createTableSql);
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	/**
	 * Matches on order.id, so the OrderInfo must carry a row id, such as one from a query; unlike
	 * insert it writes order.state as given. Returns the changed row count, or -1 if the update
	 * throws.
	 */
	public long update(OrderInfo order) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(columns[COL_SHOP_ITEM_ID], order.shopItemId);
		values.put(columns[COL_ORDER_ID], order.orderId);
		values.put(columns[COL_JUMP_URL], order.jumpUrl);
		values.put(columns[COL_PURCHASE_INFO], order.purchaseInfo);
		values.put(columns[COL_SIGNATURE], order.signature);
		values.put(columns[COL_COUPON_ID], order.couponId);
		values.put(columns[COL_STATE], order.state);
		long count = -1;
		try {
			count = db.update(tableName, values, columns[COL_ID] + "=?", new String[]{String.valueOf(order.id)});	
		} catch (Throwable e) {
		}
		return count;
	}

	/**
	 * 更新订单状态
	 */
	public int updateStateByOrderId(String orderId, int state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(columns[COL_STATE], state);
		// Every row with this order id gets the new state; the count tells how many changed.
		int count = db.update(tableName, values, columns[COL_ORDER_ID] + "=?", new String[]{orderId});
		return count;
	}
	
	/**
	 * 更新订单状态
	 */
	public int updateStateByPurchaseInfo(String purchaseInfo, int state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(columns[COL_STATE], state);
		int count = db.update(tableName, values, columns[COL_PURCHASE_INFO] + "=?", new String[]{purchaseInfo});
		return count;
	}

}
