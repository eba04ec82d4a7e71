package cn.beldeza.main.my;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.beldeza.AppTest;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.SharePreferenceUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own pages: a user the server holds, signed in, with the host open. */
public abstract class SignedIn extends AppTest {
	protected APPMainActivity host;

	/** A clean server with the user name registered; that user signed in and the host started. */
	protected Map<String, Object> signIn(String name) throws Exception {
		AppServer.reset();
		Map<String, Object> me = register(name);
		SharePreferenceUtil.putString(RuntimeEnvironment.getApplication(), "InsertID", String.valueOf(me.get("Uid")));
		host = Robolectric.buildActivity(APPMainActivity.class).setup().get();
		return me;
	}

	protected static Map<String, Object> register(String name) throws Exception {
		post("Ac", "UserReg", "Username", name, "Password", "pw");
		return AppServer.user(name);
	}

	/** The page of that tag, which must be the one shown. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T shown(String tag) {
		Fragment f = host.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(tag + " shown", f != null && f.isVisible());
		return (T) f;
	}

	/** The message of the latest dialog, "" before any. */
	protected static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends the app's form to the replacement server, as another client would. */
	public static String post(Object... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/app/api.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
