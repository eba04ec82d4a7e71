// Stands in for the Weibo SDK's IWeiboHandler; does no network work.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
