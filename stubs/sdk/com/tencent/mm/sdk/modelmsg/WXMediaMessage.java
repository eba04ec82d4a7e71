// Stands in for the WeChat SDK's WXMediaMessage; does no network work.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Drops the thumbnail, while the SDK stores it as thumbData.
	 */
	public void setThumbImage(Bitmap thumb) {
	}
}
