// Stands in for the Weibo SDK's IWeiboShareAPI; does no network work.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean sendRequest(Activity activity, BaseRequest request);
}
