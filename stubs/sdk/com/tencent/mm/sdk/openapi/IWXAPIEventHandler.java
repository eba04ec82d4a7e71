// Stands in for the WeChat SDK's IWXAPIEventHandler; does no network work.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.BaseReq;
import com.tencent.mm.sdk.modelmsg.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
