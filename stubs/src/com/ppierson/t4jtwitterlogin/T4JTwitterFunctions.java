// Stand-in for T4JTwitterLogin's functions (sign-in service, not rebuilt): the signed-in Twitter account is
// kept in the "twitter_oauth" preferences that T4JTwitterLoginActivity writes.
package com.ppierson.t4jtwitterlogin;

import android.content.Context;

public class T4JTwitterFunctions {

	static final String PREFS = "twitter_oauth";

	public static boolean isConnected(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("twitter_id", 0) != 0;
	}

	public static void logOutOfTwitter(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
