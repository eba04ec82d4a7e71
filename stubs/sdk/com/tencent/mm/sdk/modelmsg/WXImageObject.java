// Stands in for the WeChat SDK's WXImageObject; does no network work.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	/**
	 * Keeps nothing of the bitmap, while the SDK's WXImageObject stores its image data.
	 */
	public WXImageObject(Bitmap bmp) {
	}
}
