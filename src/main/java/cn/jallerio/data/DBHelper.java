/*
 * Builds and maintains the local SQLite schema in `info.db` through `SQLiteOpenHelper`. `onCreate`
 * runs eight CREATE TABLE statements for photos, users, typeInt, service orders, services, email,
 * attention and log. `onUpgrade` drops all eight tables and recreates them, so moving to a higher
 * version empties every table. The version passed to the constructor decides whether the upgrade
 * path runs; the parsers and table classes in this package write rows whose columns match these
 * definitions.
 */
package cn.jallerio.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Suppresses the lint's API-level check, which would otherwise flag the five-argument
 * `SQLiteOpenHelper` constructor that takes a `DatabaseErrorHandler` (added in API level 11).
 */
@SuppressLint("NewApi")
public class DBHelper extends SQLiteOpenHelper {
	
	//数据库名字
	public static final String DB_name = "info.db";
	//版本
	public static final int DB_version = 29;
	//数据库创建预发
	//图片
	private static final String TABLE_photo = "create table photo ("
			+ "_id integer PRIMARY KEY autoincrement , "
			+ "list_id integer , "
			+ "IsOpen integer , "
			+ "uid text , "
			+ "page integer , "
			+ "type text , "
			+ "url text , " 
			+ "thumb text , "//小图
			+ "uploadTime text , "
			+ "img BLOB , "
			+ "lastImgUrl text , "
			+ "title text "
			+ ");";
	//用户数据
	private static final String TABLE_userList = "create table UserList ("
			+ "_id integer PRIMARY KEY  autoincrement , "
			+ "Uid text  , "
			+ "type text , "
			+ "page integer  , "
			+ "UserAge integer , "//年龄
			+ "Distance text , "//距离
			+ "AppName text , "
			+ "isService integer , " //是否可服务
			+ "City text , " //城市
			+ "CityId text , " 
			+ "Education integer , " //教育程度
			+ "Height text , " //身高
			+ "Hits integer , " //浏览次数
			+ "isHits integer , " 
			+ "Income text , "
			+ "Jobs integer , " //工作
			+ "LoginTime text , "//最近登录时间
			+ "LoginTimes text , "
			+ "Marry_t text , "
			+ "MarryStatus text , "
			+ "Mobile text , " //手机号
			+ "Email text , "
			+ "MonoLog text , " //个性签名
			+ "Money integer , " //余额
			+ "Points text , " 
			+ "ZsMoney integer , " //砖石
			+ "Province text , " //省
			+ "ProvinceId text , "
			+ "RegTime text , " //注册时间
			+ "Salary integer , " //收入
			+ "Sex text , " //性别
			+ "UserImg text , "//头像
			+ "Username text , " //昵称
			+ "Weight text , " 
			+ "CountServHour text , "
			+ "CountOrder text , " //服务数
			+ "CountFollow text , "//关注
			+ "CountFollowMe text , "//粉丝
			+ "UserStar text , " //总评分
			+ "VipLevel integer , " //会员状况
			+ "UserImgRz integer , " //头像认证
			+ "EmailRz integer , "
			+ "MobileRz integer , "
			+ "Zhishu text , " //指数
			+ "ServiesIds text , " //交友类型
			+ "ServiesCats text , " //交友类型CN
			+ "Astro text , " 
			+ "ServiesId integer , "
			+ "IsZl integer , "
			+ "BankAccount text , "
			+ "BankName text , "
			+ "AccountName text , "
			+ "Pingjia integer "
			+ ");";
	//typeInt
	private static final String TABLE_typeInt = "create table typeInt ("
			+ "_id integer PRIMARY KEY autoincrement , "
			+ "item_id integer , " 
			+ "type text , "
			+ "name text "
			+ ");";
	//订单
	private static final String TABLE_serviceSellList = "create table serviceSellList ("
			+ "_id integer PRIMARY KEY autoincrement , "
			+ "ID integer , " 
			+ "page integer , " 
			+ "ServiesId integer , " 
			+ "ServiesCats text , "
			+ "type text , "
			+ "Uid text , "
			+ "ToUid text , " 
			+ "Mobile text , " 
			+ "ToMobile text , " 
			+ "Email text , " 
			+ "ToEmail text , "
			+ "ServHour integer , " 
			+ "Status integer , "
			+ "FromDeleted integer , "
			+ "ToDeleted integer , "
			+ "IsClick integer , " 
			+ "Star integer , " 
			+ "SendTime text , "
			+ "Price text , " 
			+ "OrderAmount text , "
			+ "ToUsername text , "
			+ "ToSex text , "
			+ "ToProvince text , "
			+ "ToCity text , "
			+ "ToUserImg text , "
			+ "Code text , "
			+ "PingjiaContent text "
			+ ");"; 
	//服务
	private static final String TABLE_serviceList = "create table serviceList ("
			+ "_id integer PRIMARY KEY autoincrement , "
			+ "ID integer , "
			+ "ServiesCats text , " 
			+ "Uid text , "
			+ "IsZl integer , "
			+ "EnableDelete integer , "
			+ "IsZuta integer , "
			+ "ServiesIds text , "
			+ "LendFor integer , "
			+ "Memo text , "
			+ "IsOnline integer , "
			+ "Price integer , "
			+ "LatestHour integer , "
			+ "PriceOnline integer , "
			+ "LatestHourOnline integer , "
			+ "TimeFrom integer , "
			+ "TimeTo integer , "
			+ "NextDay integer , "
			+ "DateType integer , "
			+ "OnlyDay String , "
			+ "WeekFrom integer , "
			+ "WeekTo integer , "
			+ "ErveryWeek integer , " 
			+ "LendForCN text , " 
			+ "DateTypeCN text "
			+ ");"; 
	//信件
	private static final String TABLE_Email = "create table email ("
			+ "_id integer PRIMARY KEY autoincrement , "
			+ "ID integer , " 
			+ "page integer , "
			+ "Hid integer , "
			+ "IsTop integer , "
			+ "ReadFlag integer , "
			+ "ReplyStatus integer , "
			+ "type text , "
			+ "ToUid text , "
			+ "Uid text , "
			+ "ReadTime text , "
			+ "SendTime text , "
			+ "Content text "
			+ ");"; 
	//关注
	private static final String TABLE_attention = "create table attention ("
			+ "_id integer PRIMARY KEY autoincrement , "
			+ "ID integer , "
			+ "page integer , "
			+ "type text , "
			+ "Uid text , "
			+ "FollowUid text , "
			+ "AddTime text "
			+ ");"; 
	//日志
	private static final String TABLE_log = "create table log ("
			+ "_id integer PRIMARY KEY autoincrement , "
			+ "type text , "
			+ "page integer , "
			+ "ID integer , "
			+ "Uid text , "
			+ "Title text , "
			+ "CateId integer , "
			+ "CateName text , "
			+ "Content text , "
			+ "Weather integer , "
			+ "Feel text , "
			+ "Flag integer , " 
			+ "Ip text , " 
			+ "IsOpen integer , " 
			+ "IsTop integer , " 
			+ "AddTime text , " 
			+ "UpdateTime text , " 
			+ "Hits integer "
			+ ");";

	/**
	 * 构造器
	 * @param context
	 * @param version 数据库版本
	 */
	public DBHelper(Context context, int version) {
		// SQLiteOpenHelper compares version with the one stored in info.db. A higher one calls
		// onUpgrade, and a lower one makes the default onDowngrade throw.
		super(context, DB_name, null, version);
	}

	/**
	 * Passes the file name, cursor factory, version and error handler straight to
	 * `SQLiteOpenHelper`, so this form can open a database other than `info.db`.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	/**
	 * Called by `SQLiteOpenHelper` only when the database file has no tables yet. Every table gets
	 * an autoincrement `_id`, and server IDs go in separate columns, such as `ID` or `list_id`.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The statements are independent, so their order does not matter, but any new table must
		// be added here and in `onUpgrade`.
		db.execSQL(TABLE_photo);
		db.execSQL(TABLE_userList);
		db.execSQL(TABLE_typeInt);
		db.execSQL(TABLE_serviceSellList);
		db.execSQL(TABLE_serviceList);
		db.execSQL(TABLE_Email);
		// Its columns are exactly those that `AttentionParser` fills: ID, page, type, Uid,
		// FollowUid and AddTime.
		db.execSQL(TABLE_attention);
		db.execSQL(TABLE_log);
	}

	/**
	 * Runs for any rise in version, whatever the gap, such as 28 to 29 or 1 to 29. The schema is
	 * rebuilt rather than migrated, so no old rows survive.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DBHelper", "onUpgrade:" + oldVersion + "--->" + newVersion);
		// `if exists` keeps the drops from failing when a table was never created in the older
		// schema.
		db.execSQL("drop table if exists photo");
		db.execSQL("drop table if exists UserList");
		db.execSQL("drop table if exists typeInt");
		db.execSQL("drop table if exists serviceSellList");
		db.execSQL("drop table if exists serviceList");
		db.execSQL("drop table if exists email");
		db.execSQL("drop table if exists attention");
		db.execSQL("drop table if exists log");
		
		// Recreates the same eight tables as `onCreate`, so a fresh install and an upgraded
		// install end with identical schemas.
		db.execSQL(TABLE_photo);
		db.execSQL(TABLE_userList);
		db.execSQL(TABLE_typeInt);
		db.execSQL(TABLE_serviceSellList);
		db.execSQL(TABLE_serviceList);
		db.execSQL(TABLE_Email);
		db.execSQL(TABLE_attention);
		db.execSQL(TABLE_log);
	}
}
