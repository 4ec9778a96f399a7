/*
 * Tracks back presses on the uptime clock so a hosting activity can require a confirming second
 * press. The activity forwards its onBackPressed here and supplies the finishing action as a
 * listener.
 */
package com.fenvenor.tokoplus.util;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.fenvenor.tokoplus.R;

// A first back press tells the user to press again; a second within two seconds ends the app
public class BackPressCloseHandler {

	public interface BackPressListener {
		void onFinishEvent();
	}

	private static final long INTERVAL = 2000;

	private Activity activity;
	private BackPressListener listener;
	/**
	 * Starts more than INTERVAL before zero, so the very first press falls outside the window at
	 * any uptime.
	 */
	private long backKeyPressedTime = -INTERVAL - 1;

	public BackPressCloseHandler(Activity activity) {
		this.activity = activity;
	}

	public void setBackPressEventListener(BackPressListener listener) {
		this.listener = listener;
	}

	public void onBackPressed() {
		long now = SystemClock.uptimeMillis();
		// Example: a press at 10000 ms shows the toast, and one at 11500 is within 12000 and fires
		// the listener. A press at 12500 would instead restart the window. With no listener set,
		// the second press does nothing.
		if (now > backKeyPressedTime + INTERVAL) {
			backKeyPressedTime = now;
			Toast.makeText(activity, activity.getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
		} else if (listener != null) {
			listener.onFinishEvent();
		}
	}
}
