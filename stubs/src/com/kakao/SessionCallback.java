// Stand-in for the Kakao SDK's SessionCallback (sign-in service, not rebuilt).
package com.kakao;

import com.kakao.exception.KakaoException;

public interface SessionCallback {
	void onSessionOpened();

	void onSessionClosed(KakaoException exception);
}
