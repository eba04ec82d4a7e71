/*
 * Stores id-and-name items grouped by a type column in the SQLite table "typeInt" through one
 * shared instance. initializeInstance must run before getInstance, and openDatabase before any
 * other method, since those use the connection it stores. Inserts replace by item_id and type.
 * Lookups are by type, or by type and name.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class TableTypeInt {
	public static final String		TABLE_typeInt_name				= "typeInt";

	public static final String		TABLE_typeInt_id				= "_id";

	public static final String		TABLE_typeInt_type				= "type";

	public static final String		TABLE_typeInt_item_id			= "item_id";

	public static final String		TABLE_typeInt_item_name			= "name";

	/**
	 * Open holds; closeDatabase closes the connection when this returns to 0.
	 */
	private AtomicInteger			mOpenCounter					= new AtomicInteger();
	private SQLiteDatabase			db;
	private static DBHelper			dbHelper;
	private static TableTypeInt	instance;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new TableTypeInt();
			dbHelper = new DBHelper(context, DBHelper.DB_version);
		}
	}

	public static synchronized TableTypeInt getInstance() {
		if (instance == null) {
			throw new IllegalStateException(TableTypeInt.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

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
	 * For id 4 and type "2", rows with item_id 4 and type "2" are deleted, then values are
	 * inserted. The same item_id under another type is kept.
	 */
	public long insert(int id , String type ,ContentValues values) {
		
	 String where="item_id = " + id+ " and type = ?";
		db.delete(TABLE_typeInt_name, where, new String[] { String.valueOf(type) });
		return db.insert(TABLE_typeInt_name, null, values);
	}

	/**
	 * Matches the _id row key, not item_id, so it removes at most one row.
	 */
	public long deleteId(int id) {
		return db.delete(TABLE_typeInt_name, TABLE_typeInt_id + " = " + id,
				null);
	}

	/**
	 * fieldName becomes a column name in the SQL, and selectionValue is bound. The return is the
	 * number of rows removed.
	 */
	public long delete(String fieldName , String selectionValue) {
		String where=fieldName+" = ?";
		return db.delete(TABLE_typeInt_name, where, new String[] { selectionValue });
		
	}
	public Cursor qurey(String selection) {
		return db.query(TABLE_typeInt_name, null, selection, null, null, null, null);
	}

	public Cursor qurey(String selection, String orderBy) {
		return db.query(TABLE_typeInt_name, null, selection, null, null, null, orderBy);
	}

	
	/**
	 * Returns every item of one type; the caller closes the Cursor.
	 */
	public Cursor qureyType(String type) {
		return db.query(TABLE_typeInt_name, null, TABLE_typeInt_type+" = ?", new String[] { String.valueOf(type) }, null, null, null);
	}
	
	/**
	 * Both values are bound; a null name becomes the text "null" through String.valueOf.
	 */
	public Cursor qureyName(String type ,String name) {
		return db.query(TABLE_typeInt_name, null, TABLE_typeInt_type+" = ? and "+TABLE_typeInt_item_name+" = ?", new String[] { String.valueOf(type), String.valueOf(name) }, null, null, null);
	}

}
