/*
 * Covers the home grid of the main activity: which users the stub server returns for the chosen
 * city, job type and search filters, plus paging and likes. names and grid are shared with other
 * tests in this package to read the grid's items. Pages are switched with transferMsg codes. Each
 * test waits for the asynchronous load to settle before comparing names in grid order, where the
 * latest registration comes first.
 */
package cn.beldeza.main.index;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;
import cn.beldeza.main.GridItem;
import cn.beldeza.main.GuideIndex;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IndexFragmentTest extends AppTest {

	/**
	 * Reads every adapter item, not only the laid-out child views, so rows scrolled out of view
	 * count too.
	 */
	static List<String> names(GridView grid) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			l.add(((GridItem) grid.getAdapter().getItem(i)).getName());
		return l;
	}

	static GridView grid(APPMainActivity a) {
		return (GridView) a.findViewById(R.id.index_grid);
	}

	@Test
	public void homeShowsServerUsersWithCityBarSearchAndPromotion() throws Exception {
		// Preferences are seeded before the activity is built, so its first load already uses this
		// user id under InsertID and the saved city name.
		String me = register("me", "Sex", "1", "Province", "9", "City", "10", "Jobs", "3");
		register("ann", "Sex", "2", "Province", "9", "City", "11", "Jobs", "23");
		Context app = RuntimeEnvironment.getApplication();
		SharePreferenceUtil.putString(app, "InsertID", me);
		SharePreferenceUtil.putString(app, IndexAddress.KEY_cityStr, "深圳");
		APPMainActivity a = Robolectric.buildActivity(APPMainActivity.class).setup().get();
		// The first start also launches GuideIndex; the check consumes that intent.
		assertEquals(GuideIndex.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		waitUntil(() -> grid(a).getAdapter().getCount() == 2);
		// Only a city name was saved, not its id, and both users still appear, so the name alone
		// does not narrow the list.
		assertEquals(List.of("ann", "me"), names(grid(a)));
		GridItem ann = (GridItem) grid(a).getAdapter().getItem(0);
		// City 11 and Jobs 23 come back as names on the grid item.
		assertEquals("深圳", ann.getAddress());
		assertEquals("模特", ann.getJobs());
		assertEquals("深圳", ((TextView) a.findViewById(R.id.index_address)).getText().toString());
		assertEquals("首页", ((TextView) a.findViewById(R.id.index_title)).getText().toString());

		// The three header buttons open the address picker, the search page and the promotion page
		// in turn.
		a.findViewById(R.id.index_address).performClick();
		shown(a, "IndexAddress");
		a.findViewById(R.id.index_search).performClick();
		shown(a, "SearchWhere");
		a.findViewById(R.id.index_promotion).performClick();
		shown(a, "IncomeMoneyFragment");
	}

	@Test
	public void jobTypeFromTypePageShowsOnlyThatJob() throws Exception {
		String me = register("me", "Jobs", "1");
		register("doc", "Jobs", "3");
		register("doc2", "Jobs", "3");
		APPMainActivity a = host(me);
		// Code 0 shows the Type page, and its third cell selects Jobs 3, titled 医生 on home.
		a.transferMsg(0, null);
		GridView types = (GridView) a.findViewById(R.id.main_type_grid);
		waitUntil(() -> types.getChildCount() > 2);
		types.getChildAt(2).findViewById(R.id.type_item_img).performClick();
		// Only the two Jobs 3 users remain, the later registration first.
		waitUntil(() -> names(grid(a)).equals(List.of("doc2", "doc")));
		shown(a, "IndexFragment");
		assertEquals("医生", ((TextView) a.findViewById(R.id.index_title)).getText().toString());
	}

	@Test
	public void theChosenCityNarrowsHomeAndAJobsList() throws Exception {
		String me = register("me", "Province", "9", "City", "10", "Jobs", "3");
		register("ann", "Province", "9", "City", "11", "Jobs", "3");
		register("bob", "Province", "9", "City", "11", "Jobs", "1");
		register("cat", "Province", "1", "City", "4", "Jobs", "3");
		APPMainActivity a = host(me);
		// With no city chosen yet, all four users are listed.
		waitUntil(() -> grid(a).getAdapter().getCount() == 4);
		a.findViewById(R.id.index_address).performClick();
		// Position 1 in the starting city list is 深圳, city 11, which leaves the two users
		// registered there.
		IndexAddressTest.pick(a, R.id.index_address_city_list, 1);
		shown(a, "IndexFragment");
		waitUntil(() -> names(grid(a)).equals(List.of("bob", "ann")));
		assertEquals("深圳", ((TextView) a.findViewById(R.id.index_address)).getText().toString());
		// 浙江 tapped, then back without a city: home keeps 深圳's users
		a.findViewById(R.id.index_address).performClick();
		IndexAddressTest.pick(a, R.id.index_address_province_list, 3);
		a.findViewById(R.id.address_back).performClick();
		shown(a, "IndexFragment");
		waitUntil(() -> names(grid(a)).equals(List.of("bob", "ann")));

		// The job filter is combined with the chosen city, so of the Jobs 3 users only the one in
		// 深圳 remains.
		a.transferMsg(0, null);
		GridView types = (GridView) a.findViewById(R.id.main_type_grid);
		waitUntil(() -> types.getChildCount() > 2);
		types.getChildAt(2).findViewById(R.id.type_item_img).performClick();
		waitUntil(() -> names(grid(a)).equals(List.of("ann")));
	}

	@Test
	public void searchMinusOneMeansAnyAndFiltersNarrow() throws Exception {
		String me = register("me", "Sex", "1", "Mobile", "13800000001");
		register("ann", "Sex", "2");
		register("anna", "Sex", "2", "Year", "1960");
		APPMainActivity a = host(me);
		// Code 2 with an empty bundle opens the search page, where the keyword matches names
		// containing it.
		a.transferMsg(2, new Bundle());
		waitUntil(() -> a.findViewById(R.id.search_where_1_where) != null);
		EditText key = (EditText) a.findViewById(R.id.search_where_1_where);
		key.setText("an");
		a.findViewById(R.id.search_where_1_search).performClick();
		waitUntil(() -> names(grid(a)).equals(List.of("anna", "ann")));
		shown(a, "IndexFragment");

		Bundle any = new Bundle();
		// Code 28 carries a full filter set, and -1 in every field means no restriction, so all
		// three users return.
		for (String k : new String[] { "search_username", "search_phone", "search_sex", "search_startage", "search_stopage",
				"search_jobs", "search_province", "search_city", "search_havepic", "search_havesercice" })
			any.putString(k, "-1");
		a.transferMsg(28, any);
		waitUntil(() -> names(grid(a)).size() == 3);
		// A phone number alone narrows the list to the one user registered with it.
		any.putString("search_phone", "13800000001");
		a.transferMsg(28, any);
		waitUntil(() -> names(grid(a)).equals(List.of("me")));
		any.putString("search_phone", "-1");
		// Sex 2 with an upper age of 35 keeps one user and drops the one born in 1960.
		any.putString("search_sex", "2");
		any.putString("search_stopage", "35");
		a.transferMsg(28, any);
		waitUntil(() -> names(grid(a)).equals(List.of("ann")));
	}

	@Test
	public void reachingTheEndAppendsTheNextPage() throws Exception {
		String me = register("u0");
		for (int i = 1; i < 23; i++)
			register("u" + i);
		APPMainActivity a = host(me);
		// The first page holds 20 users. Idling the main looper shows that no further page loads
		// until the end is reached.
		waitUntil(() -> grid(a).getAdapter().getCount() == 20);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(20, grid(a).getAdapter().getCount());
		// Selecting the last row reaches the end, which appends the remaining 3; the set size
		// proves no user was loaded twice.
		grid(a).setSelection(19);
		waitUntil(() -> grid(a).getAdapter().getCount() == 23);
		List<String> names = names(grid(a));
		assertEquals("u22", names.get(0));
		assertEquals("u0", names.get(22));
		assertEquals(23, new java.util.HashSet<String>(names).size());
	}

	@Test
	public void aLikeCountsOncePerLiker() throws Exception {
		String me = register("me");
		String bob = register("bob");
		APPMainActivity a = host(me);
		waitUntil(() -> grid(a).getChildCount() == 2);
		View heart = grid(a).getChildAt(0).findViewById(R.id.info_hits_img);
		heart.performClick();
		waitUntil(() -> "1".equals(((GridItem) grid(a).getAdapter().getItem(0)).getHits()));
		assertEquals(1, AppServer.user("bob").get("Hits"));
		// A second tap, and a third after setAllNotHits on the local table, must not raise the
		// server count. The local row's isHits reads 2 while the server count and the card stay at
		// 1.
		heart.performClick();
		TablerUserList.getInstance().setAllNotHits();
		grid(a).getChildAt(0).findViewById(R.id.info_hits_img).performClick();
		waitUntil(() -> first(TablerUserList.getInstance().qureyUid(bob), "isHits").equals("2"));
		assertEquals(1, AppServer.user("bob").get("Hits"));
		assertEquals("1", ((GridItem) grid(a).getAdapter().getItem(0)).getHits());
	}

	@Test
	public void aLikeAnsweredAfterTheListChangedLeavesTheNewList() throws Exception {
		String me = register("me");
		register("bob");
		APPMainActivity a = host(me);
		waitUntil(() -> grid(a).getChildCount() == 2);
		grid(a).getChildAt(0).findViewById(R.id.info_hits_img).performClick();
		// a job with nobody in it is chosen before the server answers the like
		Bundle job = new Bundle();
		// Code 26 with typeId 8 selects a job that no registered user has.
		job.putInt("code", 26);
		job.putString("typeId", "8");
		((IndexFragment) a.getSupportFragmentManager().findFragmentByTag("IndexFragment")).refreshData(job);
		// The like's answer arrives after the list was replaced and must not bring the old card
		// back, so the grid stays empty.
		waitUntil(() -> AppServer.user("bob").get("Hits").equals(1));
		waitUntil(() -> true);
		assertEquals(0, grid(a).getAdapter().getCount());
	}

	@Test
	public void codesWithNoPageChangeNothing() throws Exception {
		APPMainActivity a = host(register("me"));
		FragmentManager fm = a.getSupportFragmentManager();
		List<Fragment> before = new ArrayList<Fragment>(fm.getFragments());
		// Codes that map to no page must leave the fragment list unchanged and home shown.
		for (int code : new int[] { 12, 16, 17, 24, 25, 34 })
			a.transferMsg(code, new Bundle());
		assertEquals(before, fm.getFragments());
		shown(a, "IndexFragment");
	}
}
