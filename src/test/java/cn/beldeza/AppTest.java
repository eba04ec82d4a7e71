package cn.beldeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TableAttention;
import cn.jallerio.data.TableEmail;
import cn.jallerio.data.TableLog;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TableServiceList;
import cn.jallerio.data.TableServiceTypeList;
import cn.jallerio.data.TableTypeInt;
import cn.jallerio.data.TablerUserList;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the device's data folder and mounted external storage, the replacement server, waiting for the app's threads,
 * and the steps the tests share (the server called as the app calls it, users, the host signed in, dialogs).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Each test starts as a fresh install: the app's table singletons outlive a test's application
	 * (so they are dropped, and open anew on the new data folder), and the server forgets all.
	 */
	@Before
	public void startServer() throws Exception {
		new File("/data/data/cn.beldeza.com").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> table : new Class<?>[] { TablePhoto.class, TablerUserList.class, TableAttention.class, TableEmail.class,
				TableLog.class, TableServiceList.class, TableServiceTypeList.class, TableTypeInt.class }) {
			Field instance = table.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppServer.start();
		AppServer.reset();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Posts the form to the server as the app does and returns its reply. */
	public static JSONObject api(Object... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/app/api.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers the user on the server, password "pw" and any more fields; returns the uid. */
	public static String register(String name, Object... fields) throws Exception {
		Object[] kv = Arrays.copyOf(new Object[] { "Ac", "UserReg", "Username", name, "Password", "pw" }, fields.length + 6);
		System.arraycopy(fields, 0, kv, 6, fields.length);
		return api(kv).getJSONObject("Data").getString("Uid");
	}

	/** The host after a login as uid, the home guide already seen. */
	public static APPMainActivity host(String uid) {
		Context app = RuntimeEnvironment.getApplication();
		SharePreferenceUtil.putString(app, "InsertID", uid);
		SharePreferenceUtil.putInt(app, "firstIndex", 2);
		return Robolectric.buildActivity(APPMainActivity.class).setup().get();
	}

	/** The page of that tag, which must be the one shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T shown(APPMainActivity host, String tag) {
		Fragment f = host.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(tag + " shown", f != null && f.isVisible());
		return (T) f;
	}

	/** Waits for the next activity that a started. */
	public static Intent next(Activity a) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The message of the latest dialog, "" before any. */
	public static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** Clicks v and returns the message of the dialog that the answer brings. */
	public static String dialog(View v) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return dialogText();
	}

	/** The number of the cursor's rows; closes it. */
	public static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The column of the cursor's first row, which must be there; closes it. */
	public static String first(Cursor c, String column) {
		assertTrue(c.moveToFirst());
		String s = c.getString(c.getColumnIndex(column));
		c.close();
		return s;
	}

	/** Presses the latest dialog's confirming button. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
