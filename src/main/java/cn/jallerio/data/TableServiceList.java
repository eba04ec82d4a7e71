/*
 * Holds service list rows in the SQLite table "serviceList" through one shared instance.
 * initializeInstance must run once before getInstance, and openDatabase must run before the
 * insert, delete, query and update methods, since they use the connection it stores. Open and
 * close calls are counted so the connection is shared, and it is closed when the count reaches 0.
 * Rows are identified by the ID column.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class TableServiceList {
	public static final String		TABLE_serviceList_name				= "serviceList";
	public static final String		TABLE_serviceList_id				= "_id";

	public static final String		TABLE_serviceList_ID				= "ID";
	public static final String		TABLE_serviceList_Uid				= "Uid";
	public static final String		TABLE_serviceList_ServiesCats				= "ServiesCats";
	public static final String		TABLE_serviceList_ServiesIds				= "ServiesIds";
	public static final String		TABLE_serviceList_OnlyDay				= "OnlyDay";
	public static final String		TABLE_serviceList_DateType				= "DateType";
	public static final String		TABLE_serviceList_DateTypeCN						= "DateTypeCN";
	public static final String		TABLE_serviceList_ErveryWeek					= "ErveryWeek";
	public static final String		TABLE_serviceList_WeekFrom					= "WeekFrom";
	public static final String		TABLE_serviceList_WeekTo				= "WeekTo";
	public static final String		TABLE_serviceList_TimeFrom				= "TimeFrom";
	public static final String		TABLE_serviceList_TimeTo					= "TimeTo";
	public static final String		TABLE_serviceList_LatestHour				= "LatestHour";
	public static final String		TABLE_serviceList_Memo				= "Memo";
	public static final String		TABLE_serviceList_EnableDelete				= "EnableDelete";
	public static final String		TABLE_serviceList_LatestHourOnline					= "LatestHourOnline";
	public static final String		TABLE_serviceList_PriceOnline					= "PriceOnline";
	public static final String		TABLE_serviceList_IsOnline					= "IsOnline";
	public static final String		TABLE_serviceList_IsZl			= "IsZl";

	public static final String		TABLE_serviceList_IsZuta				= "IsZuta";
	public static final String		TABLE_serviceList_NextDay				= "NextDay";
	public static final String		TABLE_serviceList_Price				= "Price";
	public static final String		TABLE_serviceList_LendFor				= "LendFor";
	public static final String		TABLE_serviceList_LendForCN				= "LendForCN";
	
	
	/**
	 * Holds taken through openDatabase and not yet released; it starts at 0.
	 */
	private AtomicInteger			mOpenCounter						= new AtomicInteger();
	private SQLiteDatabase			db;
	/**
	 * Static and created only on the first initializeInstance; later calls with another Context
	 * keep the first helper.
	 */
	private static DBHelper			dbHelper;
	private static TableServiceList	instance;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new TableServiceList();
			dbHelper = new DBHelper(context, DBHelper.DB_version);
		}
	}
	
	

	public static synchronized TableServiceList getInstance() {
		if (instance == null) {
			throw new IllegalStateException(TableServiceList.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	/**
	 * Only the call that raises the count to 1 asks the helper for a writable database. Later
	 * callers get the same object until the count drops back to 0.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			db.close();

		}
	}

	/**
	 * Removes existing rows with this ID before inserting, so re-saving a service replaces it. For
	 * id 3, the delete runs "ID = 3" and then values are inserted; the return is the row id or -1.
	 */
	public long insert(int id , ContentValues values) {
		
	 String where="ID = " + id;
		db.delete(TABLE_serviceList_name, where, null);
		return db.insert(TABLE_serviceList_name, null, values);
	}
	

	
	/**
	 * Returns the number of rows with this ID that were deleted; 0 if none existed.
	 */
	public long deleteId(int id) {
		String where="ID = " + id;
		return db.delete(TABLE_serviceList_name, where, null);
		
	}

	public Cursor qurey(String selection) {
		return db.query(TABLE_serviceList_name, null, selection, null, null, null, null);
	}

	/**
	 * orderBy is passed as raw ORDER BY text, such as "ID DESC"; null keeps SQLite's default
	 * order.
	 */
	public Cursor qurey(String selection, String orderBy) {
		return db.query(TABLE_serviceList_name, null, selection, null, null, null, orderBy);
	}

	/**
	 * Changes only the columns present in value for rows with this ID and returns the count
	 * changed.
	 */
	public int updata(int id, ContentValues value) {
		return db.update(TABLE_serviceList_name, value, TABLE_serviceList_ID + " = " + id, null);
	}

}
