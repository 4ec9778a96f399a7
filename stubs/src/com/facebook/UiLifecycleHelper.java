// Stand-in for the Facebook SDK's UiLifecycleHelper (sign-in service, not rebuilt): it follows the
// activity's life and tells the callback of the session's state when the activity resumes.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.sromku.simple.fb.SimpleFacebook;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		Session session = SimpleFacebook.getInstance().getSession();
		callback.call(session, session.isOpened() ? SessionState.OPENED : SessionState.CLOSED, null);
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
