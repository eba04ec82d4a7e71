// Stands in for the Weibo SDK's TextObject; does no network work.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
