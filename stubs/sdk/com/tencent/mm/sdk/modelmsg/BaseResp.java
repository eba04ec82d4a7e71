// Stands in for the WeChat SDK's answer base class; does no network work.
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseResp {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}
}
