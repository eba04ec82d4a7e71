/*
 * Tests the upload of a public album photo. A signed-in user opens page 13 on the main screen, and
 * the upload tab starts UploadPhotoActivity with an intent captured from the host. A picked 300 by
 * 200 PNG is then sent. The test checks the stub server's single photo record, the local type-3
 * photo row keyed by the server's ID, and that the user's head image stays empty.
 */
package cn.beldeza.takepictrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.TablePhoto;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadPhotoActivityTest extends AppTest {

	@Test
	public void photoTabUploadsPublicAlbumPhoto() throws Exception {
		String uid = register("erin");
		APPMainActivity main = host(uid);
		main.transferMsg(13, new Bundle());
		main.findViewById(R.id.myphoto_tab_radio_uploading).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Built from the captured intent so that it gets the extras the photo tab passed.
		UploadPhotoActivity up = Robolectric.buildActivity(UploadPhotoActivity.class, open).setup().get();
		up.findViewById(R.id.take_pic_album).performClick();
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(TakepicActivityTest.png(300, 200)));
		waitUntil(up::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
		assertEquals(1, AppServer.photos.size());
		Map<String, Object> photo = AppServer.photos.get(0);
		assertEquals(Integer.parseInt(uid), photo.get("Uid"));
		assertEquals(1, photo.get("IsOpen"));
		assertEquals(300, TakepicActivityTest.storedWidth(photo.get("Url")));
		// The local row is found through list_id, which holds the server's photo ID.
		Cursor row = TablePhoto.getInstance().qurey("type = '3' and list_id = " + photo.get("ID"));
		assertTrue(row.moveToFirst());
		assertEquals(uid, row.getString(row.getColumnIndex("uid")));
		assertEquals("http://www.datingapp.example/" + photo.get("Url"), row.getString(row.getColumnIndex("url")));
		row.close();
		// An album upload must leave the head image alone, and it is empty for a new account.
		assertEquals("", AppServer.user("erin").get("UserImg"));
	}
}
