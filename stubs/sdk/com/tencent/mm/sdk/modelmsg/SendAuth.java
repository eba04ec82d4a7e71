// Stands in for the WeChat SDK's SendAuth; does no network work.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
