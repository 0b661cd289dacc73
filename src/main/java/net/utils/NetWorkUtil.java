/*
 * Static queries on the ConnectivityManager. They report a coarse kind for the active network and
 * whether Wi-Fi, mobile or any active network is connected.
 */
package net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状况
 */
public class NetWorkUtil {

	/**
	 * @return -1 无网络, 1 WIFI, 2 wap 网络, 3 net 网络
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only a missing active network gives -1. Whether it is connected is not checked in this
		// method.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// 移动网络的接入点名称含 "wap" 时为 wap 网络
		if (info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase().contains("wap")) {
			// The extra info is lowercased first, so the match ignores case: "MyWap" gives 2. A
			// null extra info falls through to 3.
			return 2;
		}
		// Every other case lands here, including mobile without wap and any type other than Wi-Fi
		// or mobile.
		return 3;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null info, as for a device without that radio, reads as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isMobileConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
