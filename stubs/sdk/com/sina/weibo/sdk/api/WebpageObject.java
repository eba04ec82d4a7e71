// Stands in for the Weibo SDK's WebpageObject; does no network work.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	/**
	 * Drops the thumbnail in this stub. The SDK stores it as thumbnail data.
	 */
	public void setThumbImage(Bitmap bitmap) {
	}
}
