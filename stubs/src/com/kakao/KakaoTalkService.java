// Stand-in for the Kakao SDK's KakaoTalkService (sign-in service, not rebuilt): answers from the account of the open session.
package com.kakao;

public class KakaoTalkService {

	public static void requestProfile(KakaoTalkHttpResponseHandler<KakaoTalkProfile> handler) {
		if (Session.getCurrentSession().isOpened()) {
			handler.onHttpSuccess(new KakaoTalkProfile(Session.nickName, Session.profileImageURL));
		} else {
			handler.onHttpSessionClosedFailure(new APIErrorResult("session closed"));
		}
	}
}
