// Stand-in for Google+'s PlusClient (sign-in service, not rebuilt): the phone has no Google account, so
// connect() answers onConnectionFailed, unless a test's own call to setAccount() has given the account it
// then connects with.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Builds clients whose connect() succeeds through onConnected(null) only after setAccount() with a
 * non-null Person and then chooseAccount(); otherwise it calls onConnectionFailed. Account state
 * is static and shared by every client.
 */
public class PlusClient {

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener listener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener listener) {
			this.callbacks = callbacks;
			this.listener = listener;
		}

		public Builder setActions(String... actions) {
			return this;
		}

		/**
		 * Scopes are ignored here, whereas the real builder requests them at sign-in.
		 */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks, listener);
		}
	}

	private static String accountName;
	private static Person person;
	private static boolean chosen;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener listener;
	private boolean connected;

	PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener listener) {
		this.callbacks = callbacks;
		this.listener = listener;
	}

	public static void setAccount(String name, Person currentPerson) {
		accountName = name;
		person = currentPerson;
		chosen = false;
	}

	public static void chooseAccount() {
		chosen = true;
	}

	public static boolean hasAccount() {
		return person != null;
	}

	public void connect() {
		connected = hasAccount() && chosen;
		if (connected) {
			callbacks.onConnected(null);
		} else {
			listener.onConnectionFailed(new ConnectionResult());
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return false;
	}

	public void clearDefaultAccount() {
		chosen = false;
	}

	public String getAccountName() {
		return accountName;
	}

	public Person getCurrentPerson() {
		return person;
	}
}
