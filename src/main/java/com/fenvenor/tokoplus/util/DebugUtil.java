package com.fenvenor.tokoplus.util;

import android.content.Context;

public class DebugUtil {

	public static final String REAL_SERVER_URL = "https://app-server.example";

	// The server every request goes to: the test server on a developer's device.
	public static String getServerUrl(Context ctx) {
		// debug_url is read on every call, so changing it switches the server at once.
		return TestUtil.isTestDevice(ctx) ? EtcUtil.debug_url : REAL_SERVER_URL;
	}
}
