// Stand-in for Simple Facebook (sign-in service, not rebuilt): the phone has no Facebook account, so a
// login answers onFail, unless a test's own call to setAccount() has given the account it then signs in.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

	private static final SimpleFacebook instance = new SimpleFacebook();
	private static Profile account;
	private boolean opened;

	public static void setAccount(Profile profile) {
		account = profile;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return instance;
	}

	public static SimpleFacebook getInstance() {
		return instance;
	}

	public void login(OnLoginListener listener) {
		if (account == null) {
			listener.onFail("No Facebook account on this phone");
		} else {
			opened = true;
			listener.onLogin();
		}
	}

	public void logout(OnLogoutListener listener) {
		opened = false;
		listener.onLogout();
	}

	public void getProfile(OnProfileListener listener) {
		if (opened) {
			listener.onComplete(account);
		} else {
			listener.onFail("Not logged in to Facebook");
		}
	}

	public Session getSession() {
		return new Session(opened ? SessionState.OPENED : SessionState.CLOSED);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
