// Stand-in for Flurry's analytics agent (an analytics service, not rebuilt): it sends nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
