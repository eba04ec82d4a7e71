package cn.beldeza.main.my;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the member and wallet tests: accounts made on the server, the host opened signed in. */
public abstract class MemberPages extends AppTest {

	/** The server starts its ids anew, so the app's stored user rows (static tables) go too. */
	@After
	public void reset() {
		AppServer.reset();
		TablerUserList.initializeInstance(RuntimeEnvironment.getApplication());
		TablerUserList.getInstance().openDatabase().delete(TablerUserList.TABLE_UserList_name, null, null);
	}

	/** Posts the form to the server as the app does and returns its reply. */
	static JSONObject api(String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/app/api.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	static String reg(String name) throws Exception {
		return api("Ac", "UserReg", "Username", name, "Password", "pw").getJSONObject("Data").getString("Uid");
	}

	static Bundle at(int initPosition) {
		Bundle data = new Bundle();
		data.putInt("backfrom", 3);
		data.putInt("initPosition", initPosition);
		return data;
	}

	static APPMainActivity open(String uid, int code, int initPosition) {
		SharePreferenceUtil.putString(RuntimeEnvironment.getApplication(), "InsertID", uid);
		APPMainActivity host = Robolectric.buildActivity(APPMainActivity.class).setup().get();
		host.transferMsg(code, at(initPosition));
		return host;
	}

	/** The view of the child page tag of the page parent, once it is there. */
	static View child(APPMainActivity host, String parent, String tag) {
		View[] view = new View[1];
		waitUntil(() -> {
			Fragment f = host.getSupportFragmentManager().findFragmentByTag(parent).getChildFragmentManager()
					.findFragmentByTag(tag);
			view[0] = f == null ? null : f.getView();
			return view[0] != null;
		});
		return view[0];
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks v and returns the message of the dialog that the answer brings. */
	static String dialog(View v) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
