// Stands in for the Weibo SDK's WeiboMessage; does no network work.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
