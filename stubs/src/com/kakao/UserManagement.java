// Stand-in for the Kakao SDK's UserManagement (sign-in service, not rebuilt): answers from the account of the open session.
package com.kakao;

public class UserManagement {

	/**
	 * Calls back at once; the real SDK queries Kakao's server first.
	 */
	public static void requestMe(MeResponseCallback callback) {
		if (Session.getCurrentSession().isOpened()) {
			callback.onSuccess(new UserProfile(Session.accountId));
		} else {
			callback.onSessionClosedFailure(new APIErrorResult("session closed"));
		}
	}

	public static void requestLogout(LogoutResponseCallback callback) {
		Session.getCurrentSession().close();
		callback.onSuccess(Session.accountId);
	}
}
