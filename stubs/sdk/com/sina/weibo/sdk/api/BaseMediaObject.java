// Stands in for the Weibo SDK's media object base class; does no network work.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
