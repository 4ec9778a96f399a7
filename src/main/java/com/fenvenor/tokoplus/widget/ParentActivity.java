/*
 * Each instance registers itself in one static list from onCreate to onDestroy, so
 * finishAllActivity can close every open screen.
 */
package com.fenvenor.tokoplus.widget;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

// The base of every screen
public class ParentActivity extends SherlockFragmentActivity {

	// The screens that live now
	public static class ActivityManager {
		private final List<Activity> activities = new ArrayList<Activity>();

		public void finishAllActivity() {
			// Iterates over a copy, so removals made in onDestroy cannot disturb the loop.
			for (Activity activity : new ArrayList<Activity>(activities)) {
				activity.finish();
			}
		}
	}

	/**
	 * Static, so one list is shared by the instances of every subclass.
	 */
	protected static final ActivityManager am = new ActivityManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		am.activities.add(this);
	}

	@Override
	protected void onDestroy() {
		am.activities.remove(this);
		super.onDestroy();
	}
}
