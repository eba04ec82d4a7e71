/*
 * Caches service order rows in the SQLite table "serviceSellList" through one shared instance.
 * Rows carry a type column, so the same ID can appear once per type. initializeInstance must run
 * before getInstance, and openDatabase before any read or write, because those use the connection
 * it stores. closeDatabase closes that connection when the last hold is released. Inserts replace
 * by ID and type, whole types can be cleared, and updates are keyed on ID alone.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class TableServiceTypeList {
	public static final String		TABLE_serviceSellList_name				= "serviceSellList";
	public static final String		TABLE_serviceSellList_id				= "_id";
	
	public static final String		TABLE_serviceSellList_type				= "type";
	public static final String		TABLE_serviceSellList_page				= "page";
	
	public static final String		TABLE_serviceSellList_ID				= "ID";
	public static final String		TABLE_serviceSellList_Uid				= "Uid";
	public static final String		TABLE_serviceSellList_Code				= "Code";
	public static final String		TABLE_serviceSellList_ServiesId				= "ServiesId";
	public static final String		TABLE_serviceSellList_ToUid				= "ToUid";
	public static final String		TABLE_serviceSellList_SendTime			= "SendTime";
	public static final String		TABLE_serviceSellList_Star				= "Star";
	public static final String		TABLE_serviceSellList_Price				= "Price";
	public static final String		TABLE_serviceSellList_Status			= "Status";
	public static final String		TABLE_serviceSellList_PingjiaContent				= "PingjiaContent";
	public static final String		TABLE_serviceSellList_OrderAmount		= "OrderAmount";
	public static final String		TABLE_serviceSellList_FromDeleted					= "FromDeleted";
	public static final String		TABLE_serviceSellList_ToDeleted					= "ToDeleted";
	public static final String		TABLE_serviceSellList_ServiesCats			= "ServiesCats";



	public static final String		TABLE_serviceSellList_ToUsername				= "ToUsername";
	public static final String		TABLE_serviceSellList_ToSex				= "ToSex";
	public static final String		TABLE_serviceSellList_ToMobile				= "ToMobile";
	
	public static final String		TABLE_serviceSellList_Mobile				= "Mobile";
	public static final String		TABLE_serviceSellList_Email				= "Email";
	public static final String		TABLE_serviceSellList_ToUserImg				= "ToUserImg";
	public static final String		TABLE_serviceSellList_ToEmail				= "ToEmail";
	public static final String		TABLE_serviceSellList_ServHour				= "ServHour";
	public static final String		TABLE_serviceSellList_IsClick					= "IsClick";
	public static final String		TABLE_serviceSellList_ToProvince			= "ToProvince";
	public static final String		TABLE_serviceSellList_ToCity			= "ToCity";
	

	/**
	 * Open holds; the connection is opened on the first hold and closed when the count returns to
	 * 0.
	 */
	private AtomicInteger			mOpenCounter						= new AtomicInteger();
	private SQLiteDatabase			db;
	private static DBHelper			dbHelper;
	private static TableServiceTypeList	instance;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new TableServiceTypeList();
			dbHelper = new DBHelper(context, DBHelper.DB_version);
		}
	}
	
	

	public static synchronized TableServiceTypeList getInstance() {
		if (instance == null) {
			throw new IllegalStateException(TableServiceTypeList.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	/**
	 * Repeated calls return the same connection and only add a hold, so each call needs a matching
	 * closeDatabase.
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
	 * Replaces only the row of the same ID within the same type. For id 9 and type "1", the delete
	 * runs "ID = 9 and type = ?" with "1" bound, so a row with ID 9 under type "2" survives.
	 * Returns the new row id or -1.
	 */
	public long insert(int id , String type,ContentValues values) {
		
	 String where="ID = " + id+ " and type = ?";
		db.delete(TABLE_serviceSellList_name, where, new String[] { String.valueOf(type) });
		return db.insert(TABLE_serviceSellList_name, null, values);
	}
	
	

	
	/**
	 * Ignores type and removes the ID from every type.
	 */
	public long deleteId(int id) {
		String where="ID = " + id;
		return db.delete(TABLE_serviceSellList_name, where, null);
		
	}
	
	/**
	 * Clears every row of one type, for example before a fresh list of that type is stored. A null
	 * type binds the text "null" through String.valueOf.
	 */
	public long deleteType(String type) {
		String where="type = ?";
return db.delete(TABLE_serviceSellList_name, where, new String[] { String.valueOf(type) });	
	}

	public Cursor qurey(String selection) {
		return db.query(TABLE_serviceSellList_name, null, selection, null, null, null, null);
	}

	/**
	 * Both arguments are raw SQL fragments; null selection returns all rows, and the caller must
	 * close the Cursor.
	 */
	public Cursor qurey(String selection, String orderBy) {
		return db.query(TABLE_serviceSellList_name, null, selection, null, null, null, orderBy);
	}

	/**
	 * Matches on ID alone, so rows with this ID under every type receive value.
	 */
	public int updata(int id, ContentValues value) {
		return db.update(TABLE_serviceSellList_name, value, TABLE_serviceSellList_ID + " = " + id, null);
	}

}
