package com.easemob.chatuidemo.utils;

import android.content.Context;

import com.melvirex.data.NetWorkUtil;

public class CommonUtils {

	public static boolean isNetWorkConnected(Context context) {
		return NetWorkUtil.netWorkConnection(context);
	}
}
