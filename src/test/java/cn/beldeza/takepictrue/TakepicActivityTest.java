/*
 * Tests TakepicActivity's picture paths with a freshly registered, signed-in user. png writes a
 * real image file to stand for a gallery pick, and storedWidth decodes the bytes the stub server
 * saved, so a test can check the size that was uploaded. Each test opens the activity with a from
 * extra and clicks the album or camera button. It then feeds the captured intent back through
 * receiveResult and checks where the activity went, the server's UserImg and the local head-photo
 * url.
 */
package cn.beldeza.takepictrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;

import com.beldeza.login.HXLoginActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TakepicActivityTest extends AppTest {

	private String uid;

	/** A real PNG file of that size, as a gallery gives it. */
	static Uri png(int width, int height) throws IOException {
		File file = File.createTempFile("pick", ".png");
		// Deleted only when the JVM exits, so the file is still there when the activity reads it
		// after png returns.
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file);
	}

	/** The width of the image the server holds under that path. */
	static int storedWidth(Object path) throws IOException {
		// path must be a key of AppServer.files; a missing key gives null, and the stream
		// constructor then throws.
		return ImageIO.read(new ByteArrayInputStream(AppServer.files.get(path))).getWidth();
	}

	@Before
	public void signedIn() throws Exception {
		uid = register("dora");
		// InsertID is the signed-in uid key that these tests set before starting activities.
		SharePreferenceUtil.putString(RuntimeEnvironment.getApplication(), "InsertID", uid);
	}

	private TakepicActivity open(int from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakepicActivity.class).putExtra("from", from);
		return Robolectric.buildActivity(TakepicActivity.class, intent).setup().get();
	}

	private String headUrl() {
		return first(TablePhoto.getInstance().qureyUidImg(uid), "url");
	}

	@Test
	public void galleryPictureAfterRegistrationIsUploadedAndSignsIn() throws Exception {
		// With from 22, the test expects the activity to start HXLoginActivity and finish.
		TakepicActivity pic = open(22);
		pic.findViewById(R.id.take_pic_album).performClick();
		Intent pick = shadowOf(pic).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(1000, 800)));
		assertEquals(HXLoginActivity.class.getName(), next(pic).getComponent().getClassName());
		assertTrue(pic.isFinishing());
		Object img = AppServer.user("dora").get("UserImg");
		// The 1000-pixel-wide pick is stored 500 wide, while the camera test's 160-wide bitmap is
		// stored at 160, so only the larger image is scaled down.
		assertEquals(500, storedWidth(img));
		assertEquals("http://www.datingapp.example/" + img, headUrl());
	}

	@Test
	public void cameraPictureFromMyPageReturnsToIt() throws Exception {
		// With from 3, the activity is expected to set a result and finish without starting
		// another screen.
		TakepicActivity pic = open(3);
		pic.findViewById(R.id.take_pic_camera).performClick();
		Intent camera = shadowOf(pic).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap thumb = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		// The camera answer carries the bitmap in the data extra, where the gallery answer carries
		// a file Uri.
		shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
		// Unlike the gallery test, this one waits for finishing before it reads the result code.
		waitUntil(pic::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pic).getResultCode());
		assertNull(shadowOf(pic).getNextStartedActivity());
		Object img = AppServer.user("dora").get("UserImg");
		assertEquals(160, storedWidth(img));
		assertEquals("http://www.datingapp.example/" + img, headUrl());
	}
}
