/*
 * Helpers shared across the app: the address of the server used for testing, converting category
 * and condition values between what the screen shows and what the server stores, device and
 * network checks, the update prompt, and switching the app's language. The category and condition
 * helpers read resources through GlobalApplication's context, so their results follow the current
 * language.
 */
package com.fenvenor.tokoplus.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fenvenor.tokoplus.GlobalApplication;
import com.fenvenor.tokoplus.R;
import com.navercorp.utilset.network.NetworkMonitor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class EtcUtil {

	// The test server's machine: the setting res/values/settings.xml debug_ip
	public static String debug_ip = GlobalApplication.getContext().getString(R.string.debug_ip);
	/**
	 * Built once from debug_ip when the class loads; the tests assign it directly, and changing
	 * debug_ip alone later does not update it.
	 */
	public static String debug_url = String.format("http://%s:8888", debug_ip);
	/**
	 * The tests set this back to false before each test.
	 */
	public static boolean alreadyCallUserInfo = false;

	// The categories as Category1Activity and SellCategoryActivity list them
	private static final int[] CATEGORIES = { R.string.motorcycle, R.string.CarsAndOtherVehicles, R.string.Clothing,
			R.string.FashionAccessoriesShoes, R.string.ToysKidsAndBaby, R.string.Electronics, R.string.HomeAndGarden,
			R.string.Hobbies, R.string.FoodAndBeverages, R.string.RealEstate, R.string.Services, R.string.FreeStuff,
			R.string.EverythingElse };

	// The device's Google account, or ""
	public static String getAccountEmail(Context ctx) {
		Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "";
	}

	// The server's key of a category, from its name as shown in the current language
	public static String getCategoryValue(String category) {
		Resources res = GlobalApplication.getContext().getResources();
		// The match is on translated text, and the resource entry name is the key. Example: the
		// current-language text of R.string.motorcycle gives "motorcycle". Text in another
		// language, or "", gives "".
		for (int id : CATEGORIES) {
			if (res.getString(id).equals(category)) {
				return res.getResourceEntryName(id);
			}
		}
		return "";
	}

	// The condition shown for an item's cdtion code
	public static String getItemCdtion(String cdtion) {
		String[] names = GlobalApplication.getContext().getResources().getStringArray(R.array.cdtion);
		// Example: "2" gives the third name in R.array.cdtion; null, a non-number or an index out
		// of range all end in the catch and give "".
		try {
			return names[Integer.parseInt(cdtion.trim())];
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static float getScreenWidthInDip(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// Example: 1080 pixels at density 3.0 is 360 dip.
		return dm.widthPixels / dm.density;
	}

	public static boolean isMyServiceRunning(Context ctx, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// Connected, and the server answers a plain request (not on the main thread)
	public static boolean isReachableServer(Context ctx, NetworkMonitor networkUtils, String url) {
		if (!networkUtils.isNetworkConnected()) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			// Three-second limits bound both the connect and the read; any exception, and any
			// status other than 200, counts as unreachable.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			int code = conn.getResponseCode();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	// Asks the server for the newest version of the app and offers the update when this one is older
	public static void service_version_auto(final Activity act) {
		new AQuery(act).ajax(DebugUtil.getServerUrl(act) + "/version", JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// json is null when the request fails; an activity that is finishing gets no
				// dialog.
				if (json == null || act.isFinishing()) {
					return;
				}
				try {
					int code = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
					// Example: if the server answers code 12 and this build's versionCode is 11,
					// the dialog opens; an equal or missing code shows nothing.
					if (json.optInt("code") > code) {
						new AlertDialog.Builder(act).setMessage(R.string.new_version)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										act.startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("market://details?id=" + act.getPackageName())));
									}
								}).setNegativeButton(R.string.cancel, null).show();
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		});
	}

	// Applies the language to the app and keeps it for the next start
	@SuppressWarnings("deprecation")
	public static void setLocale(String lang) {
		Context ctx = GlobalApplication.getContext();
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Resources res = ctx.getResources();
		// Only the locale changes in the copied configuration. Locale.setDefault above also
		// changes Locale.getDefault everywhere else, such as the language SellActivity posts.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		new SessionUtil(ctx).setLanguage(lang);
	}
}
