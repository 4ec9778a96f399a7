// Stand-in for the Facebook SDK's Session (sign-in service, not rebuilt): open only while the stand-in's
// SimpleFacebook has an account signed in.
package com.facebook;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private final SessionState state;

	public Session(SessionState state) {
		this.state = state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}
}
