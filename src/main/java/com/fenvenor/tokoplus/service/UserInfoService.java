/*
 * A started service that refreshes the signed-in user's profile from the server into the session,
 * then stops itself. Each start posts the session's user id to /userinfo. userInfoCallback copies
 * username, email, phone and login type into SessionUtil only on HTTP 200 with result "success",
 * and calls stopSelf in every case. getGpProfile posts the stored profile fields to /snsloginpost,
 * and its signUp callback only stops the service. onBind returns null, so the service cannot be
 * bound.
 */
package com.fenvenor.tokoplus.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.fenvenor.tokoplus.util.DebugUtil;
import com.fenvenor.tokoplus.util.SessionUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoService extends Service {

	protected String aUrl;
	protected AQuery aq;
	protected Context ctx;

	protected SessionUtil session;
	protected ToastUtil toast;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		// The fields set here exist before any onStartCommand runs, since Android calls onCreate
		// first.
		super.onCreate();

		aq = new AQuery(this);
		aUrl = DebugUtil.getServerUrl(this);
		ctx = this;
		
		session = new SessionUtil(getApplicationContext());
		
		toast = new ToastUtil(this);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Every start sends a new request, so repeated starts can have requests in flight at the
		// same time.
		String url = aUrl + "/userinfo";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", session.getUserEID());
		// The callback is named as a string, so userInfoCallback must stay public with this exact
		// name and parameter list.
		aq.ajax(url, params, JSONObject.class, this, "userInfoCallback");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	public void userInfoCallback(String url, JSONObject json, AjaxStatus status) {

		int code = status.getCode();
		if (code == 200) {

			// optString yields an empty string when "result" is absent, so a missing field takes
			// the non-success path and leaves the session unchanged.
			String result = StringUtil.defaultString(json.optString("result"));
			if (result.equals("success")) {

				String username = json.optString("username");
				String email = json.optString("email");
				String phone = json.optString("phone");
				String loginType = json.optString("loginType");

				session.setName(username);
				session.setEmail(email);
				session.setPhone(phone);
				session.setLoginType(loginType);

			}
		}

		// stopSelf with no start id stops the service even if another start's request is still
		// pending.
		stopSelf();
	}

	/**
	 * Sends the stored name, email, login type, Google link value and profile image URL, with
	 * phone always sent as an empty string.
	 */
	public void getGpProfile() {

		String url = aUrl + "/snsloginpost";

		String username = session.getName();
		String email = session.getEmail();
		String phone = "";
		String signupType = session.getLoginType();
		String googleId = session.getIsLinkGoogle();
		String profileImageURL = session.getProfileImageURL();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("username", username);
		params.put("phone", phone);
		params.put("googleId", googleId);
		params.put("signupType", signupType);
		params.put("profileImageURL", profileImageURL);
		aq.ajax(url, params, JSONObject.class, this, "signUp");
	}

	/**
	 * The server response is not read; receiving it only ends the service.
	 */
	public void signUp(String url, JSONObject json, AjaxStatus status) {
		stopSelf();
	}

}
