/*
 * Checks the main screen's type tab through a Host subclass that records the last page code and
 * bundle passed to transferMsg before forwarding them. A test can therefore read what a tap asked
 * for while the real navigation still runs. The one test opens the tab and compares each of the 39
 * grid cells with the built-in jobs list. It then taps the third cell and checks both the recorded
 * request and which top-level fragment is shown.
 */
package cn.beldeza.main.type;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.TypeIntUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TypeTest extends AppTest {

	/** The host, noting the last code and bundle that a page handed it. */
	public static class Host extends APPMainActivity {
		public int what = -1;
		public Bundle bundle;

		@Override
		public void transferMsg(int what, Bundle bundle) {
			this.what = what;
			this.bundle = bundle;
			// Forwarding to super keeps the real page switch, which the fragment visibility checks
			// at the end rely on.
			super.transferMsg(what, bundle);
		}
	}

	@Test
	public void typeShowsTheJobsAndATapOpensItsUsers() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.findViewById(R.id.main_tab_type).performClick();
		waitUntil(() -> true);
		GridView grid = (GridView) host.findViewById(R.id.main_type_grid);
		assertEquals(39, grid.getChildCount());
		String jobs = TypeIntUtils.jobs.replace(" ", "");
		for (int i = 0; i < 39; i++) {
			View cell = grid.getChildAt(i);
			String name = ((TextView) cell.findViewById(R.id.type_item_name)).getText().toString().trim();
			// With spaces removed from jobs, cell i must appear as its 1-based position, a '#',
			// and its trimmed name; cell 2, for example, must appear as "3#" followed by its name.
			assertTrue(name, jobs.contains((i + 1) + "#" + name));
		}
		// Index 2 is the third cell, which is why typeId 3 is expected below.
		grid.getChildAt(2).findViewById(R.id.type_item_img).performClick();
		assertEquals(26, host.what);
		assertEquals("3", host.bundle.getString("typeId"));
		assertEquals("医生", host.bundle.getString("title"));
		assertEquals(1, host.bundle.getInt("caseId"));
		FragmentManager fm = host.getSupportFragmentManager();
		assertFalse(fm.findFragmentByTag("IndexFragment").isHidden());
		assertTrue(fm.findFragmentByTag("Type").isHidden());
	}
}
