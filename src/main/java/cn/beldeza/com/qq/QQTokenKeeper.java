/*
 * Keeps a QQ sign-in's openid, access token and expiry as strings in the private preferences file
 * qq_token, and reads them back into a new TencentQQToken object.
 */
package cn.beldeza.com.qq;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * QQ授权码保存在 SharedPreferences 中；未保存时读出的各值为 null
 */
public class QQTokenKeeper {

	private static final String PREFERENCES_NAME = "qq_token";

	public static void writeAccessToken(Context context, TencentQQToken token) {
		// commit writes the values before returning. A null getter value removes that key, so a
		// later read gives null for it.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("openid", token.getOpenid())
				.putString("access_token", token.getAccess_token())
				.putString("expires_in", token.getExpires_in())
				.commit();
	}

	public static TencentQQToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		TencentQQToken token = new TencentQQToken();
		token.setOpenid(pref.getString("openid", null));
		token.setAccess_token(pref.getString("access_token", null));
		token.setExpires_in(pref.getString("expires_in", null));
		return token;
	}
}
