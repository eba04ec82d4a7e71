package cn.jallerio.data;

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

/**
 * Singleton over a copy of the bundled infodata database, opened through a shared,
 * reference-counted handle.
 */
public class DBCityManager {

	public static final String DB_NAME = "infodata.db";
	
	/**
	 * Joined into DB_PATH. With a data directory of /data the path is
	 * /data/data/cn.beldeza.com.
	 */
	public static final String PACKAGE_NAME = "cn.beldeza.com";
	// 保存数据库的路径
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/" + PACKAGE_NAME;
	// 表名
	public static final String TABLE_city_name = "city";
	public static final String TABLE_city_id = "_id";
	public static final String TABLE_city_item_position = "item_id";
	public static final String TABLE_city_type = "type";
	public static final String TABLE_city_item_name = "name";
	
	private final int BUFFER_SIZE = 400000;
	
	// 数据库资源引用
	private SQLiteDatabase db;
	private Context mContext;
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private boolean isDel = false;
	// 静态数据库处理单例
	private static DBCityManager instance;
	
	public DBCityManager(Context context) {
		mContext = context;
	}
	public DBCityManager(Context context, boolean isDel) {
		mContext = context;
		this.isDel = isDel;
	}

	/**
	 * Only the first call creates the instance, so a later isDel is ignored.
	 */
	public static synchronized void initializeInstance(Context context, boolean isDel) {
		if (instance == null) {
			instance = new DBCityManager(context, isDel);
		}
	}
	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new DBCityManager(context);
		}
	}

	public static synchronized DBCityManager getInstance() {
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
			db = openDatabase(DB_PATH + "/" + DB_NAME, isDel);
		}
		return db;
	}

	/**
	 * @Title: closeDatabase 
	 * @Description: 关闭数据库
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0 && db != null) {
			db.close();
		}
	}

	/**
	 * @Title: openDatabase 
	 * @Description: 打开特定的数据库
	 * @param dbfile
	 * @param isDel 是否删除
	 * @return 数据库资源引用
	 */
	private SQLiteDatabase openDatabase(String dbfile, boolean isDel) {
		SQLiteDatabase tmpdb = null;
		try {
			File db = new File(dbfile);
			// With isDel the file is replaced from the raw resource on every open that starts from
			// a count of zero, or that follows a failed one.
			if (isDel) {
				db.delete();
			}
			// An existing file is kept as is, even if the bundled resource differs.
			if (!db.exists()) {
				// 通过流读取(写入)数据库
				try (InputStream is = mContext.getResources().openRawResource(
						R.raw.infodata); FileOutputStream fos = new FileOutputStream(dbfile)) {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
			}
			tmpdb = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
			// 复制失败的残缺文件删掉，下次打开重新复制
			new File(dbfile).delete();
		}
		// On an I/O error this is null, and openDatabase() stores it in db.
		return tmpdb;
	}
	
	public Cursor qurey(int type){
		return db.query(TABLE_city_name, null, TABLE_city_type + " = " + type, null, null, null, null);
	}
	
	public Cursor qureyName(String name){
		return db.query(TABLE_city_name, null, TABLE_city_item_name + " = ?", new String[]{String.valueOf(name)}, null, null, null);
	}
	
	public Cursor qureyPositon(int type, int position){
		return db.query(TABLE_city_name, null, TABLE_city_type + " = " + type + " and " + TABLE_city_id + " = " + position, null, null, null, null);
	}
}
