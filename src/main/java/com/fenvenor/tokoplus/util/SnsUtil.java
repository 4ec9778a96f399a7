package com.fenvenor.tokoplus.util;

public class SnsUtil {

	// The Facebook profile picture of a Facebook id
	public static String getFbProfileUrl(String facebookId) {
		return "https://graph.facebook.com/" + facebookId + "/picture?type=large";
	}
}
