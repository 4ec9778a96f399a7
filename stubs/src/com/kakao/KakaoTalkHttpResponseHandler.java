// Stand-in for the Kakao SDK's KakaoTalkHttpResponseHandler (sign-in service, not rebuilt).
package com.kakao;

public abstract class KakaoTalkHttpResponseHandler<T> {
	protected abstract void onHttpSuccess(T result);

	protected abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);

	protected abstract void onNotKakaoTalkUser();

	protected abstract void onFailure(APIErrorResult errorResult);
}
