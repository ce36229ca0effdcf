/*
 * Process-wide SQLiteOpenHelper for order.db that owns one OrderDao and hands table creation and
 * upgrades to it. getInstance builds the single instance lazily under the class lock from
 * AnalyticsConfig's context, so that context must be set before first use.
 */
package app.order;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.changdulib.util.Logger;

public class OrderDbHelper extends SQLiteOpenHelper {
	public static final String dbName = "order.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which reruns the
	 * create-if-not-exists statement.
	 */
	private static final int dbVersion = 10;
	OrderDao orderDao;

	private OrderDbHelper(Context context) {
		super(context, dbName, null, dbVersion);
		Logger.d("oncreate:" + dbVersion);
		// The DAO gets this helper so its calls open databases through it.
		orderDao = new OrderDao(this);
	}

	public OrderDao getOrderDao() {
		return orderDao;
	}

	private static OrderDbHelper instance;

	public synchronized static OrderDbHelper getInstance() {
		if (instance == null) {
			instance = new OrderDbHelper(AnalyticsConfig.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		orderDao.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		orderDao.upgradeTable(db, oldVersion, newVersion);
	}

}
