// Stand-in for the Kakao SDK's KakaoException (sign-in service, not rebuilt).
package com.kakao.exception;

public class KakaoException extends RuntimeException {
	public KakaoException(String message) {
		super(message);
	}
}
