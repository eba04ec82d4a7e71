// Stands in for the Weibo SDK's SsoHandler; does no network work.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoHandler {
	private static String testUid;
	private static String testToken;
	private static long testExpiresIn;
	private static JSONObject testUser;

	/** Test hook: with an account, authorize completes and UsersAPI.show gives its user. A null uid clears it. */
	public static void setTestAccount(String uid, String accessToken, long expiresIn,
			String screenName, String gender, String location, String profileImageUrl) {
		testUid = uid;
		testToken = accessToken;
		testExpiresIn = expiresIn;
		testUser = null;
		if (uid == null) {
			return;
		}
		try {
			testUser = new JSONObject().put("idstr", uid).put("screen_name", screenName)
					.put("gender", gender).put("location", location)
					.put("profile_image_url", profileImageUrl);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The test account's user JSON if uid is its uid, else null. */
	public static String getTestUser(String uid) {
		if (testUser == null || !testUid.equals(uid)) {
			return null;
		}
		return testUser.toString();
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Answers at once: onComplete with the test account, or onCancel without one. The SDK first
	 * opens the Weibo client or a web page.
	 */
	public void authorize(WeiboAuthListener listener) {
		if (testUser == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", testUid);
		values.putString("access_token", testToken);
		values.putString("expires_in", String.valueOf(testExpiresIn));
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
