/*
 * Saves a Weibo Oauth2AccessToken's uid, token, refresh token and expiry time in the private
 * preferences file weibo_token, and builds a fresh token object from them.
 */
package cn.beldeza.com.wbapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权信息保存在 SharedPreferences 中
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putString("refresh_token", token.getRefreshToken())
				.putLong("expires_in", token.getExpiresTime())
				.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// A token object is always returned, even when nothing was ever saved. Unlike the nulls of
		// QQTokenKeeper, a missing value comes back as an empty string, and a missing expiry as 0.
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setRefreshToken(pref.getString("refresh_token", ""));
		token.setExpiresTime(pref.getLong("expires_in", 0));
		return token;
	}
}
