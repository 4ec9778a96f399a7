/*
 * Keeps a count of unread push messages in a private preferences file. instance() wraps the same
 * file each time, so the count persists across calls and restarts.
 */
package com.fenvenor.tokoplus.util;

import android.content.Context;
import android.content.SharedPreferences;

// The count of unread push messages
public class NotificationPreferenceUtil {

	private static final String PREF_NAME = "TokoPlusNotification";
	private static final String KEY_NOTI_CNT = "notiCnt";

	private SharedPreferences pref;

	private NotificationPreferenceUtil(Context ctx) {
		pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static NotificationPreferenceUtil instance(Context ctx) {
		return new NotificationPreferenceUtil(ctx);
	}

	public int notiCnt() {
		// Returns 0 when nothing has been stored.
		return pref.getInt(KEY_NOTI_CNT, 0);
	}

	public void plusNotiCnt() {
		// Reads the stored count and writes it back plus one, while initNotiCnt resets it to 0.
		pref.edit().putInt(KEY_NOTI_CNT, notiCnt() + 1).commit();
	}

	public void initNotiCnt() {
		pref.edit().putInt(KEY_NOTI_CNT, 0).commit();
	}
}
