// Stands in for the Weibo SDK's BaseResponse; does no network work.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
