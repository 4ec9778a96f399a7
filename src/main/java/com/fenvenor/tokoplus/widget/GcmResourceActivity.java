/*
 * When no registration id is stored, onCreate starts push registration. An AsyncTask asks Google
 * Cloud Messaging for an id off the main thread and saves the result through GcmPreferenceUtil.
 */
package com.fenvenor.tokoplus.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.util.GcmPreferenceUtil;

import java.io.IOException;

// Registers the phone for push messages in the background and keeps the id for login and sign-up
public class GcmResourceActivity extends RunResourceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(GcmPreferenceUtil.instance(this).regId())) {
			// Uses the application context, so the task holds no activity that may be destroyed
			// before it finishes.
			registerInBackground(getApplicationContext(), getString(R.string.gcm_sender_id));
		}
	}

	private static void registerInBackground(final Context ctx, final String senderId) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(ctx).register(senderId);
				} catch (IOException e) {
					// A failure saves "", so the next such activity's onCreate tries again.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				// Runs on the main thread after doInBackground.
				GcmPreferenceUtil.instance(ctx).setRegId(regId);
			}
		}.execute();
	}
}
