// Stands in for the Weibo SDK's UsersAPI; does no network work.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/**
	 * Answers from SsoHandler's test account and ignores the token that the SDK would send.
	 */
	public void show(long uid, RequestListener listener) {
		String user = SsoHandler.getTestUser(String.valueOf(uid));
		if (user == null) {
			listener.onWeiboException(new WeiboException("未授权"));
		} else {
			listener.onComplete(user);
		}
	}
}
