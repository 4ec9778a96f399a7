// Stand-in for the Kakao SDK's Session (sign-in service, not rebuilt): the phone has no Kakao account, so
// open() answers onSessionClosed, unless a test's own call to setAccount() has given the account it then
// opens with (UserManagement and KakaoTalkService answer from it).
package com.kakao;

import android.app.Activity;

import com.kakao.authorization.authcode.AuthType;
import com.kakao.exception.KakaoException;

public class Session {

	private static final Session current = new Session();
	static long accountId;
	static String nickName, profileImageURL;
	private boolean opened;

	public static void setAccount(long id, String nick, String imageURL) {
		accountId = id;
		nickName = nick;
		profileImageURL = imageURL;
	}

	public static boolean initializeSession(Activity activity, SessionCallback callback) {
		return current.opened;
	}

	public static Session getCurrentSession() {
		return current;
	}

	public boolean isOpened() {
		return opened;
	}

	public void open(SessionCallback callback) {
		open(callback, AuthType.KAKAO_TALK);
	}

	public void open(SessionCallback callback, AuthType authType) {
		opened = nickName != null;
		if (opened) {
			callback.onSessionOpened();
		} else {
			callback.onSessionClosed(new KakaoException("No Kakao account on this phone"));
		}
	}

	void close() {
		opened = false;
	}
}
