/*
 * Connectivity check through ConnectivityManager. With no active network the info is null, which
 * is treated as not connected.
 */
package com.lorsalia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateConect {

	/**
	 * True when the active network is connected.
	 */
	public static boolean hasNetWorkConection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
