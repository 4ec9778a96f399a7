/*
 * Follows one comment push from the broadcast to the notification and back into the app. The
 * broadcast must start GcmIntentService, which posts a notification counting one message. The
 * notification's saved intent stack is then started, and the detail list must open scrolled to its
 * last row with the unread counter reset.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fenvenor.tokoplus.gcm.GcmIntentService;
import com.fenvenor.tokoplus.item.ItemDetailActivity;
import com.fenvenor.tokoplus.util.NotificationPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

public class PushTest extends AppTestBase {

	@Test
	public void commentPushBecomesANotificationThatOpensTheItemAtItsLastComment() throws Exception {
		// Eight stored comments make the detail list longer than the screen, so the final scroll
		// position is meaningful.
		for (int i = 0; i < 8; i++) {
			post("/commentinspost", "itemeid", "i1", "touid", "u1", "uid", "u3", "nm", "Andi", "comment", "Question " + i);
		}
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("itemeid", "i1")
				.putExtra("itemenm", "Polygon mountain bike").putExtra("nm", "Andi").putExtra("comment", "Can you ship?");
		// The push goes out as an ordered broadcast, and its receiver is expected to hand it on as
		// a service start.
		app.sendOrderedBroadcast(push, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		// The service is run by hand with the intent the receiver started.
		Robolectric.buildService(GcmIntentService.class, handed).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification posting happens asynchronously, so the test waits for the first one.
		idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());

		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Polygon mountain bike", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Andi: Can you ship?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, shown.number);

		// The last saved intent is the one for the detail screen.
		Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
		// Touch mode is set before the detail opens, as the scroll to the last row is checked
		// afterwards.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ItemDetailActivity detail = start(ItemDetailActivity.class, stack[stack.length - 1]);
		ListView list = (ListView) detail.findViewById(R.id.item_dtl_list);
		idleUntil(() -> list.getAdapter().getCount() == 10);
		// Opening the item from the notification clears the stored notification count.
		assertEquals(0, NotificationPreferenceUtil.instance(app).notiCnt());
		// Drains the main looper so any pending scroll is applied before positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 9 is the last of the 10 rows, and a first visible position above 0 shows the
		// list really scrolled.
		assertEquals(9, list.getLastVisiblePosition());
		assertTrue(list.getFirstVisiblePosition() > 0);
	}
}
