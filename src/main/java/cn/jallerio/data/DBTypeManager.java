/*
 * Gives shared access to a read-mostly SQLite file, `infotype.db`, that ships as a raw resource
 * and maps a type string and item_id to a name. `initializeInstance` must run before
 * `getInstance`, and `openDatabase` must run before any insert, delete or query, since those
 * methods use the `db` field it sets. The first open copies the resource into the app's data
 * directory if the file is absent. A counter pairs each `openDatabase` with a `closeDatabase`, so
 * the file closes only when the last user releases it. The query methods all filter by type, and
 * some also filter by name or item_id.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import cn.beldeza.com.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class DBTypeManager {

	public static final String DB_NAME = "infotype.db";
	
	/**
	 * Used only to build `DB_PATH`. With a data directory of `/data`, the file lands at
	 * `/data/data/cn.beldeza.com/infotype.db`.
	 */
	public static final String PACKAGE_NAME = "cn.beldeza.com";
	// 保存数据库的路径
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/" + PACKAGE_NAME;
	
	//数据库版本
	public static final int version = 3;
	/**
	 * 判断是否更新了
	 */
	public static final String Key_isUpdate = "Key_isUpdate";
	// 表名
	public static final String TABLE_typeInt_name = "typeInt";
	/**
	 * Column names of the typeInt table inside the bundled file. The query methods build their
	 * WHERE clauses from these names.
	 */
	public static final String TABLE_typeInt_id = "_id";
	public static final String TABLE_typeInt_item_id = "item_id";
	public static final String TABLE_typeInt_type = "type";
	public static final String TABLE_typeInt_item_name = "name";
	
	/**
	 * The chunk size in bytes for copying the raw resource. The copy loop writes each chunk in
	 * turn, however large the resource is.
	 */
	private final int BUFFER_SIZE = 400000;
	
	// 数据库资源引用
	private SQLiteDatabase db;
	private Context mContext;
	private AtomicInteger mOpenCounter = new AtomicInteger();
	// 静态数据库处理单例
	private static DBTypeManager instance;
	
	public DBTypeManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call creates the instance, so the context passed by later calls is ignored.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new DBTypeManager(context);
		}
	}

	/**
	 * Throws `IllegalStateException` until `initializeInstance` has run at least once.
	 */
	public static synchronized DBTypeManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(TableTypeInt.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}

		return instance;
	}

	/**
	 * 打开数据库
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// Only the first of nested opens opens the file, or the next one after a failed open. Each
		// call needs a matching closeDatabase.
		if (mOpenCounter.incrementAndGet() == 1 || db == null) {
			// A failed open returns null, which is kept here. The `db == null` test lets the next
			// call retry even though the counter is already above one.
			db = openDatabase(DB_PATH + "/" + DB_NAME);
		}
		return db;
	}

	/**
	 * @Title: closeDatabase 
	 * @Description: 关闭数据库
	 */
	public synchronized void closeDatabase() {
		// The reference is kept after closing, so a later `openDatabase` that brings the count
		// back to one replaces it with a fresh handle.
		if (mOpenCounter.decrementAndGet() == 0 && db != null) {
			db.close();
		}
	}

	/**
	 * @Title: openDatabase 
	 * @Description: 打开特定的数据库
	 * @param dbfile
	 * @return 数据库资源引用
	 */
	private SQLiteDatabase openDatabase(String dbfile) {
		// Stays null when the copy fails with an `IOException`, which the caller then stores as
		// its `db` field.
		SQLiteDatabase db = null;
		try {
			File file = new File(dbfile);
			// An existing file is reused as is, so the resource is copied at most once unless a
			// failed copy deleted the file.
			if (!file.exists()) {
				// 通过流读取(写入)数据库
				try (InputStream is = mContext.getResources().openRawResource(
						R.raw.infotype); FileOutputStream fos = new FileOutputStream(dbfile)) {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
			}
			// The copied file already holds the typeInt table; nothing here creates tables.
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
			// 复制失败的残缺文件删掉，下次打开重新复制
			new File(dbfile).delete();
		}
		return db;
	}
	
	/**
	 * The `ContentValues` keys must be typeInt column names. Following `SQLiteDatabase.insert`,
	 * this returns the new row ID, or -1 on error.
	 */
	public long insert(ContentValues cv){
		return db.insert(TABLE_typeInt_name, null, cv);
	}
	
	/**
	 * Returns the number of rows removed, which is 0 when no row has that type.
	 */
	public long deleteType(String type){
		String where = TABLE_typeInt_type + " = ?";
		return db.delete(TABLE_typeInt_name, where, new String[]{String.valueOf(type)});
	}
	
	public Cursor qureyType(String type){
		return db.query(TABLE_typeInt_name, null, TABLE_typeInt_type + " = ?", new String[]{String.valueOf(type)}, null, null, null);
	}
	
	public Cursor qureyType1(String type){
		// Same as `qureyType`, but leaves out rows whose item_id is -1.
		return db.query(TABLE_typeInt_name, null, TABLE_typeInt_type + " = ? and " + TABLE_typeInt_item_id + " != -1", new String[]{String.valueOf(type)}, null, null, null);
	}
	
	public Cursor qureyName(String type, String name){
		// Both type and name are bound as arguments, so quotes in either need no escaping.
		return db.query(TABLE_typeInt_name, null, TABLE_typeInt_type + " = ? and " + TABLE_typeInt_item_name + " = ?", new String[]{String.valueOf(type), String.valueOf(name)}, null, null, null);
	}
	
	public Cursor qureyId(String type, int id){
		// The type is bound, while the int id is written into the SQL. For example, `qureyId("x",
		// 3)` produces `type = ? and item_id = 3`.
		return db.query(TABLE_typeInt_name, null, TABLE_typeInt_type + " = ? and " + TABLE_typeInt_item_id + " = " + id, new String[]{String.valueOf(type)}, null, null, null);
	}
}
