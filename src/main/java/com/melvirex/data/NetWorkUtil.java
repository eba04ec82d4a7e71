/*
 * Answers two connectivity questions about the system's active network: whether any network is
 * available, and whether that network is Wi-Fi.
 */
package com.melvirex.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	public static boolean netWorkConnection(Context context) {
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cwjManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as disconnected.
		if (netInfo != null && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false with no active network, an unavailable one, or any type other than Wi-Fi, such
	 * as mobile data.
	 */
	public static boolean isWifi(Context context) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cwjManager.getActiveNetworkInfo();
		if (netInfo == null)
			return false;
		if (netInfo.isAvailable()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				flag = true;
			}
		}
		return flag;
	}
}
