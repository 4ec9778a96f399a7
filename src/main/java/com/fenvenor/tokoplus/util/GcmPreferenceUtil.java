/*
 * Stores the push registration id in its own private preferences file. Each instance() call
 * returns a new wrapper over that same file, so all wrappers see the same value.
 */
package com.fenvenor.tokoplus.util;

import android.content.Context;
import android.content.SharedPreferences;

// The push registration id
public class GcmPreferenceUtil {

	private static final String PREF_NAME = "TokoPlusGcm";
	private static final String KEY_REG_ID = "regId";

	private SharedPreferences pref;

	private GcmPreferenceUtil(Context ctx) {
		pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static GcmPreferenceUtil instance(Context ctx) {
		return new GcmPreferenceUtil(ctx);
	}

	public String regId() {
		// Returns "" until an id has been saved.
		return pref.getString(KEY_REG_ID, "");
	}

	public void setRegId(String regId) {
		// commit writes synchronously before returning.
		pref.edit().putString(KEY_REG_ID, regId).commit();
	}
}
