// Stands in for the QQ SDK's UserInfo; does no network work.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers at once from Tencent's test profile instead of asking QQ.
	 */
	public void getUserInfo(IUiListener listener) {
		JSONObject profile = Tencent.getTestProfile(token.openId);
		if (profile == null) {
			listener.onError(new UiError("未登录QQ"));
		} else {
			listener.onComplete(profile);
		}
	}
}
