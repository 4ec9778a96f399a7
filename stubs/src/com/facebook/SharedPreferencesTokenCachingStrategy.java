// Stand-in for the Facebook SDK's token cache (sign-in service, not rebuilt): the token lives in
// SharedPreferences under the given name; clear() forgets it.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTokenCachingStrategy {

	private final SharedPreferences cache;

	public SharedPreferencesTokenCachingStrategy(Context context, String cacheKey) {
		cache = context.getSharedPreferences(cacheKey, Context.MODE_PRIVATE);
	}

	public void clear() {
		cache.edit().clear().commit();
	}
}
