// Stand-in for Naver's utilset NetworkMonitor (a utility library that no registry serves): reads the
// phone's connectivity and Wi-Fi services.
package com.navercorp.utilset.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkMonitor {

	private static NetworkMonitor instance;
	private final Context context;

	private NetworkMonitor(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor(context);
		}
		return instance;
	}

	public static synchronized void destroy() {
		instance = null;
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getWifiMacAddress() {
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}
}
