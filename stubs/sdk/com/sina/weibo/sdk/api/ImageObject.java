// Stands in for the Weibo SDK's ImageObject; does no network work.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	/**
	 * Keeps nothing of the bitmap in this stub, unlike the SDK's ImageObject, which stores the
	 * image data.
	 */
	public void setImageObject(Bitmap bitmap) {
	}
}
