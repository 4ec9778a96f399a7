package com.fenvenor.tokoplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvenor.tokoplus.entity.LocEntity;

import java.util.Locale;

// The phone's country and place
public class LocationUtil {

	private static final String PREF_NAME = "TokoPlusLocation";
	private static final String KEY_CTRYCODE = "ctrycode";

	private Context ctx;
	private SharedPreferences pref;

	public LocationUtil(Context ctx) {
		this.ctx = ctx;
		pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	// Works out the country from the network, then the SIM, then the locale, and keeps it
	public void createCountryCode() {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm == null ? null : tm.getNetworkCountryIso();
		if (TextUtils.isEmpty(code) && tm != null) {
			code = tm.getSimCountryIso();
		}
		if (TextUtils.isEmpty(code)) {
			code = Locale.getDefault().getCountry();
		}
		pref.edit().putString(KEY_CTRYCODE, StringUtil.defaultString(code).toUpperCase(Locale.US)).commit();
	}

	public String getCountryCode() {
		return pref.getString(KEY_CTRYCODE, "");
	}

	// The country and, where the phone knows it, the last place it was
	public LocEntity getLocation() {
		LocEntity loc = new LocEntity();
		loc.ctrycode = getCountryCode();
		loc.loc = new Locale("", loc.ctrycode).getDisplayCountry();
		loc.lat = "";
		loc.lng = "";
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null) {
				loc.lat = String.valueOf(last.getLatitude());
				loc.lng = String.valueOf(last.getLongitude());
			}
		} catch (RuntimeException e) {
			// no location provider or no permission: the country alone
		}
		return loc;
	}
}
