// Stands in for the WeChat SDK's WXWebpageObject; does no network work.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
