// Stands in for the Weibo SDK's WeiboException; does no network work.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
