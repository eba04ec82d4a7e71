/*
 * Stores photo records in SQLite through one instance that initializeInstance creates and
 * getInstance returns. openDatabase must be called before the other methods, which use the
 * connection it stores, and closeDatabase closes it once every hold is released. Rows are looked
 * up by list_id, by uid, or by url. saveImg updates a matching row and falls back to an insert
 * when nothing matched.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class TablePhoto {
	public static final String		TABLE_photo_name				= "photo";

	public static final String		TABLE_photo_id				= "_id";

	public static final String		TABLE_photo_type				= "type";

	public static final String		TABLE_photo_list_id  					= "list_id";

	 
	
	public static final String		TABLE_photo_uid  					= "uid";
	public static final String		TABLE_photo_img  					= "img";
	public static final String		TABLE_photo_thumb  					= "thumb";
	public static final String		TABLE_photo_title  					= "title";	
	public static final String		TABLE_photo_url  					= "url";
	public static final String		TABLE_photo_IsOpen  					= "IsOpen";
	public static final String		TABLE_photo_uploadTime  					= "uploadTime";
	public static final String		TABLE_photo_lastImgUrl  					= "lastImgUrl";
	
	public static final String		TABLE_photo_page  					= "page";

	
	/**
	 * Open holds shared by all callers of this instance; closeDatabase closes the connection when
	 * this returns to 0.
	 */
	private AtomicInteger			mOpenCounter						= new AtomicInteger();
	private SQLiteDatabase			db;
	private static DBHelper			dbHelper;
	private static TablePhoto		instance;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new TablePhoto();
			dbHelper = new DBHelper(context, DBHelper.DB_version);
		}
	}

	public static synchronized TablePhoto getInstance() {
		if (instance == null) {
			throw new IllegalStateException(TablePhoto.class.getSimpleName()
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
	 * Matches on list_id, not on the _id row key; the return is the number of rows removed.
	 */
	public long deleteId(String photoId) {
		return db.delete(TABLE_photo_name, TABLE_photo_list_id + " = ?",
				new String[] { photoId });
	}

	public Cursor qurey(String selection) {
		return db.query(TABLE_photo_name, null, selection, null, null, null, null);
	}

	public Cursor qurey(String selection, String orderBy) {
		return db.query(TABLE_photo_name, null, selection, null, null, null, orderBy);
	}

	/**
	 * Also keyed on list_id, so every row carrying that list id is updated.
	 */
	public int updata(int id, ContentValues value) {
		return db.update(TABLE_photo_name, value, TABLE_photo_list_id + " = " + id, null);
	}

	
	public Cursor qureyUid(String uid) {
		return db.query(TABLE_photo_name, null, TABLE_photo_uid+" = ?", new String[] { String.valueOf(uid) }, null, null, null);
	}
	
	public Cursor qureyUidImg(String uid) {
		// uid is bound and type is fixed to 1 in the SQL text. String.valueOf on a null uid binds
		// the text "null".
		return db.query(TABLE_photo_name, null, TABLE_photo_uid+" = ? and "+TABLE_photo_type+" = "+1, new String[] { String.valueOf(uid) }, null, null, null);
	}
	
	public int updataUid(String uid, ContentValues value) {
		return db.update(TABLE_photo_name, value, TABLE_photo_uid + " = ?", new String[] { String.valueOf(uid) });
	}
	
	// Updates the matching photo row, or inserts it if none was updated
	public int saveImg( String imgUrl,String type , String uid,ContentValues values) {

		// Ends up holding either the updated-row count or, after an insert, the new row id cast to
		// int, so a positive result is not always a count.
		int rows=0;
		// Writes nothing and returns 0 when imgUrl is empty or null, or ends in "/" or "/null"
		// (no image path after the host). type must not be null.
		if (!TextUtils.isEmpty(imgUrl)&&!imgUrl.endsWith("/")&&!imgUrl.endsWith("/null")) {
			
				// values is changed in place: type, and url for type "1", are added and stay in
				// the caller's object. For type "1", the row is found by uid and type 1, not by
				// url.
				if(type.equals("1")){
					values.put(TABLE_photo_type, type);
					values.put(TABLE_photo_url, imgUrl);
					String where="uid = ? and type = 1"  ;
					rows=db.update(TABLE_photo_name, values, where, new String[] { String.valueOf(uid) });
				}else{
					values.put(TABLE_photo_type, type);		 
					// Any other type is matched by url alone. url is not put into values on this
					// branch, so an insert keeps only whatever url the caller supplied.
					String where="url = ?" ;
					rows=db.update(TABLE_photo_name, values, where, new String[] { imgUrl });
				}
			
			 
			// No row was updated, so the same values become a new row. A failed insert gives -1.
			if (rows<1) {
				rows=(int)db.insert(TABLE_photo_name, null, values);
			}
			 
		}
		return rows;
	}

}
