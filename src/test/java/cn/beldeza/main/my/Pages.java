package cn.beldeza.main.my;

import android.os.Bundle;

import cn.beldeza.AppTest;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.SharePreferenceUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/** Base of the tests of the user's own pages: accounts and data made on the server, the host opened signed in. */
public abstract class Pages extends AppTest {

	protected APPMainActivity host;

	@After
	public void resetServer() {
		AppServer.reset();
	}

	/** Posts the form to the server as the app does and returns its reply. */
	public static JSONObject api(String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/app/api.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	public static String reg(String name) throws Exception {
		return api("Ac", "UserReg", "Username", name, "Password", "pw").getJSONObject("Data").getString("Uid");
	}

	protected void open(String uid, int code, Bundle data) {
		SharePreferenceUtil.putString(RuntimeEnvironment.getApplication(), "InsertID", uid);
		host = Robolectric.buildActivity(APPMainActivity.class).setup().get();
		host.transferMsg(code, data);
	}
}
