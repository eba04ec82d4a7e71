// Stands in for the Weibo SDK's AuthInfo; does no network work.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	/**
	 * Keeps none of its arguments, unlike the SDK's AuthInfo.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
