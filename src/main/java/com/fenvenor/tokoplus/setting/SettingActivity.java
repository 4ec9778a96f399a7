/*
 * A settings screen for a logged-in user to change their name, phone number, password and app
 * language. Each change handler shows an edit layout in a DialogUtil dialog. On OK it checks the
 * input locally, then posts uid plus the changed field to /userudtpost while showing a progress
 * dialog. The session is updated only when the server answers "success". The password option is
 * hidden for accounts with a login type, and the screen closes on a logout event or when onStart
 * finds no login. Choosing a language applies the locale through EtcUtil and restarts the app's
 * launch activity.
 */
package com.fenvenor.tokoplus.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.util.DialogUtil;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends LoginResourceActivity {

	private ListView mListView;
	private String uid;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This inflater is kept for the dialog layouts built in the click handlers.
		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.phone_setting);

		aq.id(R.id.ivSetting).image(R.drawable.settings64dark);

		mListView = (ListView) findViewById(R.id.setting_listview);

		View header = getLayoutInflater().inflate(R.layout.phone_setting_header, null);

		// The header is added before setAdapter because older Android versions reject headers
		// added afterward.
		mListView.addHeaderView(header);

		// The adapter gets an empty array, so the list shows only the header.
		String[] names = new String[] {};

		ArrayAdapter<String> m = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, names);
		mListView.setAdapter(m);

		// The handlers are given by method name, so each must stay public and take a single View.
		aq.id(R.id.change_name).clicked(this, "changeNameClicked");
		aq.id(R.id.change_phonenumber).clicked(this, "changePhonenumberClicked");
		aq.id(R.id.change_password).clicked(this, "changePasswordClicked");

		aq.id(R.id.change_lang).clicked(this, "changeLangClicked");

		// Any login type that is not blank hides the password option; an empty or whitespace-only
		// type keeps it.
		if (!TextUtils.isEmpty(session.getLoginType().trim())) {
			// only sns login
			aq.id(R.id.change_password).visibility(View.GONE);
		}

		setMyEventListener(new LoginResourceActivity.LogoutListener() {
			@Override
			public void onLogoutEvent() {
				finish();
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();

		// uid is read again before each request as well, because the session can change while a
		// dialog is open.
		uid = session.getUserEID();
		// Finishing here also covers returning to this screen after logging out somewhere else.
		if (!session.isLoggedIn()) {
			finish();
		}
	}

	/**
	 * Pre-fills the current name. An empty entry only shows a toast and sends nothing, and the
	 * session name changes only on a "success" reply, so a failed save keeps the old name.
	 */
	public void changeNameClicked(View view) {

		final View layout = inflater.inflate(R.layout.dialog_edittext, (ViewGroup) findViewById(R.id.popup_root));

		final EditText edit = (EditText) layout.findViewById(R.id.popup_input);
		edit.setText(session.getName());

		DialogUtil.showEditDialog(this, getString(R.string.name), null, layout, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Concatenating with "" turns the CharSequence returned here into a String.
				final String username = "" + aq.id(edit).getText();
				if (TextUtils.isEmpty(username)) {
					showToast(getString(R.string.enter_name));
				} else {

					uid = session.getUserEID();

					String url = aUrl + "/userudtpost";

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);
					params.put("username", username);

					pd.setMessage(getString(R.string.saving));
					aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

						public void callback(String url, JSONObject json, AjaxStatus status) {

							final int code = status.getCode();

							try {
								// Replies other than HTTP 200, such as network failures, show no
								// message.
								if (code == 200) {
									String strResult = json.getString("result");

									if (strResult.equals("success")) {
										session.setName(username);

										showToast(getString(R.string.edited));

									} else if (strResult.equals("fail")) {
										// getString throws when "errmsg" is missing, which ends in
										// the generic error toast. An errmsg other than "nouser"
										// shows nothing.
										String errmsg = json.getString("errmsg");
										if (errmsg.equals("nouser")) {
											showToast(getString(R.string.error_no_user));
										}
									}

								}
							} catch (JSONException e) {
								showToast(getString(R.string.error_message));
							}

						};

					});

				}

			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

	}

	/**
	 * Works like the name change, but for the phone number, which is saved to the session exactly
	 * as typed once the server answers "success".
	 */
	public void changePhonenumberClicked(View view) {

		final View layout = inflater.inflate(R.layout.dialog_edittext, (ViewGroup) findViewById(R.id.popup_root));

		final EditText edit = (EditText) layout.findViewById(R.id.popup_input);
		// Limits the keyboard to digits and a decimal point, so characters such as '+' or spaces
		// cannot be entered.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setText(session.getPhone());

		DialogUtil.showEditDialog(this, getString(R.string.phonenumber), null, layout, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				final String phonenumber = "" + aq.id(edit).getText();
				if (TextUtils.isEmpty(phonenumber)) {
					showToast(getString(R.string.enter_phonenum));
				} else {

					uid = session.getUserEID();

					String url = aUrl + "/userudtpost";

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);
					params.put("phonenumber", phonenumber);

					pd.setMessage(getString(R.string.saving));
					aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

						public void callback(String url, JSONObject json, AjaxStatus status) {

							final int code = status.getCode();

							try {
								if (code == 200) {
									String strResult = json.getString("result");

									if (strResult.equals("success")) {
										session.setPhone(phonenumber);

										showToast(getString(R.string.edited));

									} else if (strResult.equals("fail")) {
										String errmsg = json.getString("errmsg");
										if (errmsg.equals("nouser")) {
											showToast(getString(R.string.error_no_user));
										}
									}

								}
							} catch (JSONException e) {
								showToast(getString(R.string.error_message));
							}

						};

					});

				}

			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

	}

	/**
	 * The new password must be non-empty and equal to the confirmation; for example, "abc" against
	 * "abd" shows the mismatch toast and sends nothing. The current password is not checked here;
	 * the server reports a wrong one as errmsg "incorrect". The password is never stored in the
	 * session.
	 */
	public void changePasswordClicked(View view) {

		final View layout = inflater.inflate(R.layout.dialog_change_password, (ViewGroup) findViewById(R.id.popup_change_password_root));

		final EditText currentPassword = (EditText) layout.findViewById(R.id.current_password);
		final EditText newPassword = (EditText) layout.findViewById(R.id.new_password);
		final EditText confirmPassword = (EditText) layout.findViewById(R.id.confirm_password);

		DialogUtil.showEditDialog(this, getString(R.string.change_password), null, layout, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				final String current_password = "" + aq.id(currentPassword).getText();
				final String new_password = "" + aq.id(newPassword).getText();
				final String confirm_password = "" + aq.id(confirmPassword).getText();

				if (TextUtils.isEmpty(new_password)) {
					showToast(getString(R.string.enter_password));
				} else if (!new_password.equals(confirm_password)) {
					showToast(getString(R.string.error_password_check));
				} else {

					uid = session.getUserEID();

					String url = aUrl + "/userudtpost";

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);
					params.put("current_password", current_password);
					params.put("new_password", new_password);

					pd.setMessage(getString(R.string.saving));
					aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

						public void callback(String url, JSONObject json, AjaxStatus status) {

							final int code = status.getCode();

							try {
								if (code == 200) {
									String strResult = json.getString("result");

									if (strResult.equals("success")) {
										showToast(getString(R.string.edited));
									} else if (strResult.equals("fail")) {

										String errmsg = json.getString("errmsg");
										if (errmsg.equals("incorrect")) {
											showToast(getString(R.string.current_password_error_check));
										} else if (errmsg.equals("nouser")) {
											showToast(getString(R.string.error_no_user));
										}
									}

								}
							} catch (JSONException e) {
								showToast(getString(R.string.error_message));
							}

						};

					});

				}

			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

	}

	public void changeLangClicked(View v) {

		// The two arrays are paired by index: lang_value[item] is the code for the label shown at
		// position item, so both must keep the same length and order.
		final String[] lang = getResources().getStringArray(R.array.lang);
		final String[] lang_value = getResources().getStringArray(R.array.lang_value);

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setTitle(getString(R.string.language));

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		builder.setItems(lang, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				setLocale(lang_value[item]);

				/**
				 * 재시작 부분...
				 */
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The locale is applied through EtcUtil before the launch activity is started again; this
	 * activity itself is not finished here.
	 */
	private void setLocale(String lang) {
		EtcUtil.setLocale(lang);

		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		// CLEAR_TOP closes any activities above the launch activity if it is already in the task,
		// so the screens are rebuilt under the new locale.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
