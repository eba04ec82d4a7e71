package com.beldeza.login;

import android.widget.EditText;
import android.widget.ImageView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class GuideViewDoorTest extends AppTest {

	@Test
	public void launcherShowsLoginFieldsAndSignInIcons() {
		GuideViewDoor door = Robolectric.buildActivity(GuideViewDoor.class).setup().get();
		assertTrue(door.findViewById(R.id.guide_door_user) instanceof EditText);
		assertTrue(door.findViewById(R.id.guide_door_psw) instanceof EditText);
		for (int id : new int[] { R.id.guide_door_login_wx, R.id.guide_door_login_sina, R.id.guide_door_login_qq }) {
			assertTrue(door.findViewById(id) instanceof ImageView);
		}
	}
}
