/*
 * Gates Flurry analytics by build type: debug builds skip starting and ending sessions.
 */
package com.fenvenor.tokoplus.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.fenvenor.tokoplus.BuildConfig;

public class TestUtil {

	// A developer's device: a debug build.
	public static boolean isTestDevice(Context ctx) {
		return BuildConfig.DEBUG;
	}

	public static void flurryStart(Context ctx) {
		if (!isTestDevice(ctx)) {
			// flurryStop skips on the same condition, so starts and ends stay paired.
			FlurryAgent.onStartSession(ctx, "YOUR_FLURRY_API_KEY");
		}
	}

	public static void flurryStop(Context ctx) {
		if (!isTestDevice(ctx)) {
			FlurryAgent.onEndSession(ctx);
		}
	}
}
