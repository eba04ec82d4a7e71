/*
 * Keeps local copies of "attention" rows in SQLite through one shared instance. initializeInstance
 * must run before getInstance, and openDatabase must run before insert, deleteId or qurey, because
 * those methods use the db field that openDatabase fills. Opens and closes are counted so several
 * callers can share one connection, and it is closed only when the last holder releases it.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class TableAttention {
	public static final String		TABLE_attention_name				= "attention";

	public static final String		TABLE_attention_id				= "_id";

	public static final String		TABLE_attention_type				= "type";
	
	public static final String		TABLE_attention_page				= "page";
	
	public static final String		TABLE_attention_ID				= "ID";

	public static final String		TABLE_attention_Uid				= "Uid";

	 
	public static final String		TABLE_attention_FollowUid				= "FollowUid";
	
	public static final String		TABLE_attention_AddTime				= "AddTime";

	/**
	 * Number of openDatabase calls not yet matched by closeDatabase. For example, two opens and
	 * one close leave 1, and the connection stays open.
	 */
	private AtomicInteger			mOpenCounter						= new AtomicInteger();
	private SQLiteDatabase			db;
	private static DBHelper			dbHelper;
	private static TableAttention	instance;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new TableAttention();
			dbHelper = new DBHelper(context, DBHelper.DB_version);
		}
	}

	public static synchronized TableAttention getInstance() {
		if (instance == null) {
			throw new IllegalStateException(TableAttention.class.getSimpleName()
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
	 * Acts as a replace: rows with the same ID and type are deleted first. For id 7 and type "2",
	 * the delete runs "ID = 7 and type = ?" with "2" bound, then values are inserted and the new
	 * row id is returned.
	 */
	public long insert(int id , String type ,ContentValues values) {
		
	 String where="ID = " + id+ " and type = ?";
		db.delete(TABLE_attention_name, where, new String[] { String.valueOf(type) });
		return db.insert(TABLE_attention_name, null, values);
	}
	 

	
	public long deleteId(int id) {
		String where="ID = " + id;
		return db.delete(TABLE_attention_name, where, null);
		
	}

	public Cursor qurey(String selection) {
		return db.query(TABLE_attention_name, null, selection, null, null, null, null);
	}

	public Cursor qurey(String selection, String orderBy) {
		return db.query(TABLE_attention_name, null, selection, null, null, null, orderBy);
	}
}
