/*
 * Checks the input rules that keep forms and screens from going ahead: sign-up, settings and sell
 * forms must show the matching refusal toast and stay open. It also covers settings without a
 * signed-in user, sign-in results that leave no session, empty category and review answers, and a
 * push notice that must not post a notification. Server-side state is read back through post to
 * prove that a refused edit changed nothing.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenvenor.tokoplus.category.CategoryItemsActivity;
import com.fenvenor.tokoplus.dialog.SignUpActivity;
import com.fenvenor.tokoplus.gcm.GcmIntentService;
import com.fenvenor.tokoplus.home.HomeActivity;
import com.fenvenor.tokoplus.myshop.ReviewActivity;
import com.fenvenor.tokoplus.sell.SellActivity;
import com.fenvenor.tokoplus.setting.SettingActivity;
import com.fenvenor.tokoplus.util.SessionUtil;
import com.ppierson.t4jtwitterlogin.T4JTwitterLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FormRulesTest extends AppTestBase {

	@Test
	public void signUpRefusesABadEmailAnEmptyPasswordAndAnEmptyPhone() {
		SignUpActivity signUp = start(SignUpActivity.class, new Intent());
		// Each form breaks exactly one field, in the order name, email, password, phone. A
		// password of a single space must count as empty, like the empty phone.
		String[][] forms = { { "Dewi", "dewi@", "pw", "0813" }, { "Dewi", "dewi@example.com", " ", "0813" }, { "Dewi", "dewi@example.com", "pw", "" } };
		// answers[i] is the toast expected for forms[i], so both arrays must stay the same length
		// and order.
		int[] answers = { R.string.wrong_typed_email, R.string.enter_password, R.string.enter_phonenum };
		for (int i = 0; i < forms.length; i++) {
			AccountTest.type(signUp, R.id.signupName, forms[i][0]);
			AccountTest.type(signUp, R.id.signupEmail, forms[i][1]);
			AccountTest.type(signUp, R.id.signupPassword, forms[i][2]);
			AccountTest.type(signUp, R.id.signupPhoneNumber, forms[i][3]);
			signUp.findViewById(R.id.btnSignup).performClick();
			assertEquals(signUp.getString(answers[i]), ShadowToast.getTextOfLatestToast());
			// The activity must still be open, because the next form is typed into the same
			// screen.
			assertFalse(signUp.isFinishing());
		}
	}

	@Test
	public void settingsRefuseAnEmptyNameOrPhone() throws Exception {
		signIn("u1", "Budi", "budi@example.com");
		SettingActivity setting = start(SettingActivity.class, new Intent());
		int[] buttons = { R.id.change_name, R.id.change_phonenumber };
		int[] answers = { R.string.enter_name, R.string.enter_phonenum };
		for (int i = 0; i < buttons.length; i++) {
			setting.findViewById(buttons[i]).performClick();
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_input)).setText("");
			ItemDetailTest.clickPositive();
			assertEquals(setting.getString(answers[i]), ShadowToast.getTextOfLatestToast());
		}
		// The server still holds the seeded name and phone, so neither refused edit reached it.
		assertEquals("Budi", post("/userinfo", "uid", "u1").getString("username"));
		assertEquals("081234567890", post("/userphone", "uid", "u1").getString("phone"));
	}

	@Test
	public void settingsCloseWithoutASignedInUser() {
		// Opening settings with no session makes the activity finish at once.
		assertTrue(start(SettingActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void sellFormRefusesAMissingPriceOrCategory() {
		signIn("u1", "Budi", "budi@example.com");
		SellActivity sell = start(SellActivity.class, new Intent());
		((EditText) sell.findViewById(R.id.sell_nm)).setText("Helmet");
		sell.findViewById(R.id.sell_post).performClick();
		// With a name but no price, the price check fires first. After a price is added, the
		// missing category is what remains, so the order of the checks is pinned.
		assertEquals(sell.getString(R.string.enter_price), ShadowToast.getTextOfLatestToast());
		((EditText) sell.findViewById(R.id.sell_prc)).setText("90000");
		sell.findViewById(R.id.sell_post).performClick();
		assertEquals(sell.getString(R.string.choose_category), ShadowToast.getTextOfLatestToast());
		assertFalse(sell.isFinishing());
	}

	@Test
	public void signInProvidersWithoutAnAccountEndInTheAppsFailureHandling() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		// Each code is returned as the result of whatever the login menu started. Some results
		// make the home screen start another activity, which the test runs as the Twitter login.
		for (int result : new int[] { 102, 1011, 1021, 1031 }) {
			clickMenu(home, R.id.home_menu_login_out);
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), result, new Intent());
			Intent twitter = shadowOf(home).getNextStartedActivity();
			if (twitter != null) {
				T4JTwitterLoginActivity login = start(T4JTwitterLoginActivity.class, twitter);
				// The Twitter login finishes with result code 2 when no account is available, and
				// that same code is passed back to the home screen with no data.
				assertEquals(2, shadowOf(login).getResultCode());
				shadowOf(home).receiveResult(twitter, 2, null);
			}
			// Whatever the result code, no session may exist afterwards.
			assertFalse(new SessionUtil(app).isLoggedIn());
		}
		// At least one of the four paths must have shown the Facebook toast.
		assertTrue(ShadowToast.showedToast("No Facebook account on this phone"));
	}

	@Test
	public void emptyCategoryShowsItsEmptyView() {
		CategoryItemsActivity items = start(CategoryItemsActivity.class, new Intent().putExtra("category", "Real estate"));
		// The empty view is looked up again on each check, because it may not exist until loading
		// ends.
		idleUntil(() -> items.findViewById(R.id.empty_message) != null && items.findViewById(R.id.empty_message).isShown());
		assertEquals(items.getString(R.string.no_items), ItemDetailTest.text(items, R.id.empty_message));
	}

	@Test
	public void shopWithoutReviewsSaysSo() {
		ReviewActivity reviews = start(ReviewActivity.class, new Intent().putExtra("shopUid", "u3"));
		// Shop u3 has no reviews, so the test waits for the no_reviews toast instead of a list.
		idleUntil(() -> reviews.getString(R.string.no_reviews).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(reviews.getString(R.string.no_reviews), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletedMessagesNoticeShowsNoNotification() throws Exception {
		Intent deleted = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3");
		// The service handles the intent off the main thread. The sleep gives that work time
		// before the main looper is drained, so that any notification it posted would be seen.
		Robolectric.buildService(GcmIntentService.class, deleted).create().startCommand(0, 1);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}
}
