// Stand-in for Google Play services' ConnectionResult (sign-in service, not rebuilt): the phone has no
// Google+ account to choose, so there is no resolution unless a test's own call has set one (PlusClient).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.plus.PlusClient;

public class ConnectionResult {

	public static final int SIGN_IN_REQUIRED = 4;

	public boolean hasResolution() {
		return PlusClient.hasAccount();
	}

	// The account chooser: answers RESULT_OK to the activity when there is an account to choose
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			throw new IntentSender.SendIntentException("No Google account on this phone");
		}
		PlusClient.chooseAccount();
		activity.startActivityForResult(new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"), requestCode);
	}
}
