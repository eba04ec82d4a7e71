/*
 * Keeps one shared handle to the "UserList" SQLite table and offers upsert, delete, query and
 * update helpers over it. initializeInstance must run before getInstance, and openDatabase must
 * run before any data method, because every data method uses the db field and only openDatabase
 * assigns it. openDatabase and closeDatabase count their callers, so the connection opens on the
 * first open and closes only when the count falls back to zero. Most write methods first try an
 * update keyed by Uid and insert a new row when no row matched.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class TablerUserList {
    /**
     * Table name and column names used to build queries and ContentValues; a constant's name does
     * not always match its column text, for example TABLE_UserList_item_UserImgAuth maps to the
     * column "UserImgRz".
     */
    public static final String TABLE_UserList_name = "UserList";
    public static final String TABLE_UserList_item_id = "_id";
    public static final String TABLE_UserList_item_Uid = "Uid";
    public static final String TABLE_UserList_item_Hits = "Hits";
    public static final String TABLE_UserList_item_UserImg = "UserImg";
    public static final String TABLE_UserList_item_Username = "Username";
    public static final String TABLE_UserList_item_UserImgAuth = "UserImgRz";
    public static final String TABLE_UserList_item_UserVIPAuth = "VipLevel";
    public static final String TABLE_UserList_item_UserPhotoAuth = "MobileRz";
    public static final String TABLE_UserList_item_UserEmailAuth = "EmailRz";
    public static final String TABLE_UserList_item_UserAge = "UserAge";
    public static final String TABLE_UserList_item_UserStar = "UserStar";
    public static final String TABLE_UserList_item_Astro = "Astro";
    public static final String TABLE_UserList_item_Weight = "Weight";
    public static final String TABLE_UserList_item_Height = "Height";
    public static final String TABLE_UserList_item_Income = "Income";
    public static final String TABLE_UserList_item_Education = "Education";
    public static final String TABLE_UserList_item_MarryStatus = "MarryStatus";
    public static final String TABLE_UserList_item_Sex = "Sex";
    public static final String TABLE_UserList_item_Salary = "Salary";
    public static final String TABLE_UserList_item_Money = "Money";
    public static final String TABLE_UserList_item_Zhishu = "Zhishu";
    public static final String TABLE_UserList_item_ServiesId = "ServiesId";
    public static final String TABLE_UserList_item_ServiesCats = "ServiesCats";
    public static final String TABLE_UserList_item_ServiesCatIds = "ServiesIds";
    public static final String TABLE_UserList_item_CityId = "CityId";
    public static final String TABLE_UserList_item_City = "City";
    public static final String TABLE_UserList_item_ZsMoney = "ZsMoney";
    public static final String TABLE_UserList_item_Marry_t = "Marry_t";
    public static final String TABLE_UserList_item_Jobs = "Jobs";
    public static final String TABLE_UserList_item_AppName = "AppName";
    public static final String TABLE_UserList_item_RegTime = "RegTime";
    public static final String TABLE_UserList_item_Province = "Province";
    public static final String TABLE_UserList_item_ProvinceId = "ProvinceId";
    public static final String TABLE_UserList_item_Distance = "Distance";
    public static final String TABLE_UserList_item_Mobile = "Mobile";
    public static final String TABLE_UserList_item_Email = "Email";
    public static final String TABLE_UserList_item_LoginTime = "LoginTime";
    public static final String TABLE_UserList_item_LoginTimes = "LoginTimes";
    public static final String TABLE_UserList_item_Pingjia = "Pingjia";
    public static final String TABLE_UserList_item_CountOrder = "CountOrder";
    public static final String TABLE_UserList_item_CountFollow = "CountFollow";
    public static final String TABLE_UserList_item_CountFollowMe = "CountFollowMe";
    public static final String TABLE_UserList_item_CountServHour = "CountServHour";
    public static final String TABLE_UserList_item_Points = "Points";
    public static final String TABLE_UserList_item_IsZl = "IsZl";
    public static final String TABLE_UserList_item_BankAccount = "BankAccount";
    public static final String TABLE_UserList_item_BankName = "BankName";
    public static final String TABLE_UserList_item_AccountName = "AccountName";
    /**
     * Both statics are set together, once, by initializeInstance; a later call with another
     * context keeps the first helper.
     */
    private static TablerUserList instance;
    private static DBHelper dbHelper;
    /**
     * Connection shared by every caller of this singleton; it stays null until the first
     * openDatabase call.
     */
    private SQLiteDatabase db;
    /**
     * Number of openDatabase calls not yet matched by a closeDatabase call.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Column used as the default ascending sort key in qureyType(String).
     */
    public static final String TABLE_UserList_Page = "page";
    public static final String TABLE_UserList_item_isHits = "isHits";
    public static final String TABLE_UserList_item_isService = "isService";
    public static final String TABLE_UserList_item_type = "type";
    public static final String TABLE_UserList_item_Monolog = "MonoLog";

    /**
     * Synchronized on the class, so two threads cannot both see a null instance and build two
     * helpers.
     */
    public synchronized static void initializeInstance(Context context) {
        if (instance == null) {
            instance = new TablerUserList();
            dbHelper = new DBHelper(context, DBHelper.DB_version);
        }
    }

    public synchronized static TablerUserList getInstance() {

        // Fails fast when initializeInstance has not run, since dbHelper would still be null.
        if (instance == null) {
            throw new IllegalStateException(TableTypeInt.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the step from 0 to 1 opens the database; later callers get the same db. Example:
        // open, open, close leaves the count at 1 and the connection still open.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // The connection closes only when the count reaches exactly 0, so each caller must pair
        // every openDatabase with one closeDatabase.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            db.close();
        }
    }

    // 插入一条数据
    public long insert(int uid, String type, ContentValues values) {
        // Uid is matched against the number written inside double quotes in the SQL text; update
        // returns how many rows changed.
        String whereClause = "Uid = \"" + uid + "\"";
        long yes = db.update(TABLE_UserList_name, values, whereClause, null);
        // With no matching row the values are inserted instead, and the result becomes the new row
        // id, or -1 if SQLiteDatabase.insert fails, so callers get either a row count or a row id.
        if (yes < 1) {
            yes = db.insert(TABLE_UserList_name, null, values);
        }
        return yes;
    }

    // 插入一条数据
    public long insert(int uid, ContentValues values) {
        // Same update-then-insert flow as the method above; the result is a row count or a new row
        // id.
        String whereClause = "Uid = \"" + uid + "\"";
        long yes = db.update(TABLE_UserList_name, values, whereClause, null);
        if (yes < 1) {
            yes = db.insert(TABLE_UserList_name, null, values);
        }
        return yes;
    }
    // 插入一条数据
    public long insertUid(String uid, ContentValues values) {
        // The uid is bound as an argument, so any string can be passed without quoting.
        String whereClause = "Uid = ?";
        long yes = db.update(TABLE_UserList_name, values, whereClause, new String[] { uid });
        if(yes < 1){
            yes = db.insert(TABLE_UserList_name, null, values);
        }
        return yes;
    }

    // 删除一条数据
    public long deleteUid(String uid) {
        String whereClause = "Uid = ?";
        // Returns the number of rows deleted, 0 when no row has this Uid.
        return db.delete(TABLE_UserList_name, whereClause, new String[] { uid });
    }

    // 删除一条类型数据
    public long deleteType(String type) {
        // Removes every row whose type column equals the argument.
        String whereClause = "type = ?";
        return db.delete(TABLE_UserList_name, whereClause, new String[] { type });
    }

    // 更改为未查看
    public void setAllNotHits() {
        ContentValues values = new ContentValues();
        // With a null where clause, every row in the table gets isHits set to 1.
        values.put(TABLE_UserList_item_isHits, 1);
        db.update(TABLE_UserList_name, values, null, null);
    }

    public Cursor qureyAll() {
        // Returns all columns of all rows in storage order; the caller owns the cursor and must
        // close it.
        Cursor cursor = db.query(TABLE_UserList_name, null, null, null, null,
                null, null);
        return cursor;
    }

    public Cursor qureyType(String type) {
        String whereClause = "type = ?";
        Cursor cursor = db.query(TABLE_UserList_name, null, whereClause, new String[] { type },
                null, null, TABLE_UserList_Page + " asc ");
        return cursor;
    }

    public Cursor qureyType(String type, String order) {
        String whereClause = "type = ?";
        // The order string goes in unchanged as the ORDER BY clause; null leaves the order
        // unspecified.
        Cursor cursor = db.query(TABLE_UserList_name, null, whereClause, new String[] { type },
                null, null, order);
        return cursor;
    }

    /**
     * The where clause is used verbatim with no bound arguments; null returns every row.
     */
    public Cursor qurey(String whereClause) {
        Cursor cursor = db.query(TABLE_UserList_name, null, whereClause, null,
                null, null, null);
        return cursor;
    }

    public Cursor qurey(String whereClause, String orderby) {
        Cursor cursor = db.query(TABLE_UserList_name, null, whereClause, null,
                null, null, orderby);
        return cursor;
    }

    public Cursor qureyUid(String uid) {
        String whereClause = "Uid = ?";

        Cursor cursor = db.query(TABLE_UserList_name, null, whereClause, new String[] { uid },
                null, null, null);
        return cursor;
    }

    public int updata(String uid, ContentValues value) {
        // The uid is joined into the SQL without quotes, so it must read as a valid value there,
        // for example "42" gives "Uid = 42". On no match the new row id from insert is cast to int
        // and returned.
        int yes = db.update(TABLE_UserList_name, value, "Uid = " + uid, null);
        if (yes < 1) {
            yes = (int) db.insert(TABLE_UserList_name, null, value);
        }
        return yes;
    }

    public int updata(String uid, String type, ContentValues value) {
        // Matches on both Uid and type; only type is bound, while uid is joined into the text as
        // in the method above.
        int yes = db.update(TABLE_UserList_name, value, "Uid = " + uid
                + " and "+TABLE_UserList_item_type+" = ?", new String[] { type });
        if(yes < 1){
            yes = (int) db.insert(TABLE_UserList_name, null, value);
        }
        return yes;
    }

    public int updataUid(String uid, ContentValues value) {
        // Update only: returns 0 when no row has this Uid and never inserts.
        int yes = db.update(TABLE_UserList_name, value, "Uid = ?",
                new String[] { uid });
        return yes;
    }

    public int updataSelect(String whereClause, ContentValues value) {
        // Updates with the caller's raw where clause; null updates every row.
        int yes = db.update(TABLE_UserList_name, value, whereClause, null);
        return yes;
    }
}
