/*
 * Robolectric unit tests of the util helpers. They cover string defaults and currency formatting,
 * reading timestamps as relative days and times, the category and condition codes, what a logout
 * clears from SessionUtil, and the two-press back handler. Each test builds the objects it needs
 * itself.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvenor.tokoplus.util.BackPressCloseHandler;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.SessionUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.util.TimeUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void stringDefaultsAndNumberFormats() {
		assertEquals("", StringUtil.defaultString(null));
		assertEquals("no info", StringUtil.defaultString("", "no info"));
		assertEquals("shop", StringUtil.defaultString("shop", "no info"));
		// The leading space is dropped and 1250000 becomes "Rp 1,250,000". A value that is not a
		// number, such as "free", comes back unchanged, and null gives "".
		assertEquals("Rp 1,250,000", StringUtil.toCurrencyFormat(" 1250000"));
		assertEquals("999", StringUtil.toNumberFormat("999"));
		assertEquals("free", StringUtil.toCurrencyFormat("free"));
		assertEquals("", StringUtil.toCurrencyFormat(null));
	}

	@Test
	public void serverDatesReadAsRelativeDaysAndTimes() {
		// A time ten days and one minute before now, in the yyyyMMddHHmmssSSSZ form. The extra
		// minute keeps the age clearly past ten whole days, so the expected "10" holds.
		String tenDaysAgo = new java.text.SimpleDateFormat("yyyyMMddHHmmssSSSZ").format(new java.util.Date(System.currentTimeMillis() - 10 * 86400000L - 60000));
		assertEquals("10", TimeUtil.getRelativeDays(tenDaysAgo));
		// Text that does not parse gives "0" from both relative readers. A bare yyyy-MM-dd date
		// gives "" from getDate.
		assertEquals("0", TimeUtil.getRelativeDays("yesterday"));
		assertEquals("0", TimeUtil.getRelativeTime(""));
		assertEquals("", TimeUtil.getDate("2014-06-10"));
		// 22 characters: 17 for yyyyMMddHHmmssSSS plus 5 for an offset such as +0000.
		assertEquals(22, TimeUtil.getDateTimeZ().length());
		assertTrue(TimeUtil.getRelativeTime(TimeUtil.getDateTimeZ()).contains("ago") || TimeUtil.getRelativeTime(TimeUtil.getDateTimeZ()).contains("now"));
	}

	@Test
	public void categoryNamesAndConditionCodesMapToTheServersValues() {
		// Display names map to the same words without spaces. An unknown category gives "", and
		// only the codes "0" and "1" have a condition name.
		assertEquals("CarsAndOtherVehicles", EtcUtil.getCategoryValue("Cars and other vehicles"));
		assertEquals("EverythingElse", EtcUtil.getCategoryValue("Everything else"));
		assertEquals("", EtcUtil.getCategoryValue("Weapons"));
		assertEquals("New", EtcUtil.getItemCdtion("0"));
		assertEquals("Used", EtcUtil.getItemCdtion("1"));
		assertEquals("", EtcUtil.getItemCdtion("7"));
		assertEquals("", EtcUtil.getItemCdtion("used"));
	}

	@Test
	public void logoutForgetsTheUserButKeepsTheLanguage() {
		SessionUtil session = new SessionUtil(RuntimeEnvironment.getApplication());
		assertEquals("", session.getEmail());
		assertFalse(session.isLoggedIn());
		// The language is set while logged in. After logoutUser the user id is empty, but the
		// language is kept.
		session.createLoginSession("u1", "Budi", "budi@example.com", "0812", "FB");
		session.setLanguage("in");
		assertTrue(session.isLoggedIn());
		assertEquals("FB", session.getLoginType());
		session.logoutUser();
		assertFalse(session.isLoggedIn());
		assertEquals("", session.getUserEID());
		assertEquals("in", session.getLanguage());
	}

	@Test
	public void secondBackPressFinishesOnlyWithinTwoSeconds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicInteger finished = new AtomicInteger();
		BackPressCloseHandler handler = new BackPressCloseHandler(activity);
		handler.setBackPressEventListener(finished::incrementAndGet);
		// The first press only arms the handler. The second comes 2.5 seconds later, past the
		// two-second window, so it arms the handler again instead of finishing. The third, right
		// after, finishes exactly once. ShadowSystemClock.advanceBy moves Robolectric's clock
		// without waiting.
		handler.onBackPressed();
		ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(2500));
		handler.onBackPressed();
		assertEquals(0, finished.get());
		handler.onBackPressed();
		assertEquals(1, finished.get());
	}
}
