package com.fenvenor.tokoplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.plus.PlusClient;
import com.fenvenor.tokoplus.home.HomeActivity;
import com.fenvenor.tokoplus.home.SplashActivity;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.SessionUtil;

import com.navercorp.utilset.network.NetworkMonitor;
import com.ppierson.t4jtwitterlogin.T4JTwitterLoginActivity;
import com.sromku.simple.fb.SimpleFacebook;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import marketserver.MarketServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

// The phone (Robolectric) and the server replacement, started in this JVM for each test
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MarketServer server;
	protected Application app;
	private Locale locale = Locale.getDefault();

	@Before
	public void startServer() throws Exception {
		// Port 0 takes a free port. debug_url is pointed at it so the app's requests reach this
		// server.
		server = MarketServer.start(0, "stubs/server/data.txt");
		EtcUtil.debug_url = String.format("http://%s:%d", EtcUtil.debug_ip, server.port());
		app = RuntimeEnvironment.getApplication();
		// A static flag, reset so one test's state does not carry into the next.
		EtcUtil.alreadyCallUserInfo = false;
	}

	@After
	public void stopServer() {
		server.stop();
		// Tests that change the language leave the default changed. It is restored here.
		Locale.setDefault(locale);
		NetworkMonitor.destroy();
		SimpleFacebook.setAccount(null);
		PlusClient.setAccount(null, null);
		com.kakao.Session.setAccount(0, null, null);
		T4JTwitterLoginActivity.setAccount(0, null);
	}

	// A request to the server replacement, as the app makes it (a form POST); its JSON answer
	JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// keyValues alternate key and value. An odd count throws at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		// This goes straight to the port and does not depend on debug_url.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter reads the whole body as one token. A non-2xx answer makes
			// getInputStream throw.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	// The phone is in Indonesia, where the starting items are
	static void phoneInIndonesia() {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkCountryIso("id");
	}

	// As the launcher starts the app: the splash screen, its animation run to its end, then the screen it opens
	static HomeActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash must open its next screen within 3 s of looper time, or no next activity is
		// found.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		HomeActivity home = start(HomeActivity.class, shadowOf(splash).getNextStartedActivity());
		idleUntil(() -> !texts(home, R.id.listItNm).isEmpty());
		return home;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// Runs the main looper, its clock going on with the time, until the condition holds (AQuery and Volley answer on their own threads)
	static void idleUntil(BooleanSupplier condition) {
		// After 15 s this returns quietly and lets the following assertion report the failure.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	// The texts of the views with this id under the activity's window, in order
	static List<String> texts(Activity activity, int id) {
		List<String> found = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), id, found);
		return found;
	}

	private static void collect(View view, int id, List<String> found) {
		// Only views that are shown count. Hidden views with the same id are skipped.
		if (view.getId() == id && view instanceof TextView && view.isShown()) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	// The options menu as the phone builds it, then one of its items chosen
	static Menu menu(Activity activity) {
		// Built fresh on each call, so titles reflect the current session.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static void clickMenu(Activity activity, int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(id));
	}

	static void signIn(String eid, String name, String email) {
		new SessionUtil(RuntimeEnvironment.getApplication()).createLoginSession(eid, name, email, "");
	}
}
