// Stands in for the WeChat SDK's request base class; does no network work.
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseReq {
	public String transaction;
}
