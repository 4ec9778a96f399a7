/*
 * Keeps the signed-in user's id, name, contact details, login type, profile picture,
 * push-registration flag, linked account ids and language in a private preferences file. Each
 * setter commits its own edit at once, so setting several fields writes several times.
 * createLoginSession writes the core fields and the logged-in flag in a single edit. Text getters
 * return "" for anything never stored.
 */
package com.fenvenor.tokoplus.util;

import android.content.Context;
import android.content.SharedPreferences;

// The signed-in user, kept in SharedPreferences.
public class SessionUtil {

	private static final String PREF_NAME = "TokoPlusSession";
	private static final String IS_LOGIN = "IsLoggedIn";
	private static final String KEY_EID = "eid";
	private static final String KEY_NAME = "name";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_LOGIN_TYPE = "loginType";
	private static final String KEY_PROFILE_IMAGE_URL = "profileImageURL";
	private static final String KEY_IS_REG_ID = "isRegId";
	private static final String KEY_LINK_FACEBOOK = "linkFacebook";
	private static final String KEY_LINK_TWITTER = "linkTwitter";
	private static final String KEY_LINK_GOOGLE = "linkGoogle";
	private static final String KEY_LINK_KAKAOTALK = "linkKakaotalk";
	private static final String KEY_LANGUAGE = "language";

	private SharedPreferences pref;

	public SessionUtil(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void createLoginSession(String eid, String username, String email, String phone) {
		// Without a login type, the session stores "".
		createLoginSession(eid, username, email, phone, "");
	}

	public void createLoginSession(String eid, String username, String email, String phone, String loginType) {
		// A single commit, so the logged-in flag and the fields appear together.
		pref.edit().putBoolean(IS_LOGIN, true).putString(KEY_EID, eid).putString(KEY_NAME, username)
				.putString(KEY_EMAIL, email).putString(KEY_PHONE, phone).putString(KEY_LOGIN_TYPE, loginType).commit();
	}

	// Signs out: everything but the chosen language goes.
	public void logoutUser() {
		// The editor applies clear before the puts whatever their order, so the language read here
		// is written back after everything else is erased.
		pref.edit().clear().putString(KEY_LANGUAGE, getLanguage()).commit();
	}

	private String get(String key) {
		// defaultString maps null to "", so callers never receive null.
		return StringUtil.defaultString(pref.getString(key, ""));
	}

	private void put(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	/**
	 * false before any login and after logout.
	 */
	public boolean isLoggedIn() { return pref.getBoolean(IS_LOGIN, false); }
	public void setIsLoggedIn(boolean isLoggedIn) { pref.edit().putBoolean(IS_LOGIN, isLoggedIn).commit(); }
	public String getUserEID() { return get(KEY_EID); }
	public void setUserEID(String eid) { put(KEY_EID, eid); }
	public String getName() { return get(KEY_NAME); }
	public void setName(String name) { put(KEY_NAME, name); }
	public String getEmail() { return get(KEY_EMAIL); }
	public void setEmail(String email) { put(KEY_EMAIL, email); }
	public String getPhone() { return get(KEY_PHONE); }
	public void setPhone(String phone) { put(KEY_PHONE, phone); }
	public String getLoginType() { return get(KEY_LOGIN_TYPE); }
	public void setLoginType(String loginType) { put(KEY_LOGIN_TYPE, loginType); }
	public String getProfileImageURL() { return get(KEY_PROFILE_IMAGE_URL); }
	public void setProfileImageURL(String url) { put(KEY_PROFILE_IMAGE_URL, url); }
	/**
	 * Returns 0 when never set.
	 */
	public int getIsRegId() { return pref.getInt(KEY_IS_REG_ID, 0); }
	public void setIsRegId(int isRegId) { pref.edit().putInt(KEY_IS_REG_ID, isRegId).commit(); }
	/**
	 * Each link setter stores the linked account's id under its own key.
	 */
	public void setIsLinkFacebook(String id) { put(KEY_LINK_FACEBOOK, id); }
	public void setIsLinkTwitter(String id) { put(KEY_LINK_TWITTER, id); }
	public void setIsLinkGoogle(String id) { put(KEY_LINK_GOOGLE, id); }
	public String getIsLinkGoogle() { return get(KEY_LINK_GOOGLE); }
	public void setIsLinkKakaotalk(String id) { put(KEY_LINK_KAKAOTALK, id); }
	public String getLanguage() { return get(KEY_LANGUAGE); }
	public void setLanguage(String language) { put(KEY_LANGUAGE, language); }
}
