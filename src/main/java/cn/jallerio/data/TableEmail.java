/*
 * Caches email rows in SQLite through a single instance that initializeInstance creates; until
 * then getInstance throws IllegalStateException. Callers bracket their work with openDatabase and
 * closeDatabase, and every write and query here uses the connection that openDatabase stored. A
 * count of open holds decides when that connection is closed. Inserts replace any row that shares
 * the same ID, updates are keyed on ID, and queries take raw selection text.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class TableEmail {
	public static final String		TABLE_email_name				= "email";
	public static final String		TABLE_email_id				= "_id";
	public static final String		TABLE_email_type				= "type";
	
	public static final String		TABLE_email_page				= "page";
	public static final String		TABLE_email_ID				= "ID";
	public static final String		TABLE_email_Uid				= "Uid";
	public static final String		TABLE_email_ToUid				= "ToUid";

	public static final String		TABLE_email_IsTop				= "IsTop";
	public static final String		TABLE_email_ReadFlag				= "ReadFlag";
	public static final String		TABLE_email_Hid				= "Hid";
	public static final String		TABLE_email_ReadTime				= "ReadTime";
	public static final String		TABLE_email_ReplyStatus				= "ReplyStatus";
	
	public static final String		TABLE_email_SendTime				= "SendTime";
	public static final String		TABLE_email_Content				= "Content";

	/**
	 * Open holds not yet released; the shared connection is closed only when this falls back to 0.
	 */
	private AtomicInteger			mOpenCounter						= new AtomicInteger();
	private SQLiteDatabase			db;
	private static DBHelper			dbHelper;
	private static TableEmail	instance;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new TableEmail();
			dbHelper = new DBHelper(context, DBHelper.DB_version);
		}
	}

	public static synchronized TableEmail getInstance() {
		if (instance == null) {
			throw new IllegalStateException(TableEmail.class.getSimpleName()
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
	 * Deletes any rows whose ID equals id before inserting, so repeated saves of one email leave
	 * one row. Returns the new row id, or -1 if the insert fails.
	 */
	public long insert(int id ,ContentValues values) {
		
	 String where="ID = " + id;
		db.delete(TABLE_email_name, where, null);
		return db.insert(TABLE_email_name, null, values);
	}
	/**
	 * Same replace-by-ID as the int overload, but the id is bound as a "?" argument instead of
	 * joined into the SQL. For example, "12" removes rows matching the bound text before the
	 * insert.
	 */
	public long insert(String id ,ContentValues values) {
		
		String where="ID = ?";
		db.delete(TABLE_email_name, where, new String[] { id });
		return db.insert(TABLE_email_name, null, values);
	}
	

	
	public long deleteId(int id) {
		String where="ID = " + id;
		return db.delete(TABLE_email_name, where, null);
		
	}
	
	/**
	 * fieldName is joined into the SQL as a column name, while selectionValue is bound. For
	 * example, ("ToUid", "5") removes rows where ToUid = "5" and returns how many were removed.
	 */
	public long delete(String fieldName , String selectionValue) {
		String where=fieldName+" = ?";
		return db.delete(TABLE_email_name, where, new String[] { selectionValue });
		
	}
	

	public Cursor qurey(String selection) {
		return db.query(TABLE_email_name, null, selection, null, null, null, null);
	}

	public Cursor qurey(String selection, String orderBy) {
		return db.query(TABLE_email_name, null, selection, null, null, null, orderBy);
	}

	/**
	 * Returns how many rows with this ID received the new values; 0 means no row matched and
	 * nothing was inserted.
	 */
	public int updata(int id, ContentValues value) {
		return db.update(TABLE_email_name, value, TABLE_email_ID + " = " + id, null);
	}

}
