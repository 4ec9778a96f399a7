/*
 * Provides the login, sign-up and logout layer shared by screens that extend this activity,
 * covering email accounts plus Facebook, Twitter, Google+ and Kakao sign-in. Results from
 * LoginActivity and SignUpActivity are turned by onActivityResult into POSTs to the server at
 * aUrl, and AQuery calls login or signUp back by name. Each social provider, once its SDK reports
 * success, funnels into callSNSLogin. That path writes a provisional session marked not logged in
 * and posts it to /snsloginpost, and SnsSignUp completes the session with the server's eid.
 * logoutBundle clears the app session and every provider together, while the lifecycle overrides
 * keep the Facebook helper and the PlusClient in step with the activity.
 */
package com.fenvenor.tokoplus.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.kakao.APIErrorResult;
import com.kakao.KakaoTalkHttpResponseHandler;
import com.kakao.KakaoTalkProfile;
import com.kakao.KakaoTalkService;
import com.kakao.LogoutResponseCallback;
import com.kakao.MeResponseCallback;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.authorization.authcode.AuthType;
import com.kakao.exception.KakaoException;
import com.kakao.helper.TalkProtocol;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.category.Category1Activity;
import com.fenvenor.tokoplus.dialog.LoginActivity;
import com.fenvenor.tokoplus.dialog.SignUpActivity;
import com.fenvenor.tokoplus.home.HomeActivity;
import com.fenvenor.tokoplus.myshop.MyShopActivity;
import com.fenvenor.tokoplus.sell.SellActivity;
import com.fenvenor.tokoplus.service.UserInfoService;
import com.fenvenor.tokoplus.setting.SettingActivity;
import com.fenvenor.tokoplus.util.DebugUtil;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.GcmPreferenceUtil;
import com.fenvenor.tokoplus.util.SnsUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.util.TestUtil;
import com.ppierson.t4jtwitterlogin.T4JTwitterFunctions;
import com.ppierson.t4jtwitterlogin.T4JTwitterLoginActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the Google+ callbacks itself, so the PlusClient built in onCreate reports connect,
 * failure and disconnect directly to this activity.
 */
public class LoginResourceActivity extends RunResourceActivity implements
	GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, 
	PlusClient.OnAccessRevokedListener	{

	protected static final String TAG = LoginResourceActivity.class.getName();
	
	/**
	 * Used for Facebook login, logout and activity results; it is reassigned in onResume and again
	 * in logoutBundle.
	 */
	protected SimpleFacebook mSimpleFacebook;
	
	/**
	 * Request code for the Google+ resolution screen; onActivityResult reconnects when a RESULT_OK
	 * comes back under this code.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Shown by loginGoogleClick and dismissed in onConnected; onConnectionFailed treats a showing
	 * dialog as a sign-in the user started and begins resolution at once.
	 */
	private ProgressDialog mConnectionProgressDialog;
	private PlusClient mPlusClient;
	/**
	 * Last failed connection result, kept so a later Google button press can start its resolution;
	 * null means none has arrived yet or it was dropped before a fresh connect.
	 */
	private ConnectionResult mConnectionResult;

	// 리스너 인터페이스 정의
	public interface LogoutListener {
		/**
		 * Called by logoutWithToast after all sessions are cleared; logoutBundle alone does not
		 * call it.
		 */
		void onLogoutEvent();
	}

	/**
	 * Single slot filled by setMyEventListener; a new registration replaces the old one, and null
	 * means nobody is told about logouts.
	 */
	private LogoutListener mListener;
	
	/**
	 * Facebook SDK helper created in onCreate; each lifecycle override forwards to it so the
	 * Facebook session follows this activity.
	 */
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Passed to mSimpleFacebook.logout in logoutBundle; on a completed logout the cached Facebook
	 * token store named tokenCacheName is cleared, while failures only toast and log.
	 */
	protected OnLogoutListener onLogoutListener = new OnLogoutListener() {
		@Override
		public void onFail(String reason) {
			showToast(reason);
			Log.w(TAG, "Failed to login");
		}

		@Override
		public void onException(Throwable throwable) {
			showToast("Exception: " + throwable.getMessage());
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onLogout() {
			SharedPreferencesTokenCachingStrategy sharedPref = new SharedPreferencesTokenCachingStrategy(LoginResourceActivity.this,
					"tokenCacheName");
			sharedPref.clear();
		}
    };	
	
	/**
	 * Given to uiHelper in onCreate; both the opened and closed branches are empty, so Facebook
	 * session changes cause no action here.
	 */
	protected Session.StatusCallback sessionStatusCallback = new Session.StatusCallback(){

		@Override
        public void call(Session session, SessionState state, Exception exception) {

	            if (state.isOpened()) {
	 
	            }else if(state.isClosed()){
	 
	            }	
        }			
	};
	
	/**
	 * Given to mSimpleFacebook.login; success starts the Facebook profile path through
	 * callSNSLogin("FB"), while failures and exceptions only toast and log.
	 */
	private OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			showToast(reason);
			Log.w(TAG, "Failed to login");
		}

		@Override
		public void onException(Throwable throwable) {
			showToast("Exception: " + throwable.getMessage());
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onLogin() {
			callSNSLogin("FB");
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
		}
	};

	/**
	 * This one instance is registered in onResume and passed to each Kakao session open in this
	 * class, so an opened Kakao session reaches kakaoRequestMe.
	 */
	private final SessionCallback kakaoLoginSessionCallback = new MySessionStatusCallback();

	@Override
	public void onStart() {
		// The PlusClient connects on each start and is disconnected in onStop, so onConnected can
		// run without any Google button press.
		super.onStart();
		// Connect to Google+ when the activity starts
		mPlusClient.connect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume because onActivityResult, the Facebook login branch and
		// logoutBundle all go through this field.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		uiHelper.onResume();

		overridePendingTransition(0,0);	//액티비티 시작 효과 삭제
		
		// Registers the shared Kakao callback; both branches of the open-session check are empty,
		// so the return value changes nothing.
		if (com.kakao.Session.initializeSession(this, kakaoLoginSessionCallback) == false) {
			if (com.kakao.Session.getCurrentSession().isOpened()) {
				// already opened session
			} else {
				// not initialized or opened session. 
			}  
		}
		// Checks the session on each resume. A logged-in session with no eid counts as broken and
		// is fully logged out, and one with an eid but no name triggers a single UserInfoService
		// start.
		if (session.isLoggedIn()) {
				if (TextUtils.isEmpty(session.getUserEID())) {
					showToast(getString(R.string.error_session));
					logoutWithToast();
				} else if (TextUtils.isEmpty(session.getName())) {
						// The static flag allows one start per process, and the running-service
						// check prevents a second copy; nothing here clears the flag again.
						if (!EtcUtil.alreadyCallUserInfo) {
							if (!EtcUtil.isMyServiceRunning(ctx, UserInfoService.class)) {
								EtcUtil.alreadyCallUserInfo = true;
								// The service is started by action string, not by class reference.
								Intent intent = new Intent("com.fenvenor.tokoplus.service.UserInfoService");
								startService(intent);
							}
						}
				}
		}		

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any lifecycle forwarding, because onResume, onPause, onSaveInstanceState
		// and onDestroy all dereference uiHelper; the PlusClient below likewise exists before
		// onStart connects it.
		uiHelper = new UiLifecycleHelper(this, sessionStatusCallback);
		uiHelper.onCreate(savedInstanceState);
		
        // Initialize the PlusClient connection. 
        // Scopes indicate the information about the user your application will be able to access.
        mPlusClient = new PlusClient.Builder(this, this, this)
                .setActions("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
                .setScopes("https://www.googleapis.com/auth/plus.login")  // Space separated list of scopes
                .build();

        // The ProgressDialog from Google+
        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage(getString(R.string.loading));		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);	
	}
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();		
	}
	@Override
	public void onStop() {
		// Disconnects only when connected, and does so before super.onStop; this pairs with the
		// connect in onStart.
		if (mPlusClient.isConnected()) {
			mPlusClient.disconnect();
		}
		super.onStop();
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();
		  uiHelper.onDestroy();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Results are passed to the Facebook wrapper only when an Intent came back.
    	if (data != null) {
            mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
    	}
        // Runs for every result; request code 1010 has no case in the switch below, so Twitter
        // results are handled only here.
        activityResultTwitter(requestCode, resultCode);  // call activityResultTwitter()
        
        String url;
        Map<String, Object> params;
        switch(requestCode){
        // Result from SignUpActivity; only result code 104 carries sign-up fields.
        case 100:
    		switch(resultCode){
    		case 104:{
				// Concatenation turns a missing extra into the text "null", so an absent phone is
				// posted as "null".
				String email = "" + data.getExtras().get("email");
				String username = "" + data.getExtras().get("username");
				String password = "" + data.getExtras().get("password");
				String phone = "" + data.getExtras().get("phone");

				url = aUrl + "/signuppost";

				params = new HashMap<String, Object>();
				params.put("email", email);
				params.put("username", username);
				params.put("password", password);
				params.put("phone", phone);
				// A non-empty GCM id sets isRegId to 1, which the response handler raises to 2 on
				// success and logoutBundle resets to 0. An empty id leaves the value untouched.
				String regId = GcmPreferenceUtil.instance(getApplicationContext()).regId();
				params.put("regId", regId);
				if (!TextUtils.isEmpty(regId)) {
					session.setIsRegId(1);
				}
				
				// AQuery finds the callback by method name, so signUp must keep that name and its
				// (String, JSONObject, AjaxStatus) signature; pd shows while the request runs.
				aq.progress(pd).ajax(url, params, JSONObject.class, this, "signUp");
    			break;
    		}
    		default:
    			break;
    		}
    		break;
        // Result from LoginActivity. Every result, including a cancel or an unknown code, first
        // clears the app session and all providers through logoutBundle, so a new login never
        // starts on top of an old one.
        case 101:
        	logoutBundle();
    		switch(resultCode){
    		// Result 100 asks for the sign-up screen, which reports back under request code 100.
    		case 100:{
    			Intent intent = new Intent(this, SignUpActivity.class);
    			startActivityForResult(intent, 100);
    			break;
    		}
    		// Result codes 1011, 1021 and 1031 pick Twitter, Google+ and Kakao; 102 below picks
    		// Facebook and 101 picks email login.
    		case 1011:
    			loginTwitterClick();
    			break;
    		case 1021:
    			loginGoogleClick();
    			break;
    		case 1031:
    			loginKakaoClick();
    			break;
    		case 102:{
				// Inside this block session is the Facebook Session and hides the inherited app
				// session; an already open Facebook session only produces a toast and starts no
				// SNS login.
				Session session = mSimpleFacebook.getSession();
		        if (session != null && session.isOpened()) {
		            showToast("already login with facebook");
		        } else {
		            // login to facebook account
		            mSimpleFacebook.login(onLoginListener);
				}
    			break;
    		}
    		case 101:{
				// Email login posts the credentials and GCM id to /loginpost under the same
				// isRegId rule as sign-up; the reply goes to login().
				String email = "" + data.getExtras().get("email");
				String password = "" + data.getExtras().get("password");

				url = aUrl + "/loginpost";

				params = new HashMap<String, Object>();
				params.put("email", email);
				params.put("password", password);
				String regId = GcmPreferenceUtil.instance(getApplicationContext()).regId();
				params.put("regId", regId);
				if (!TextUtils.isEmpty(regId)) {
					session.setIsRegId(1);
				}

				aq.progress(pd).ajax(url, params, JSONObject.class, this, "login");
    			break;
    		}
    		default:
    			break;
    		}
    		break;
        // On RESULT_OK the stored result is dropped and a connect started, unless the client is
        // already connected or connecting; other result codes leave the client as it is.
        case REQUEST_CODE_RESOLVE_ERR:
            if (resultCode == RESULT_OK) {
            	if (!mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
            		mConnectionResult = null;
            		mPlusClient.connect();
            	}
          }
        }
    }	    	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The server switch item is visible only on test devices; its title depends on whether
		// EtcUtil.debug_url contains ":8888".
		if(TestUtil.isTestDevice(this)) {
			if (EtcUtil.debug_url.indexOf(":8888") > -1) {
				menu.findItem(R.id.home_menu_chg_server).setTitle(getString(R.string.get_realserver));
			} else {
				menu.findItem(R.id.home_menu_chg_server).setTitle(getString(R.string.get_testserver));
			}
			menu.findItem(R.id.home_menu_chg_server).setVisible(true);
		} else {
			menu.findItem(R.id.home_menu_chg_server).setVisible(false);
		}
		if (session.isLoggedIn()) {
			menu.findItem(R.id.home_menu_login_out).setTitle(getString(R.string.logout));
		} else {
			menu.findItem(R.id.home_menu_login_out).setTitle(getString(R.string.login));
		}
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.home_menu_chg_server:
			// If the current server URL contains ":8888", DebugUtil.REAL_SERVER_URL is chosen;
			// otherwise the address built from EtcUtil.debug_ip on port 8888 is chosen.
			if (DebugUtil.getServerUrl(ctx).indexOf(":8888") > -1) {
				EtcUtil.debug_url = DebugUtil.REAL_SERVER_URL;
			} else {
				EtcUtil.debug_url = String.format("http://%s:8888", EtcUtil.debug_ip);
			}
			// aUrl is re-read so later requests from this activity go to the newly selected
			// server.
			aUrl = DebugUtil.getServerUrl(ctx);
			break;
		case R.id.home_menu_login_out:
			if (session.isLoggedIn()) {
				logoutWithToast();
			} else {
				Intent i = new Intent(this, LoginActivity.class);
				startActivityForResult(i, 101);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}	
	
	/**
	 * The app session is cleared and isRegId reset to 0 first, then Facebook, Twitter, Google+ and
	 * Kakao are each signed out; no listener is notified here.
	 */
	protected void logoutBundle(){
		session.logoutUser();
		session.setIsRegId(0);

		mSimpleFacebook.logout(onLogoutListener);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		
		T4JTwitterFunctions.logOutOfTwitter(ctx);
		
		logoutGoogleClick();
		
		logoutKakaoClick();
	}
	
	/**
	 * Logout path used by the menu and by the broken-session check: full logoutBundle, a toast,
	 * then the registered LogoutListener if there is one.
	 */
	protected void logoutWithToast() {
		logoutBundle();
		showToast(getString(R.string.be_logout));
		if (mListener != null) {
			mListener.onLogoutEvent();
		}
	}
	
	/**
	 * Uses request code 101, the same code the menu and the login-gated buttons use, so the result
	 * lands in the 101 branch of onActivityResult.
	 */
	public void callLoginDialog(){
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, 101);
	}
	/**
	 * AQuery callback for /loginpost, found by name; any status other than 200 is ignored. On
	 * "success" the server's eid, name, email, phone and image URL become the app session. On
	 * "fail" all sessions are cleared and errmsg picks the message: "none" and "incorrect" open
	 * dialogs, and any other text is toasted as it stands.
	 */
	public void login(String url, JSONObject json, AjaxStatus status){
		if(status.getCode() == 200){
			String result = json.optString("result") + "";
			String errmsg = json.optString("errmsg") + "";
			if(result.equals("success")){
				String eid = json.optString("eid");
				String username = json.optString("username");
				String email = json.optString("email");
				String phone = json.has("phone") ? json.optString("phone") : "";
				String userImg = json.optString("userImg");

				session.createLoginSession(eid, username, email, phone);
				session.setProfileImageURL(userImg);
				// Completes the GCM handshake: a value of 1, set when the request carried a
				// non-empty id, becomes 2; a value of 0 stays 0.
				if(session.getIsRegId() >= 1){
					session.setIsRegId(2);
				}
			    showToast(getString(R.string.be_login));
			} else if (result.equals("fail")) {
				logoutBundle();
			    
			    if(errmsg.equals("none")){	//존재하지 않는 유저입니다.
			    	dialog.showAlertDialog(LoginResourceActivity.this, "", getString(R.string.not_existed_user), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
			                dialog.cancel();
			            }
			        });
			    } else if(errmsg.equals("incorrect")){	//이메일이나 패스워드가 맞지 않습니다
			    	dialog.showAlertDialog(LoginResourceActivity.this, "", getString(R.string.wrong_email_password), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
			                dialog.cancel();
			            }
			        });
			    } else {
				    showToast(errmsg);
			    }
			}
		}
	}	

	/**
	 * AQuery callback for /signuppost. Success builds the session from the reply as login does,
	 * but without a profile image. On fail the sessions are cleared, "existsid" shows the
	 * duplicate-email message, other errmsg text is toasted, and SignUpActivity reopens under code
	 * 100, so a retry runs through the 104 branch again.
	 */
	public void signUp(String url, JSONObject json, AjaxStatus status){
		if(status.getCode() == 200){
			String result = json.optString("result") + "";
			String errmsg = json.optString("errmsg") + "";

			if(result.equals("success")){
				String eid = json.optString("eid");
				String username = json.optString("username");
				String email = json.optString("email");
				String phone = json.has("phone") ? json.optString("phone") : "";
				
				session.createLoginSession(eid, username, email, phone);
				if(session.getIsRegId() >= 1){
					session.setIsRegId(2);
				}
			    showToast(getString(R.string.signed_up));
			} else if (result.equals("fail")) {
				logoutBundle();
				if(errmsg.equals("existsid")){	//메일주소 중복회원임
					showToast(getString(R.string.already_exist_email));				
				} else {
					showToast(errmsg);
				}

				Intent intent = new Intent(this, SignUpActivity.class);
				startActivityForResult(intent, 100);
			}
		}
	}	
	
	// Google LogIn Start
	private void loginGoogleClick() {
		// 아직 연결 결과가 없으면 진행 다이얼로그를 띄우고,
		// 있으면 구글의 로그인 해결 화면을 보여 줍니다.
        if (!mPlusClient.isConnected()) {
            // Nothing happens while the client is already connected. With no stored result the
            // dialog just waits, and the next onConnectionFailed starts resolution because the
            // dialog is showing.
            if (mConnectionResult == null) {
                mConnectionProgressDialog.show();
            } else {
            	// Make sure that we will start the resolution (e.g. fire the intent and pop up a
            	// dialog for the user) for any errors that come in.
            	try {
            		// If the resolution intent cannot be sent, the stored result is dropped and a
            		// new connect is started, so a fresh failure result can arrive.
            		mConnectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
            	} catch (IntentSender.SendIntentException e) {
                    // Try connecting again.
            		mConnectionResult = null;
            		mPlusClient.connect();
            	}
            }
        }
	}	
	/**
	 * Clears the chosen default account, then disconnects and reconnects at once; when the client
	 * is not connected, nothing is done.
	 */
	private void logoutGoogleClick() {
		if (mPlusClient.isConnected()) {
			mPlusClient.clearDefaultAccount();
			mPlusClient.disconnect();
			// 어플리케이션과 폰계정을 연결
			mPlusClient.connect();
		}
	}	

	// 연결되어 있으면 기본 계정을 지웁니다.
	private void revokeGplusAccess() {
		// Only clears the default account while connected; unlike logoutGoogleClick it neither
		// disconnects nor reconnects.
		if (mPlusClient.isConnected()) {
			mPlusClient.clearDefaultAccount();
		}
	}	
	
	@Override
	public void onAccessRevoked(ConnectionResult status) {
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A showing dialog means the user is waiting on the Google button, so resolution starts
		// immediately. A failure without a resolution leaves the dialog up, and the result is
		// stored in every case.
		if (mConnectionProgressDialog.isShowing()) {
			// The user clicked the sign-in button already.
			// Start to resolve connection errors.
			// Wait until onConnected() to dismiss the connection dialog.
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mPlusClient.connect();
				}
			}
		}

		// Save the result so that we can start the resolution when the user clicks
		// the sign-in button.
		mConnectionResult = result;		
	}
	// 로그인되어 있지 않으면 구글 계정 정보로 세션을 만들고 SNS 로그인을 요청합니다.
	@Override
	public void onConnected(Bundle bundle) {
		// Runs on every successful connect, including the automatic one from onStart, so a Google
		// connect while nobody is logged in starts a Google SNS login. The session gets the Google
		// name, account email, the device line number if any and the image, with an empty eid and
		// isLoggedIn false until SnsSignUp confirms it.
		if (!session.isLoggedIn()) {
			String googleId = mPlusClient.getCurrentPerson().getId();
			String username = mPlusClient.getCurrentPerson().getDisplayName();
			String phone = "";
			String email = mPlusClient.getAccountName();
			String loginType = "GP";
			String imgUrl = mPlusClient.getCurrentPerson().getImage().getUrl();
			String eid = "";
			String signupType = loginType;
			
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
			String phoneNum = telManager.getLine1Number();
			if (!TextUtils.isEmpty(phoneNum)) {
				phone = phoneNum;
			}
			
			session.createLoginSession(eid, username, email, phone, loginType);
			session.setIsLoggedIn(false);
			session.setIsLinkGoogle(googleId);
			session.setProfileImageURL(imgUrl);
			callSNSLogin("GP");
		}
		// Dismissed whether or not a login was started.
		mConnectionProgressDialog.dismiss();
	}	
	
	// 구글에서 접속이 끊기면 다시 연결합니다.
	@Override
	public void onDisconnected() {
		mPlusClient.connect();
		Log.d(TAG, "disconnected");
	}
	// Google LogIn End		
	
	// Twitter LogIn Start
	private void loginTwitterClick() {
		// Only opens the Twitter login screen when no Twitter connection is stored; otherwise
		// nothing happens and no SNS login is sent. The result returns under request code 1010.
		if(!T4JTwitterFunctions.isConnected(this)) { //If app is not already connected to Twitter
			T4JTwitterLoginActivity.callDestory = false;
			
			Intent twitterLoginIntent = new Intent(this, T4JTwitterLoginActivity.class);
			twitterLoginIntent.putExtra("twitter_consumer_key", getString(R.string.twitter_api_key));
			twitterLoginIntent.putExtra("twitter_consumer_secret", getString(R.string.twitter_api_secret));
			startActivityForResult(twitterLoginIntent, 1010);
		}
	}
	
	private void activityResultTwitter(int requestCode, int resultCode) {
		// Result code 1 triggers callSNSLogin("TW"), 2 is only logged, and any other code is
		// ignored.
		if(requestCode == 1010) { //If the result came from T4JTwitterLoginActivity
			Log.d("TAG", "TWITTER LOGIN REQUEST CODE");
			if (resultCode == 1) { //If the login was made succesfully
				callSNSLogin("TW");
			} else if(resultCode == 2) {
				Log.d("TAG", "TWITTER LOGIN FAIL");
			}
		}
	}	
	// Twitter LogIn End	
	
	// Kakao LogIn Start
	private void loginKakaoClick() {
		// If KakaoTalk offers its login activity, a dialog lets the user choose; otherwise a Kakao
		// account login opens directly. Both paths use the shared callback, so success ends in
		// kakaoRequestMe.
		if (TalkProtocol.existCapriLoginActivityInTalk(ctx)) {
		    onClickLoginButton();
		} else {
			com.kakao.Session.getCurrentSession().open(kakaoLoginSessionCallback, AuthType.KAKAO_ACCOUNT);
		}
	}
	private void onClickLoginButton() {
		// Row order matters: getView styles index 2 as the cancel row, and the click handler maps
		// 0, 1 and 2 to KakaoTalk, Kakao account and cancel. An icon of 0 draws no icon.
		final Item[] items = new Item[] {
                new Item(R.string.com_kakao_kakaotalk_account, R.drawable.kakaotalk_icon),
                new Item(R.string.com_kakao_other_kakaoaccount, R.drawable.kakaoaccount_icon),
                new Item(R.string.com_kakao_account_cancel, 0)
        };

        ListAdapter ad = new ArrayAdapter<Item>(
                ctx, android.R.layout.select_dialog_item,
                android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setText(items[position].textId);
                tv.setTextSize(15);
                tv.setGravity(Gravity.CENTER);
                if (position == 2) {
	                tv.setBackgroundResource(R.drawable.kakao_cancel_button_background);
                } else {
	                tv.setBackgroundResource(R.drawable.kakao_account_button_background);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels with rounding. For example, density 1.5 gives 7.5 + 0.5
                // = 8.0, which becomes 8 px, and density 2.0 gives 10.5, which is cast down to 10.
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };
        new AlertDialog.Builder(ctx)
               .setAdapter(ad, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int item) {
                       // Item 0 opens with the default auth type, item 1 forces a Kakao account
                       // login, and item 2 just closes the dialog.
                       if (item == 0) {
                    	   com.kakao.Session.getCurrentSession().open(kakaoLoginSessionCallback);
                       } else if (item == 1) {
                    	   com.kakao.Session.getCurrentSession().open(kakaoLoginSessionCallback, AuthType.KAKAO_ACCOUNT);
                       } else if (item == 2) {
                           dialog.dismiss();
                       }
                   }
               }).create().show();
	}
	/**
	 * On success the profile is cached before callSNSLogin("KK"); that order matters because
	 * getKakaoProfile reads the Kakao id from this cache. The not-signed-up and failure cases do
	 * nothing.
	 */
	private void kakaoRequestMe() {
		UserManagement.requestMe(new MeResponseCallback() {

            @Override
            protected void onSuccess(final UserProfile userProfile) {
                //동의 과정에서 사용자가 가입이되며 로그인에 성공하는 경우입니다.
                userProfile.saveUserToCache();
                callSNSLogin("KK");
            }

            @Override
            protected void onNotSignedUp() {
                //가입 된 상태가 아닙니다.
            }

            @Override
            protected void onSessionClosedFailure(final APIErrorResult errorResult) {
            }

            @Override
            protected void onFailure(APIErrorResult errorResult) {
            }
        });
	}
	
    /**
     * Both outcomes are ignored, and logoutBundle neither waits for nor reacts to the result.
     */
    private void logoutKakaoClick() {
        UserManagement.requestLogout(new LogoutResponseCallback() {
            @Override
            protected void onSuccess(final long userId) {
            }

            @Override
            protected void onFailure(final APIErrorResult apiErrorResult) {
            }
        });
    }	
	
    /**
     * Row data for the Kakao chooser: a string resource id and a drawable id; the Integer icon is
     * unboxed into the int field.
     */
    private static class Item {
        public final int textId;
        public final int icon;

        public Item(final int textId, final Integer icon) {
            this.textId = textId;
            this.icon = icon;
        }
    }	
    
	/**
	 * Only the opened event does work, by starting kakaoRequestMe; a closed session is ignored.
	 */
	private class MySessionStatusCallback implements SessionCallback {
		@Override
		public void onSessionOpened() {
			kakaoRequestMe();
	    }
		@Override
		public void onSessionClosed(final KakaoException exception) {	
		}
	}
	// Kakao LogIn End	
	
	// strat button
	public void btnHomeClicked(View view) {
		// Clear-top with single-top reuses a HomeActivity already in the task instead of stacking
		// another one.
		Intent i = new Intent(this, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}
	public void btnSellClicked(View view) {
		// Sell, MyShop and Setting require a logged-in session; otherwise the login screen opens
		// under 101, and the 101 branch does not reopen the target afterwards.
		if (session.isLoggedIn()) {
			Intent i = new Intent(this, SellActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, 101);
		}
	}
	
	public void btnCategoryClicked(View view) {
		Intent intent = new Intent(this, Category1Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 107 matches no case in onActivityResult, so only super and the Twitter
		// check see its result.
		startActivityForResult(intent, 107);
	}
	
	public void btnMyShopClicked(View view) {
		if (session.isLoggedIn()) {
			Intent intent = new Intent(this, MyShopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, 101);
		}
	}
	public void btnSettingClicked(View view) {
		if (session.isLoggedIn()) {
			Intent intent = new Intent(this, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, 101);
		}
	}	
	// end button
	
	// 로그아웃의 이벤트에 리스너를 제공함
	public void setMyEventListener(LogoutListener listener) {
		mListener = listener;
	}

	/**
	 * Dispatches on the exact provider codes FB, TW, GP and KK; any other string does nothing, and
	 * a null type throws on equals.
	 */
	public void callSNSLogin(String type){
		if(type.equals("FB")){
			getFbProfile();
		} else if(type.equals("TW")){
			getTwProfile();
		} else if(type.equals("GP")){
			getGpProfile();
		} else if(type.equals("KK")){
			getKakaoProfile();
		}
	}
	/**
	 * Builds the Google /snsloginpost request only from the values onConnected stored in the
	 * session, so that write must come first. Phone is sent empty, and the reply reaches SnsSignUp
	 * by name.
	 */
	public void getGpProfile() {
		String url = aUrl + "/snsloginpost";
		String email = session.getEmail();
		String phone = "";
		String username = session.getName();
		String loginType = session.getLoginType();
		String googleId = session.getIsLinkGoogle();
		String signupType = loginType;
		String profileImageURL = session.getProfileImageURL();
		
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("email", email);
		params.put("username", username);
		params.put("phone", phone);
		params.put("googleId", googleId);
		params.put("signupType", signupType);
		params.put("profileImageURL", profileImageURL);
		
		String regId = GcmPreferenceUtil.instance(getApplicationContext()).regId();
		params.put("regId", regId);
		if (!TextUtils.isEmpty(regId)) {
			session.setIsRegId(1);
		}		
		
		aq.progress(pd).ajax(url, params, JSONObject.class, this, "SnsSignUp");
	}	
	
	public void getTwProfile() {
		// The numeric twitter_id from the twitter_oauth preferences becomes a string used as both
		// email and twitterId, so a missing id is sent as "0"; phoneEmail is a device account
		// email.
		SharedPreferences sharedPrefs = this.getSharedPreferences("twitter_oauth", MODE_PRIVATE);
		try {
			String phone = "";
			String email = sharedPrefs.getLong("twitter_id", 0)+"";
			String username = sharedPrefs.getString("screen_name", "");
			String loginType = "TW";
			String eid = "";
			String signupType = loginType;	
			String phoneEmail = EtcUtil.getAccountEmail(ctx);
			
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
			String phoneNum = telManager.getLine1Number();
			if (!TextUtils.isEmpty(phoneNum)) {
				phone = phoneNum;
			}
			
			// Provisional session: empty eid and not logged in until SnsSignUp accepts the reply.
			session.createLoginSession(eid, username, email, phone, loginType);
			session.setIsLoggedIn(false);
			session.setIsLinkTwitter(email);
			
			String url = aUrl + "/snsloginpost";
			
			Map<String, Object> params = new HashMap<String,Object>();
			params.put("email", email);
			params.put("phoneEmail", phoneEmail);
			params.put("username", username);
			params.put("phone", phone);
			params.put("signupType", signupType);
			params.put("twitterId", email);
			params.put("twitterScreenName", username);
			
			String regId = GcmPreferenceUtil.instance(getApplicationContext()).regId();
			params.put("regId", regId);
			if (!TextUtils.isEmpty(regId)) {
				session.setIsRegId(1);
			}		
			
			aq.progress(pd).ajax(url, params, JSONObject.class, this, "SnsSignUp");

		} catch (IllegalStateException e1) {
			// An IllegalStateException here is printed and swallowed, and the success log below
			// still runs.
			e1.printStackTrace();
		}		
		
		Log.d("TAG", "TWITTER LOGIN SUCCESS");
	}	
	// 여기부터 본격적인 로그인하고 있습니다.
	public void getFbProfile() {
		try {
		    // Uses the SimpleFacebook singleton. The Facebook id serves as both email and
		    // facebookId, the account email is sent separately as fbEmail, and the image URL is
		    // derived from the id by SnsUtil; failures only toast.
		    SimpleFacebook.getInstance().getProfile(new OnProfileListener() {

		        @Override
		        public void onThinking() {
		        }

		        @Override
		        public void onException(Throwable throwable) {
		        	showToast(throwable.getMessage());
		        }

		        @Override
		        public void onFail(String reason) {
		        	showToast(reason);
		        }

		        @Override
		        public void onComplete(Profile profile) {
		        	
					String facebookId = StringUtil.defaultString(profile.getId());
					String username = StringUtil.defaultString(profile.getName());
					String phone = "";
					String email = facebookId;
					String loginType = "FB";
					String eid = "";
					String signupType = loginType;
					String phoneEmail = EtcUtil.getAccountEmail(ctx);
					String fbEmail = StringUtil.defaultString(profile.getEmail());
					
					TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
					String phoneNum = telManager.getLine1Number();
					if (!TextUtils.isEmpty(phoneNum)) {
						phone = phoneNum;
					}
					
					session.createLoginSession(eid, username, email, phone, loginType);
					session.setIsLoggedIn(false);
					session.setIsLinkFacebook(facebookId);
					session.setProfileImageURL(SnsUtil.getFbProfileUrl(facebookId));
					
					String url = aUrl + "/snsloginpost";
					
					Map<String, Object> params = new HashMap<String,Object>();
					params.put("email", email);
					params.put("phoneEmail", phoneEmail);
					params.put("fbEmail", fbEmail);
					params.put("username", username);
					params.put("phone", phone);
					params.put("signupType", signupType);
					params.put("facebookId", facebookId);
					
					String regId = GcmPreferenceUtil.instance(getApplicationContext()).regId();
					params.put("regId", regId);
					if (!TextUtils.isEmpty(regId)) {
						session.setIsRegId(1);
					}		
					
					aq.progress(pd).ajax(url, params, JSONObject.class, LoginResourceActivity.this, "SnsSignUp");
		        }
		    });
		} catch (NullPointerException e){
		}
	}	
	
	private void getKakaoProfile() {
		KakaoTalkService.requestProfile(new KakaoTalkHttpResponseHandler<KakaoTalkProfile>() {
            @Override
            protected void onHttpSuccess(final KakaoTalkProfile talkProfile) {
            	// The Kakao id comes from the UserProfile cached by kakaoRequestMe, and the
            	// nickname and image come from the KakaoTalk profile; the id is used as both email
            	// and kakaoId.
            	UserProfile userProfile = UserProfile.loadFromCache();
				String kakaoId = userProfile.getId()+"";
				String username = StringUtil.defaultString(talkProfile.getNickName());
				String phone = "";
				String email = kakaoId;
				String loginType = "KK";
				String eid = "";
				String signupType = loginType;
				String phoneEmail = EtcUtil.getAccountEmail(ctx);
				String profileImageURL = StringUtil.defaultString(talkProfile.getProfileImageURL());
				
				TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
				String phoneNum = telManager.getLine1Number();
				if (!TextUtils.isEmpty(phoneNum)) {
					phone = phoneNum;
				}
				
				session.createLoginSession(eid, username, email, phone, loginType);
				session.setIsLoggedIn(false);
				session.setIsLinkKakaotalk(kakaoId);
				session.setProfileImageURL(profileImageURL);
				
				String url = aUrl + "/snsloginpost";
				
				Map<String, Object> params = new HashMap<String,Object>();
				params.put("email", email);
				params.put("phoneEmail", phoneEmail);
				params.put("username", username);
				params.put("phone", phone);
				params.put("signupType", signupType);
				params.put("kakaoId", kakaoId);
				params.put("profileImageURL", profileImageURL);
				
				String regId = GcmPreferenceUtil.instance(getApplicationContext()).regId();
				params.put("regId", regId);
				if (!TextUtils.isEmpty(regId)) {
					session.setIsRegId(1);
				}		
				
				aq.progress(pd).ajax(url, params, JSONObject.class, LoginResourceActivity.this, "SnsSignUp");
            }

            @Override
            protected void onHttpSessionClosedFailure(final APIErrorResult errorResult) {
            }

            @Override
            protected void onNotKakaoTalkUser() {
                showToast("not a KakaoTalk user");
            }

            @Override
            protected void onFailure(final APIErrorResult errorResult) {
                showToast("failure : " + errorResult);
            }
        });
	}
	
	/**
	 * AQuery callback for every /snsloginpost request. On status 200 with "success", the
	 * provisional session gets the server eid, keeps its own name and phone unless the server
	 * returns non-empty ones, and is marked logged in. errmsg "login" marks an existing account
	 * and changes only the toast. Any status other than 200 clears all sessions, while a 200 with
	 * another result leaves the provisional session not logged in.
	 */
	public void SnsSignUp(String url, JSONObject json, AjaxStatus status){
		if(status.getCode() == 200){
			String result = StringUtil.defaultString(json.optString("result"));
			String errmsg = StringUtil.defaultString(json.optString("errmsg"));

			if(result.equals("success")){
				String eid = json.optString("eid");
				String username = json.optString("username");
				String phone = json.optString("phone");
				
				session.setUserEID(eid);
				if (!TextUtils.isEmpty(username)) {
					session.setName(username);	
				}
				if (!TextUtils.isEmpty(phone)) {
					session.setPhone(phone);	
				}
				session.setIsLoggedIn(true);				
				
				if(session.getIsRegId() >= 1){
					session.setIsRegId(2);
				}
				if(errmsg.equals("login")){
				    showToast(getString(R.string.be_login));
				}else{
				    showToast(getString(R.string.signed_up));
				}
			}
		} else {
			logoutBundle();
		}
	}
}
