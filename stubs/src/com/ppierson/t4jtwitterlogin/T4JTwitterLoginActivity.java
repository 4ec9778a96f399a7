// Stand-in for T4JTwitterLogin's login screen (sign-in service, not rebuilt): the phone has no Twitter
// account, so it answers result 2, unless a test's own call to setAccount() has given the account it then
// keeps (twitter_id, screen_name) and answers result 1 for.
package com.ppierson.t4jtwitterlogin;

import android.app.Activity;
import android.os.Bundle;

public class T4JTwitterLoginActivity extends Activity {

	public static boolean callDestory;
	private static long accountId;
	private static String accountScreenName;

	public static void setAccount(long id, String screenName) {
		accountId = id;
		accountScreenName = screenName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (accountScreenName == null) {
			setResult(2);
		} else {
			getSharedPreferences(T4JTwitterFunctions.PREFS, MODE_PRIVATE).edit().putLong("twitter_id", accountId)
					.putString("screen_name", accountScreenName).commit();
			setResult(1);
		}
		finish();
	}
}
