// Stands in for the QQ SDK's Tencent; does no network work.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static JSONObject testLogin;
	private static JSONObject testProfile;
	private String openId;
	private String accessToken;

	/** Test hook: with an account, login and shareToQQ complete and UserInfo gives its profile. A null openId clears it. */
	public static void setTestAccount(String openId, String accessToken, String expiresIn,
			String nickname, String gender, String province, String city, String figureUrl) {
		if (openId == null) {
			testLogin = null;
			testProfile = null;
			return;
		}
		try {
			testLogin = new JSONObject().put("openid", openId).put("access_token", accessToken)
					.put("expires_in", expiresIn);
			testProfile = new JSONObject().put("nickname", nickname).put("gender", gender)
					.put("province", province).put("city", city).put("figureurl_qq_2", figureUrl);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The test account's profile if openId is its open id, else null. */
	public static JSONObject getTestProfile(String openId) {
		if (testLogin == null || !testLogin.optString("openid").equals(openId)) {
			return null;
		}
		return testProfile;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * Drops expiresIn, so isSessionValid here never sees the session lapse, unlike the SDK's
	 * Tencent.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public QQToken getQQToken() {
		return new QQToken(openId, accessToken);
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null;
	}

	/**
	 * Answers at once from the test account. The SDK opens QQ or a web page and answers through
	 * onActivityResult.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (testLogin == null) {
			listener.onCancel();
			return;
		}
		openId = testLogin.optString("openid");
		accessToken = testLogin.optString("access_token");
		listener.onComplete(testLogin);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (testLogin == null) {
			listener.onCancel();
		} else {
			listener.onComplete(new JSONObject());
		}
	}
}
