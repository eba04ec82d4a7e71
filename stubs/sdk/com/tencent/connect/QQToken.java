// Stands in for the QQ SDK's token class; does no network work.
package com.tencent.connect;

public class QQToken {
	final String openId;
	final String accessToken;

	/**
	 * Built from an open id and a token here. The SDK's QQToken is built from the app id.
	 */
	public QQToken(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}
}
