/*
 * Stores log entries in the SQLite table "log" through one process-wide instance. That instance is
 * created by initializeInstance and returned by getInstance, which throws until then. openDatabase
 * must precede the insert, delete, query and update methods, which all use the connection it
 * stores. closeDatabase releases one hold and shuts the connection when no holds remain. Writes
 * are keyed on the ID column.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class TableLog {
	public static final String		TABLE_log_name				= "log";
	public static final String		TABLE_log_id				= "_id";
	
	public static final String		TABLE_log_type				= "type";
	public static final String		TABLE_log_page				= "page";
	
	public static final String		TABLE_log_ID				= "ID";
	public static final String		TABLE_log_Uid				= "Uid";
	public static final String		TABLE_log_CateId				= "CateId";
	public static final String		TABLE_log_CateName				= "CateName";
	public static final String		TABLE_log_Ip				= "Ip";
	public static final String		TABLE_log_IsTop							= "IsTop";
	public static final String		TABLE_log_IsOpen							= "IsOpen";
	public static final String		TABLE_log_Weather				= "Weather";
	public static final String		TABLE_log_Hits				= "Hits";
	public static final String		TABLE_log_Flag					= "Flag";
	public static final String		TABLE_log_Feel					= "Feel";
	public static final String		TABLE_log_Title				= "Title";
	public static final String		TABLE_log_AddTime					= "AddTime";
	public static final String		TABLE_log_UpdateTime			= "UpdateTime";
	public static final String		TABLE_log_Content				= "Content";

	/**
	 * Counts outstanding openDatabase calls. The connection is opened on the move from 0 to 1 and
	 * closed on the return to 0.
	 */
	private AtomicInteger			mOpenCounter				= new AtomicInteger();
	private SQLiteDatabase			db;
	private static DBHelper			dbHelper;
	private static TableLog			instance;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new TableLog();
			dbHelper = new DBHelper(context, DBHelper.DB_version);
		}
	}

	public static synchronized TableLog getInstance() {
		if (instance == null) {
			throw new IllegalStateException(TableLog.class.getSimpleName()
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

	/**
	 * Each call must match an earlier openDatabase. If the count reaches 0, the connection closes
	 * even if other code still holds the SQLiteDatabase it was given.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			db.close();

		}
	}

	/**
	 * Deletes rows with ID = Id, then inserts values, so the table keeps one row per ID as long as
	 * values carries the same ID. Returns the row id, or -1 on failure.
	 */
	public long insert(int Id ,ContentValues values) {
		
	 String where="ID = " + Id;
		db.delete(TABLE_log_name, where, null);
		return db.insert(TABLE_log_name, null, values);
	}

	
	/**
	 * The id is bound rather than concatenated and compared with the ID column; the return is the
	 * number of rows removed.
	 */
	public long deleteId(String Id) {
		String where="ID = ?";
		return db.delete(TABLE_log_name, where, new String[] { Id });
		
	}
	

	/**
	 * Passing null columns returns every column, and a null selection returns every row. The
	 * caller owns the Cursor and must close it.
	 */
	public Cursor qurey(String selection) {
		return db.query(TABLE_log_name, null, selection, null, null, null, null);
	}

	public Cursor qurey(String selection, String orderBy) {
		return db.query(TABLE_log_name, null, selection, null, null, null, orderBy);
	}

	
	/**
	 * Only rows whose ID equals Id are changed; the return is the count of rows updated.
	 */
	public int updata(int Id, ContentValues value) {
		return db.update(TABLE_log_name, value, TABLE_log_ID + " = " + Id, null);
	}

}
