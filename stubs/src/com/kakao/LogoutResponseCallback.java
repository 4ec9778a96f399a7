// Stand-in for the Kakao SDK's LogoutResponseCallback (sign-in service, not rebuilt).
package com.kakao;

public abstract class LogoutResponseCallback {
	protected abstract void onSuccess(long userId);

	protected abstract void onFailure(APIErrorResult apiErrorResult);
}
