/*
 * Runs the DownloadAPK service under Robolectric against a stub server that serves a package built
 * from this app's resources. The tests then check what the service leaves on disk, in preferences
 * and on screen. setUp writes a one-byte stale package into the app folder before every test, so
 * each test can tell whether the service cleared that folder. The tests only seed state and read
 * results, and they wait with waitUntil wherever the service works in the background.
 */
package cn.beldeza.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import cn.beldeza.AppTest;
import cn.jallerio.data.FinalData;
import cn.jallerio.data.SharePreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadAPKTest extends AppTest {

	private Context context;
	private File stale;
	private byte[] build;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		stale = FinalData.getPath("app", "beldeza_old.apk");
		Files.write(stale.toPath(), new byte[] { 1 });
		// an unsigned package of this app: its signature is not the installed app's
		build = Files.readAllBytes(Paths.get("target/resources.ap_"));
	}

	/**
	 * Reads the update flag with false as the default, so an absent key counts as no pending
	 * update.
	 */
	private boolean updateFlag() {
		return SharePreferenceUtil.getBoolean(context, DownloadAPK.KEY_APK_update, false);
	}

	@Test
	public void newerBuildIsDownloadedAndRefusedForItsSignature() {
		// Offers a version one above the installed one, so the service must download. The
		// package's signature differs from the installed app's, so the download is expected to be
		// discarded rather than offered.
		AppServer.putApk(DownloadAPK.getVersion(context) + 1, build);
		Robolectric.buildService(DownloadAPK.class).create().startCommand(0, 1);
		// The default of true means this wait ends only once the flag has been written as false,
		// not merely while the key is still missing.
		waitUntil(() -> !stale.exists() && !SharePreferenceUtil.getBoolean(context, DownloadAPK.KEY_APK_update, true));
		// An empty folder shows that both the stale file and the refused download were deleted. No
		// dialog and no stored path show that the user was never offered the download.
		assertEquals(0, stale.getParentFile().list().length);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(SharePreferenceUtil.getString(context, DownloadAPK.KEY_APK_path, null));
	}

	@Test
	public void sameVersionDownloadsNothing() {
		// The served version equals the installed one, so nothing is newer and the folder should
		// stay untouched.
		AppServer.putApk(DownloadAPK.getVersion(context), build);
		Robolectric.buildService(DownloadAPK.class).create().startCommand(0, 1);
		// Nothing happens that could be waited for, so the test waits seven seconds of wall time
		// before checking that the stale file survives as the only file.
		long end = System.currentTimeMillis() + 7000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertTrue(stale.exists());
		assertEquals(1, stale.getParentFile().list().length);
		assertFalse(updateFlag());
	}

	@Test
	public void keptDownloadIsOfferedAgainAndCheckedBeforeInstall() throws Exception {
		// Seeds the state of a kept but uninstalled download: the update flag is set, the install
		// flag is cleared, and the path and message are stored.
		File kept = FinalData.getPath("app", "beldeza_2.apk");
		Files.write(kept.toPath(), build);
		SharePreferenceUtil.putBoolean(context, DownloadAPK.KEY_APK_update, true);
		SharePreferenceUtil.putBoolean(context, DownloadAPK.KEY_APK_install, false);
		SharePreferenceUtil.putString(context, DownloadAPK.KEY_APK_path, kept.getAbsolutePath());
		SharePreferenceUtil.putString(context, DownloadAPK.KEY_APK_info, "新版本 2");
		Robolectric.buildService(DownloadAPK.class).create().startCommand(0, 1);
		// The offer is read straight after startCommand without waiting, so the service must show
		// it synchronously.
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 2", shadowOf(offer).getMessage().toString());
		// Accepting the offer must check the kept file's signature first. The file is unsigned, so
		// it is deleted, the flag is cleared and no installer activity is started.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(kept.exists());
		assertFalse(updateFlag());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
