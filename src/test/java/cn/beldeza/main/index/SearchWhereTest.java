/*
 * Drives the search form inside a Robolectric-built TypeTest.Host and checks the Bundle that the
 * host receives when a search is submitted. openSearch builds the activity, passes it message 2
 * and waits for the quick-search field to exist. type fills an EditText. keys flattens the ten
 * search_ values into one space-separated string, so a single assertEquals covers them all. Each
 * test clicks and then reads host.what and host.bundle, which the host exposes after a message.
 */
package cn.beldeza.main.index;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.main.type.TypeTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchWhereTest extends AppTest {

	private static TypeTest.Host openSearch() {
		TypeTest.Host host = Robolectric.buildActivity(TypeTest.Host.class).setup().get();
		host.transferMsg(2, null);
		waitUntil(() -> host.findViewById(R.id.search_where_1_where) != null);
		return host;
	}

	private static void type(TypeTest.Host host, int id, String text) {
		((EditText) host.findViewById(id)).setText(text);
	}

	/**
	 * The array fixes the order of the values in the result. A key missing from the bundle shows
	 * as "null", because getString returns null and StringBuilder appends null as that word. trim
	 * only drops the trailing space.
	 */
	private static String keys(Bundle b) {
		StringBuilder s = new StringBuilder();
		for (String k : new String[] { "username", "phone", "sex", "startage", "stopage", "jobs", "province", "city",
				"havepic", "havesercice" })
			s.append(b.getString("search_" + k)).append(' ');
		return s.toString().trim();
	}

	@Test
	public void aQuickSearchOpensTheResultsWithItsBundle() {
		TypeTest.Host host = openSearch();
		// With the field empty the click passes no new message, so what still reads the 2 sent by
		// openSearch.
		host.findViewById(R.id.search_where_1_search).performClick();
		assertEquals(2, host.what);
		// The surrounding spaces are trimmed before the text goes into search_username, and the
		// quick search fills every other key with -1 or -2.
		type(host, R.id.search_where_1_where, " 小红 ");
		host.findViewById(R.id.search_where_1_search).performClick();
		assertEquals(28, host.what);
		assertEquals("小红 -1 -1 -2 -2 -1 -1 -1 -1 -1", keys(host.bundle));
		assertEquals("search", host.bundle.getString("typeId"));
		assertEquals(3, host.bundle.getInt("caseId"));
		FragmentManager fm = host.getSupportFragmentManager();
		assertFalse(fm.findFragmentByTag("IndexFragment").isHidden());
		assertTrue(fm.findFragmentByTag("SearchWhere").isHidden());
	}

	@Test
	public void theFullFormPutsEachChoiceAndMinusOneForAny() {
		TypeTest.Host host = openSearch();
		// search_toggle2 switches to the full form, and that form's search button only appears
		// after the switch.
		host.findViewById(R.id.search_toggle2).performClick();
		waitUntil(() -> host.findViewById(R.id.search_search) != null);
		host.findViewById(R.id.search_search).performClick();
		assertEquals(28, host.what);
		// Left untouched, the full form sends -1 for free text and unanswered choices, and its
		// defaults for age range and place: 18, 35, 1 and 2.
		assertEquals("-1 -1 -1 18 35 -1 1 2 -1 -1", keys(host.bundle));
		type(host, R.id.search_username, "小红");
		type(host, R.id.search_phone, "13800000000");
		host.findViewById(R.id.search_sex_gril).performClick();
		host.findViewById(R.id.search_havepic_yes).performClick();
		host.findViewById(R.id.search_haveservices_yes).performClick();
		host.findViewById(R.id.search_search).performClick();
		// search_sex_gril yields sex 2, search_havepic_yes yields havepic 1 and
		// search_haveservices_yes yields havesercice 2.
		assertEquals("小红 13800000000 2 18 35 -1 1 2 1 2", keys(host.bundle));
	}
}
