// Stand-in for the Kakao SDK's APIErrorResult (sign-in service, not rebuilt).
package com.kakao;

public class APIErrorResult {

	private final String message;

	public APIErrorResult(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
