// Stands in for the Weibo SDK's LogUtil; does no network work.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
