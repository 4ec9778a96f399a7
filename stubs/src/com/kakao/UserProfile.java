// Stand-in for the Kakao SDK's UserProfile (sign-in service, not rebuilt): the cache is kept in memory.
package com.kakao;

public class UserProfile {

	private static UserProfile cached;
	private final long id;

	UserProfile(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void saveUserToCache() {
		cached = this;
	}

	public static UserProfile loadFromCache() {
		return cached;
	}
}
