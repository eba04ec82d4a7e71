/*
 * Checks the province and city picker, page 30, that the Type tab opens, using the Host activity
 * from TypeTest and reading its what field as the page code last requested. names joins a list's
 * adapter items into one string, pick taps a row the way a user would, and typeAddress reads the
 * city shown on the Type page. The tests follow a choice into the saved preferences and back to
 * the page that asked for it.
 */
package cn.beldeza.main.index;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.main.type.TypeTest;
import cn.jallerio.data.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class IndexAddressTest extends AppTest {

	private static String names(TypeTest.Host host, int list) {
		ListView l = (ListView) host.findViewById(list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			b.append(l.getAdapter().getItem(i)).append(' ');
		return b.toString().trim();
	}

	/** Taps the row as shown; the page reads the tapped row's text. */
	static void pick(Activity host, int list, int position) {
		// The always-true waits let queued work settle before the list is read and after the tap
		// is handled.
		waitUntil(() -> true);
		ListView l = (ListView) host.findViewById(list);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		waitUntil(() -> true);
	}

	private static String typeAddress(TypeTest.Host host) {
		return ((TextView) host.findViewById(R.id.main_type_address1)).getText().toString();
	}

	@Test
	public void aCityChosenIsSavedAndShownOnType() {
		TypeTest.Host host = Robolectric.buildActivity(TypeTest.Host.class).setup().get();
		host.findViewById(R.id.main_tab_type).performClick();
		host.findViewById(R.id.main_type_address1).performClick();
		waitUntil(() -> true);
		assertEquals(30, host.what);
		// Before any choice, the city list holds the cities of the third province in the list.
		assertEquals("北京 上海 广东 浙江 江苏 四川 湖北", names(host, R.id.index_address_province_list));
		assertEquals("广州 深圳 珠海 佛山 东莞", names(host, R.id.index_address_city_list));
		// Picking the first province and then the third of its districts saves province 1 and city
		// 4. The saved ids are therefore not the list positions, which were 0 and 2.
		pick(host, R.id.index_address_province_list, 0);
		assertEquals("东城区 西城区 朝阳区 海淀区", names(host, R.id.index_address_city_list));
		pick(host, R.id.index_address_city_list, 2);
		// Choosing a city returns to page 0 and unhides the Type fragment with the chosen name.
		assertEquals(0, host.what);
		assertFalse(host.getSupportFragmentManager().findFragmentByTag("Type").isHidden());
		assertEquals("朝阳区", typeAddress(host));
		assertEquals(1, SharePreferenceUtil.getInt(host, IndexAddress.KEY_proviceId, 0));
		assertEquals("北京", SharePreferenceUtil.getString(host, IndexAddress.KEY_proviceStr, ""));
		assertEquals(4, SharePreferenceUtil.getInt(host, IndexAddress.KEY_cityId, 0));
		assertEquals("朝阳区", SharePreferenceUtil.getString(host, IndexAddress.KEY_cityStr, ""));
	}

	@Test
	public void anOpenedOrRestoredPageReportsTheCityAndGoesBackWhereAsked() {
		ActivityController<TypeTest.Host> c = Robolectric.buildActivity(TypeTest.Host.class).setup();
		// When page 30 is opened directly without a backfrom entry, a city pick returns to page 1
		// instead of Type.
		c.get().transferMsg(30, null);
		pick(c.get(), R.id.index_address_city_list, 1);
		assertEquals(1, c.get().what);
		// Type still shows the city picked from page 1, so the choice is stored rather than handed
		// only to the page that asked.
		c.get().transferMsg(0, null);
		assertEquals("深圳", typeAddress(c.get()));
		// After recreation, a backfrom of 0 sends the pick back to Type, and the city list is the
		// same one the earlier pick came from.
		c.recreate();
		Bundle from = new Bundle();
		from.putInt("backfrom", 0);
		c.get().transferMsg(30, from);
		assertEquals("广州 深圳 珠海 佛山 东莞", names(c.get(), R.id.index_address_city_list));
		pick(c.get(), R.id.index_address_city_list, 3);
		assertEquals(0, c.get().what);
		assertEquals("佛山", typeAddress(c.get()));
	}
}
