/*
 * Tests the account screens end to end against AppTestBase's server replacement: email login,
 * sign-up, each social sign-in, logout and server switching from the home menu, settings changes,
 * and filling in missing account details. The helpers open a dialog from the home menu, type into
 * it, press a button and hand its result back to home as the system would. Any check that depends
 * on a server answer waits with idleUntil first.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.fenvenor.tokoplus.dialog.LoginActivity;
import com.fenvenor.tokoplus.dialog.SignUpActivity;
import com.fenvenor.tokoplus.home.HomeActivity;
import com.fenvenor.tokoplus.service.UserInfoService;
import com.fenvenor.tokoplus.setting.SettingActivity;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.SessionUtil;
import com.ppierson.t4jtwitterlogin.T4JTwitterLoginActivity;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * The home screen each test starts; the dialog helpers open from its menu and hand their
	 * results back to it.
	 */
	HomeActivity home;

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	// The login dialog from the home menu, its form filled in and one of its buttons pressed; its result handed back
	LoginActivity loginDialog(String email, String password, int button) {
		// The same menu item logs out when signed in, so an open session is ended first and the
		// second click then opens the login dialog.
		if (session().isLoggedIn()) {
			clickMenu(home, R.id.home_menu_login_out);
		}
		clickMenu(home, R.id.home_menu_login_out);
		Intent request = shadowOf(home).getNextStartedActivity();
		LoginActivity login = start(LoginActivity.class, request);
		type(login, R.id.loginEmail, email);
		type(login, R.id.loginPassword, password);
		login.findViewById(button).performClick();
		// A dialog that a form error keeps open has no result to hand back.
		if (login.isFinishing()) {
			shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		}
		return login;
	}

	SessionUtil session() {
		return new SessionUtil(app);
	}

	@Test
	public void loginChecksTheFormThenTheServerTellsUnknownUserAndWrongPasswordApart() {
		home = start(HomeActivity.class, new Intent());
		// A malformed email and a password of one space are each refused without closing the
		// dialog, with a toast.
		assertFalse(loginDialog("budi", "x", R.id.btnLogin).isFinishing());
		assertEquals(home.getString(R.string.wrong_typed_email), ShadowToast.getTextOfLatestToast());
		assertFalse(loginDialog("budi@example.com", " ", R.id.btnLogin).isFinishing());
		assertEquals(home.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());

		loginDialog("nobody@example.com", "x", R.id.btnLogin);
		// idleUntil gives up silently after 15 seconds, so the assertion after it is what fails a
		// test that runs out of time.
		idleUntil(() -> home.getString(R.string.not_existed_user).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(home.getString(R.string.not_existed_user), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		loginDialog("budi@example.com", "wrong", R.id.btnLogin);
		idleUntil(() -> home.getString(R.string.wrong_email_password).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(session().isLoggedIn());

		// The server's starting data knows this email and password as user u1, named Budi.
		loginDialog("budi@example.com", "budi1234", R.id.btnLogin);
		idleUntil(() -> session().isLoggedIn());
		assertEquals("u1", session().getUserEID());
		assertEquals("Budi", session().getName());
		assertEquals(home.getString(R.string.be_login), ShadowToast.getTextOfLatestToast());
	}

	// The sign-up dialog reached from the login dialog, filled in and sent
	void signUp(String email) {
		// Pressing sign-up with the login form empty leads home to start the sign-up dialog; from
		// the second call on, loginDialog logs the earlier session out first.
		loginDialog("", "", R.id.btnSignup);
		Intent request = shadowOf(home).getNextStartedActivity();
		SignUpActivity signUp = start(SignUpActivity.class, request);
		type(signUp, R.id.signupEmail, email);
		type(signUp, R.id.signupPassword, "dewi1234");
		type(signUp, R.id.signupPhoneNumber, "0813");
		// The first press has no name and only shows a toast; the second press sends the form.
		signUp.findViewById(R.id.btnSignup).performClick();
		assertEquals(home.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
		type(signUp, R.id.signupName, "Dewi");
		signUp.findViewById(R.id.btnSignup).performClick();
		shadowOf(home).receiveResult(request, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
	}

	@Test
	public void signUpChecksTheFormAndRefusesAnEmailAlreadyUsed() throws Exception {
		home = start(HomeActivity.class, new Intent());
		signUp("dewi@example.com");
		idleUntil(() -> session().isLoggedIn());
		assertEquals("Dewi", session().getName());
		// Logging in directly on the server confirms the new account is stored there too.
		assertEquals("success", post("/loginpost", "email", "dewi@example.com", "password", "dewi1234").getString("result"));

		signUp("budi@example.com");
		String used = home.getString(R.string.already_exist_email);
		idleUntil(() -> used.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(used, ShadowToast.getTextOfLatestToast());
		assertEquals(SignUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(session().isLoggedIn());
	}

	@Test
	public void eachSignInProviderEndsInTheAppsOwnAccount() throws Exception {
		home = start(HomeActivity.class, new Intent());
		// Each provider's SDK is given an account to return; AppTestBase clears these accounts
		// after the test.
		SimpleFacebook.setAccount(new Profile("fb7", "Rina", "rina@example.com"));
		T4JTwitterLoginActivity.setAccount(77, "joko");
		PlusClient.setAccount("eko@gmail.com", new Person("gp7", "Eko", ""));
		com.kakao.Session.setAccount(707, "Wati", "");
		int[] buttons = { R.id.btnFacebookLogin, R.id.btnTwitterLogin, R.id.btnGoogleLogin, R.id.btnKakaoLogin };
		String[] names = { "Rina", "joko", "Eko", "Wati" };
		for (int i = 0; i < buttons.length; i++) {
			loginDialog("", "", buttons[i]);
			Intent next = shadowOf(home).getNextStartedActivity();
			// A started intent with a component is run as the Twitter login screen and its result
			// handed back; an intent without one just gets RESULT_OK.
			if (next != null && next.getComponent() != null) {
				Activity twitter = start(T4JTwitterLoginActivity.class, next);
				shadowOf(home).receiveResult(next, shadowOf(twitter).getResultCode(), null);
			} else if (next != null) {
				shadowOf(home).receiveResult(next, Activity.RESULT_OK, null);
			}
			idleUntil(() -> session().isLoggedIn());
			assertTrue(names[i], session().isLoggedIn());
			assertEquals(names[i], session().getName());
			// The name must also reach the server, in the userinfo for the new uid.
			assertEquals(names[i], post("/userinfo", "uid", session().getUserEID()).getString("username"));
		}
	}

	@Test
	public void menuLogsOutAndSwitchesBetweenTestAndRealServer() {
		signIn("u1", "Budi", "budi@example.com");
		home = start(HomeActivity.class, new Intent());
		assertEquals(home.getString(R.string.logout), menu(home).findItem(R.id.home_menu_login_out).getTitle());
		clickMenu(home, R.id.home_menu_login_out);
		assertFalse(session().isLoggedIn());
		assertEquals(home.getString(R.string.be_logout), ShadowToast.getTextOfLatestToast());

		// The first switch gives the test server on port 8888, built from debug_ip rather than the
		// per-test port AppTestBase set; the second gives the real server URL.
		clickMenu(home, R.id.home_menu_chg_server);
		assertEquals("http://127.0.0.1:8888", EtcUtil.debug_url);
		clickMenu(home, R.id.home_menu_chg_server);
		assertEquals("https://app-server.example", EtcUtil.debug_url);
	}

	@Test
	public void settingsChangeNamePhonePasswordAndLanguage() throws Exception {
		signIn("u1", "Budi", "budi@example.com");
		SettingActivity setting = start(SettingActivity.class, new Intent());
		setting.findViewById(R.id.change_name).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_input)).setText("Budi Santoso");
		ItemDetailTest.clickPositive();
		idleUntil(() -> "Budi Santoso".equals(session().getName()));
		assertEquals("Budi Santoso", post("/userinfo", "uid", "u1").getString("username"));

		setting.findViewById(R.id.change_phonenumber).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_input)).setText("0899");
		ItemDetailTest.clickPositive();
		idleUntil(() -> "0899".equals(session().getPhone()));
		assertEquals("0899", post("/userphone", "uid", "u1").getString("phone"));

		// Each row holds the current, new and confirm passwords, paired with the toast at the same
		// index in answers: missing new password, mismatch, wrong current password, then success.
		String[][] tries = { { "budi1234", "", "" }, { "budi1234", "new1", "new2" }, { "wrong", "new1", "new1" }, { "budi1234", "new1", "new1" } };
		int[] answers = { R.string.enter_password, R.string.error_password_check, R.string.current_password_error_check, R.string.edited };
		for (int i = 0; i < tries.length; i++) {
			setting.findViewById(R.id.change_password).performClick();
			android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.current_password)).setText(tries[i][0]);
			((EditText) dialog.findViewById(R.id.new_password)).setText(tries[i][1]);
			((EditText) dialog.findViewById(R.id.confirm_password)).setText(tries[i][2]);
			ItemDetailTest.clickPositive();
			String expected = setting.getString(answers[i]);
			idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
		// The new password works on the server, not only on the phone.
		assertEquals("success", post("/loginpost", "email", "budi@example.com", "password", "new1").getString("result"));

		setting.findViewById(R.id.change_lang).performClick();
		// Item 1 selects "in". The expected value goes through Locale, as setLocale does, so both
		// sides get the same code.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(new Locale("in").getLanguage(), Locale.getDefault().getLanguage());
		assertEquals("in", session().getLanguage());
		// A language change restarts the app with an ACTION_MAIN intent, and a new settings screen
		// shows the new language's label.
		assertEquals(Intent.ACTION_MAIN, shadowOf(setting).getNextStartedActivity().getAction());
		assertEquals("Bahasa", ((android.widget.Button) start(SettingActivity.class, new Intent()).findViewById(R.id.change_lang)).getText().toString());
	}

	@Test
	public void accountDetailsAreFilledInWhenTheNameIsMissing() {
		// A session with an id but no name makes the home screen start UserInfoService, which the
		// test then runs by hand.
		new SessionUtil(app).createLoginSession("u3", "", "", "");
		start(HomeActivity.class, new Intent());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.fenvenor.tokoplus.service.UserInfoService", service.getAction());
		Robolectric.buildService(UserInfoService.class, service).create().startCommand(0, 1);
		idleUntil(() -> !session().getName().isEmpty());
		// The values for u3 come from the server replacement's starting data.
		assertEquals("Andi", session().getName());
		assertEquals("andi@example.com", session().getEmail());
		assertEquals("085711112222", session().getPhone());
	}
}
