// Stands in for the Weibo SDK's WeiboMultiMessage; does no network work.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
