/*
 * Robolectric checks of two custom views. ImageName shows the label and drawable it is given.
 * Tab2View, found inside the inflated fragment_mymember_dynamic page, holds three buttons with
 * fixed labels.
 */
package com.beldeza.myview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyViewsTest extends AppTest {

	@Test
	public void imageNameShowsItsPictureAndLabel() {
		ImageName view = new ImageName(RuntimeEnvironment.getApplication());
		view.setTextViewText("运动健身");
		view.setImageResource(android.R.drawable.ic_menu_revert);
		assertEquals("运动健身", ((TextView) view.findViewById(R.id.type_item_name)).getText().toString());
		ImageView img = (ImageView) view.findViewById(R.id.type_item_img);
		// shadowOf reports the resource id the drawable was loaded from, which proves which
		// picture was set.
		assertEquals(android.R.drawable.ic_menu_revert, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tab2ViewHoldsItsThreeButtons() {
		// Inflated with a null parent. Tab2View is then looked up inside the page by its id, where
		// the layout places it.
		View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_mymember_dynamic, null);
		Tab2View tab = (Tab2View) page.findViewById(R.id.dynamic_tabView1);
		String[] texts = { "快速搜索", "条件搜索", "刷新" };
		int[] ids = { R.id.search_toggle1, R.id.search_toggle2, R.id.search_toggle3 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(texts[i], ((Button) tab.findViewById(ids[i])).getText().toString());
	}
}
