// Stand-in for the Kakao SDK's AuthType (sign-in service, not rebuilt).
package com.kakao.authorization.authcode;

public enum AuthType {
	KAKAO_TALK, KAKAO_ACCOUNT
}
