/*
 * Tests the local data layer against a stub server. setUp initialises and opens the singleton
 * tables before each test, request sends parameters through the app's RequestRunnable and drains
 * the main looper to collect the reply, and row builds ContentValues with every value stored as a
 * string. The tests cover the schema upgrade, the replace-by-key rule of each table's insert, and
 * the parsers that turn server replies into rows. They also cover seeding of the type table,
 * copying of the bundled city and type databases, and the network check that decides whether a
 * request goes out.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.beldeza.AppTest;
import cn.beldeza.net.RequestRunnable;

import com.melvirex.data.NetWorkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The local tables, the parsers on the server's replies, the bundled databases and the network check. */
public class DataLayerTest extends AppTest {

	/**
	 * Application context shared by setUp, request and the table initialisers.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Every table is initialised with the context before its getInstance call, an order the
		// tests below keep when they add further tables.
		TablerUserList.initializeInstance(ctx);
		TablePhoto.initializeInstance(ctx);
		TableEmail.initializeInstance(ctx);
		TableAttention.initializeInstance(ctx);
		TableTypeInt.initializeInstance(ctx);
		TablerUserList.getInstance().openDatabase();
		TablePhoto.getInstance().openDatabase();
		TableEmail.getInstance().openDatabase();
		TableAttention.getInstance().openDatabase();
		TableTypeInt.getInstance().openDatabase();
	}

	/** Posts the params through the app's RequestRunnable: the reply as parsers get it, null if it did not go out. */
	private String request(String... kv) {
		// kv alternates key and value; an odd length makes kv[i + 1] run past the end.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		// Filled by handleMessage; it stays null when no reply message arrives, which is how a
		// request that never went out shows.
		final String[] got = new String[1];
		new RequestRunnable(ctx, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.getData().getString("request_result");
			}
		}, 1, "http://api.example/app/api.php", params).run();
		// Idling the main looper delivers that message to handleMessage before got[0] is read.
		shadowOf(Looper.getMainLooper()).idle();
		return got[0];
	}

	private static ContentValues row(Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		return v;
	}

	@Test
	public void upgradeRebuildsEveryTableFromAnOlderSchema() {
		// Removing the database first makes the old-schema file written next the one that DBHelper
		// opens.
		ctx.deleteDatabase(DBHelper.DB_name);
		File file = ctx.getDatabasePath(DBHelper.DB_name);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table UserList (_id integer primary key, Uid text)");
		old.execSQL("insert into UserList (Uid) values ('1')");
		// The test relies on 28 being below DB_version, so that opening goes through the upgrade.
		old.setVersion(28);
		old.close();
		SQLiteDatabase db = new DBHelper(ctx, DBHelper.DB_version).getWritableDatabase();
		for (String table : new String[] { "photo", "UserList", "typeInt", "serviceSellList", "serviceList", "email", "attention", "log" })
			assertEquals(table, 1, count(db.rawQuery("select name from sqlite_master where name = ?", new String[] { table })));
		// The row written under the old schema is gone, so the upgrade rebuilds UserList rather
		// than keeping its data.
		assertEquals(0, count(db.query("UserList", null, null, null, null, null, null)));
		db.close();
	}

	@Test
	public void insertsReplaceTheRowOfTheirKey() {
		TableAttention at = TableAttention.getInstance();
		at.insert(7, "1", row("ID", 7, "type", 1));
		at.insert(7, "1", row("ID", 7, "type", 1));
		at.insert(7, "2", row("ID", 7, "type", 2));
		// A repeated ID and type keeps one row, while a new type adds one, so ID 7 ends with 2
		// rows.
		assertEquals(2, count(at.qurey("ID = 7")));
		TableEmail em = TableEmail.getInstance();
		em.insert(7, row("ID", 7));
		// The id given as the String "7" replaces the row inserted with the int 7, and the new
		// Content is kept.
		em.insert("7", row("ID", 7, "Content", "新"));
		assertEquals("新", first(em.qurey("ID = 7"), "Content"));
		TableLog.initializeInstance(ctx);
		TableServiceList.initializeInstance(ctx);
		TableServiceTypeList.initializeInstance(ctx);
		TableLog.getInstance().openDatabase();
		TableServiceList.getInstance().openDatabase();
		TableServiceTypeList.getInstance().openDatabase();
		// The log table is counted before and after the inserts, so any rows it already holds do
		// not matter.
		int before = count(TableLog.getInstance().qurey(null));
		TableLog.getInstance().insert(70001, row("ID", 70001));
		TableLog.getInstance().insert(70001, row("ID", 70001));
		assertEquals(before + 1, count(TableLog.getInstance().qurey(null)));
		TableServiceList.getInstance().insert(70001, row("ID", 70001));
		TableServiceList.getInstance().insert(70001, row("ID", 70001));
		assertEquals(1, count(TableServiceList.getInstance().qurey("ID = 70001")));
		TableServiceTypeList.getInstance().insert(70001, "32", row("ID", 70001, "type", 32));
		TableServiceTypeList.getInstance().insert(70001, "32", row("ID", 70001, "type", 32));
		TableServiceTypeList.getInstance().insert(70001, "33", row("ID", 70001, "type", 33));
		// Keyed by ID and type, as attention is: types 32 and 33 of 70001 give 2 rows.
		assertEquals(2, count(TableServiceTypeList.getInstance().qurey("ID = 70001")));
		TableTypeInt ti = TableTypeInt.getInstance();
		ti.insert(1, "sex", row("item_id", 1, "type", "sex", "name", "男"));
		ti.insert(1, "sex", row("item_id", 1, "type", "sex", "name", "男"));
		ti.insert(1, "jobs", row("item_id", 1, "type", "jobs", "name", "美女"));
		// typeInt rows are keyed by item_id and type: the repeated sex row stays single, and jobs
		// item 1 is a separate row.
		assertEquals(1, count(ti.qureyType("sex")));
		assertEquals(1, count(ti.qureyName("jobs", "美女")));
		TablerUserList ul = TablerUserList.getInstance();
		ul.insert(5, "index", row("Uid", 5, "type", "index", "Username", "甲"));
		ul.insert(5, "my", row("Uid", 5, "type", "my", "Username", "乙"));
		// UserList keeps one row per Uid whatever the type, so the later "my" insert replaces the
		// "index" one.
		assertEquals("乙", first(ul.qureyUid("5"), "Username"));
		assertEquals(1, count(ul.qureyAll()));
		// the head photo (type 1) is one row per user; other photos are one row per url
		TablePhoto ph = TablePhoto.getInstance();
		ph.saveImg("http://www.datingapp.example/upload/a.jpg", "1", "5", row("uid", 5));
		ph.saveImg("http://www.datingapp.example/upload/b.jpg", "1", "5", row("uid", 5));
		ph.saveImg("http://www.datingapp.example/upload/c.jpg", "2", "5", row("uid", 5, "url", "http://www.datingapp.example/upload/c.jpg"));
		ph.saveImg("http://www.datingapp.example/upload/c.jpg", "2", "5", row("uid", 5, "url", "http://www.datingapp.example/upload/c.jpg"));
		// A url that is only the bare base address, or an empty one, stores nothing and returns 0,
		// so user 6 has no rows.
		assertEquals(0, ph.saveImg("http://www.datingapp.example/", "1", "6", row("uid", 6)));
		assertEquals(0, ph.saveImg("", "1", "6", row("uid", 6)));
		assertEquals(2, count(ph.qureyUid("5")));
		// The second head photo replaced the first, and c.jpg was stored once, so user 5 has 2
		// rows with b.jpg as the head.
		assertEquals("http://www.datingapp.example/upload/b.jpg", first(ph.qureyUidImg("5"), "url"));
		assertEquals(0, count(ph.qureyUid("6")));
	}

	@Test
	public void userListParserStoresTheServersUsers() throws Exception {
		String a = register("甲"), b = register("乙");
		// a gets a service and an uploaded head image, and b gets neither, so the parsed list must
		// tell the two apart.
		request("Ac", "ServiceAdd", "Uid", a, "ServiesIds", "1", "Price", "50");
		String img = new JSONObject(request("Ac", "UserImgUpload", "Uid", a, "ImgData", "AAECAwQFBgcICQ=="))
				.getJSONObject("Data").getString("UserImg");
		int[] pages = new UserListDateParser().parse(ctx, "index", request("Ac", "UserList", "Page", "1"));
		// Both numbers that parse returns are 1 for this single page of users.
		assertArrayEquals(new int[] { 1, 1 }, pages);
		TablerUserList ul = TablerUserList.getInstance();
		// isService is "1" for the user who has a service and "0" for the other.
		assertEquals("1", first(ul.qureyUid(a), "isService"));
		assertEquals("0", first(ul.qureyUid(b), "isService"));
		assertEquals("http://www.datingapp.example/" + img, first(TablePhoto.getInstance().qureyUidImg(a), "url"));
		assertEquals(0, count(TablePhoto.getInstance().qureyUid(b)));
		// a record that lacks keys stores what it has, with no service
		new UserListDateParser().parse(ctx, "index", "{\"Data\":{\"pagecount\":1,\"page\":1,\"record\":[{\"Uid\":7}]}}");
		assertEquals("0", first(ul.qureyUid("7"), "isService"));
		// and takes nothing from the record before it
		new UserListDateParser().parse(ctx, "index", "{\"Data\":{\"pagecount\":1,\"page\":1,\"record\":"
				+ "[{\"Uid\":8,\"UserImg\":\"c.jpg\",\"Username\":\"丁\"},{\"Uid\":9},{\"Username\":\"戊\"}]}}");
		// The record for Uid 9 has no image or name of its own and takes none from Uid 8; the
		// third record has no Uid.
		assertEquals(0, count(TablePhoto.getInstance().qureyUid("9")));
		assertEquals(null, first(ul.qureyUid("9"), "Username"));
		UserManager names = new UserManager(ctx);
		assertEquals("甲", names.getContactsNickName(a));
		// For "1", the expected nickname is hx1 rather than a stored Username.
		assertEquals("hx1", names.getContactsNickName("1"));
	}

	@Test
	public void emailParserKeepsNoticesUntilTheServerHasNone() throws Exception {
		String a = register("甲"), b = register("乙");
		// A UserHits call from a creates the notice for b that the parser stores as type 1.
		request("Ac", "UserHits", "Uid", b, "LoginUid", a);
		new EmailParser().parse(ctx, "1", request("Ac", "NoticeList", "Uid", b, "Page", "1"));
		TableEmail em = TableEmail.getInstance();
		String id = first(em.qurey("type = '1'"), "ID");
		assertTrue(first(em.qurey("ID = " + id), "Content").contains("赞了您"));
		// Reading the empty page 2 leaves the stored notice in place.
		new EmailParser().parse(ctx, "1", request("Ac", "NoticeList", "Uid", b, "Page", "2"));
		assertEquals(1, count(em.qurey("type = '1'")));
		request("Ac", "NoticeAc", "Uid", b, "MsgId", id, "MsgAction", "del");
		// After the server deletes the notice, page 1 comes back empty and the stored type-1 row
		// is removed.
		new EmailParser().parse(ctx, "1", request("Ac", "NoticeList", "Uid", b, "Page", "1"));
		assertEquals(0, count(em.qurey("type = '1'")));
	}

	@Test
	public void attentionParserDropsStaleRowsOfItsPageAndType() throws Exception {
		String a = register("甲"), b = register("乙"), c = register("丙");
		request("Ac", "AttentionAdd", "Uid", a, "ToUid", b);
		request("Ac", "AttentionAdd", "Uid", a, "ToUid", c);
		// Afterwards, type 1 holds the 2 users a follows, and type 2 holds c, who follows a.
		request("Ac", "AttentionAdd", "Uid", c, "ToUid", a);
		new AttentionParser().parse(ctx, "1", request("Ac", "AttentionList", "Uid", a, "Type", "1", "Page", "1"));
		new AttentionParser().parse(ctx, "2", request("Ac", "AttentionList", "Uid", a, "Type", "2", "Page", "1"));
		TableAttention at = TableAttention.getInstance();
		assertEquals(2, count(at.qurey("type = '1'")));
		// Removing a's follow of c on the server and reparsing type 1 must drop c's stale row,
		// while the type-2 row stays.
		AppServer.follows.removeIf(f -> String.valueOf(f.get("FollowUid")).equals(c) && String.valueOf(f.get("Uid")).equals(a));
		new AttentionParser().parse(ctx, "1", request("Ac", "AttentionList", "Uid", a, "Type", "1", "Page", "1"));
		assertEquals(b, first(at.qurey("type = '1'"), "FollowUid"));
		assertEquals(1, count(at.qurey("type = '1'")));
		assertEquals(c, first(at.qurey("type = '2'"), "Uid"));
	}

	@Test
	public void typeIntParserStoresServiceCatsAndStopsAtAMissingKey() throws Exception {
		String cats = request("Ac", "ServiceCats");
		new TypeIntParser().parse(ctx, "ServiesCat", cats);
		// Parsing the same reply twice still leaves 8 rows, so a repeated parse replaces rows
		// rather than adding them.
		new TypeIntParser().parse(ctx, "ServiesCat", cats);
		TableTypeInt ti = TableTypeInt.getInstance();
		assertEquals(8, count(ti.qureyType("ServiesCat")));
		assertEquals(1, count(ti.qureyName("ServiesCat", "运动健身")));
		try {
			// The second record lacks CateName; parse throws JSONException after the first was
			// stored, leaving 1 row of type x.
			new TypeIntParser().parse(ctx, "x", "{\"Data\":[{\"CatId\":1,\"CateName\":\"甲\"},{\"CatId\":2}]}");
			fail();
		} catch (JSONException e) {
			assertEquals(1, count(ti.qureyType("x")));
		}
	}

	@Test
	public void typeTableIsSeededOnceFromTheBuiltInLists() {
		// The malformed middle entry still yields a bean, so three are returned, and the last
		// named entry sits at index 2.
		List<TypeIntBean> sex = TypeIntUtils.typeIntParser("sex", "1#男|坏|2#女");
		assertEquals(3, sex.size());
		assertEquals("女", sex.get(2).getName());
		// Seeds the table from typeData, one row per built-in entry.
		TableTypeInt ti = TypeIntUtils.getTypeIntTable(ctx);
		assertEquals(TypeIntUtils.typeData().size(), count(ti.qurey(null)));
		assertEquals("天秤座", first(ti.qurey("type = 'astro' and item_id = 7"), "name"));
		// After sex is deleted, a second getTypeIntTable call does not reseed, so seeding happens
		// once rather than whenever a type is empty.
		ti.delete("type", "sex");
		TypeIntUtils.getTypeIntTable(ctx);
		assertEquals(0, count(ti.qureyType("sex")));
	}

	@Test
	public void bundledDatabasesAreCopiedIntoTheDataFolder() {
		File city = new File(DBCityManager.DB_PATH, DBCityManager.DB_NAME), type = new File(DBTypeManager.DB_PATH, DBTypeManager.DB_NAME);
		// Both files are deleted first, so each manager has to copy its bundled database again.
		city.delete();
		type.delete();
		DBCityManager cities = new DBCityManager(ctx);
		// A marker row written to the copy shows later whether the file was copied over.
		cities.openDatabase().insert("city", null, row("type", 999, "name", "测试"));
		assertTrue(city.exists());
		assertTrue(count(cities.qurey(0)) > 0);
		cities.closeDatabase();
		DBCityManager again = new DBCityManager(ctx);
		again.openDatabase();
		// A second manager without isDel opens the existing copy, so the marker is still there.
		assertEquals(1, count(again.qureyName("测试")));
		again.closeDatabase();
		// isDel copies the bundled file again on open
		DBCityManager fresh = new DBCityManager(ctx, true);
		fresh.openDatabase();
		assertEquals(0, count(fresh.qureyName("测试")));
		fresh.closeDatabase();
		DBTypeManager types = new DBTypeManager(ctx);
		types.openDatabase();
		assertTrue(type.exists());
		// The copied type database holds 2 sex rows as qureyType1 reads them.
		assertEquals(2, count(types.qureyType1("sex")));
		types.closeDatabase();
	}

	@Test
	public void jobsAreRebuiltOnlyOnce() {
		DBTypeManager.initializeInstance(ctx);
		DBTypeManager types = DBTypeManager.getInstance();
		types.openDatabase();
		Set<String> copied = ids(types.qureyType("jobs"));
		// The first rebuild replaces every jobs row: no new _id matches a copied one, and the
		// count equals the entries parsed from jobs.
		TypeIntUtils.modifyJobsDB(ctx);
		Set<String> rebuilt = ids(types.qureyType("jobs"));
		assertEquals(TypeIntUtils.typeIntParser("jobs", TypeIntUtils.jobs).size(), rebuilt.size());
		rebuilt.retainAll(copied);
		assertTrue(rebuilt.isEmpty());
		rebuilt = ids(types.qureyType("jobs"));
		// A second call changes no _id; afterwards type_version reads 3 rather than the default 1.
		TypeIntUtils.modifyJobsDB(ctx);
		assertEquals(rebuilt, ids(types.qureyType("jobs")));
		assertEquals(3, SharePreferenceUtil.getInt(ctx, "type_version", 1));
	}

	/**
	 * Collects the _id column and closes the cursor, so each call needs a fresh cursor.
	 */
	private static Set<String> ids(Cursor c) {
		Set<String> s = new HashSet<String>();
		while (c.moveToNext())
			s.add(c.getString(c.getColumnIndex("_id")));
		c.close();
		return s;
	}

	@Test
	public void requestsGoOutOnlyOverAnAvailableNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the request never reaches the server: the reply is null and no
		// user is registered.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(null, request("Ac", "UserReg", "Username", "甲", "Password", "pw"));
		assertTrue(AppServer.users.isEmpty());
		// A disconnected Wi-Fi network counts as neither connected nor Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetWorkUtil.netWorkConnection(ctx));
		assertFalse(NetWorkUtil.isWifi(ctx));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetWorkUtil.isWifi(ctx));
		assertNotNull(request("Ac", "UserReg", "Username", "甲", "Password", "pw"));
		// A connected mobile network counts as connected but not as Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetWorkUtil.netWorkConnection(ctx));
		assertFalse(NetWorkUtil.isWifi(ctx));
	}
}
