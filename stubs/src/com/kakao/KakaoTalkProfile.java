// Stand-in for the Kakao SDK's KakaoTalkProfile (sign-in service, not rebuilt).
package com.kakao;

public class KakaoTalkProfile {

	private final String nickName, profileImageURL;

	KakaoTalkProfile(String nickName, String profileImageURL) {
		this.nickName = nickName;
		this.profileImageURL = profileImageURL;
	}

	public String getNickName() {
		return nickName;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}
}
