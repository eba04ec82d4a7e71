// Stands in for the Weibo SDK's Oauth2AccessToken; does no network work.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String uid;
	private String token;
	private String refreshToken;
	private long expiresTime;
	private String phoneNum;

	/** Reads "uid", "access_token", "refresh_token", "expires_in" (seconds from now) and "phone_num". */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.uid = values.getString("uid");
		accessToken.token = values.getString("access_token");
		accessToken.refreshToken = values.getString("refresh_token");
		accessToken.phoneNum = values.getString("phone_num");
		try {
			accessToken.expiresTime = System.currentTimeMillis()
					+ Long.parseLong(values.getString("expires_in")) * 1000;
		} catch (NumberFormatException e) {
			accessToken.expiresTime = 0;
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
