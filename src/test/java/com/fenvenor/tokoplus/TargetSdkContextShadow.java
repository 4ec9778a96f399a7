package com.fenvenor.tokoplus;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

// The phone as the platform behaves: an implicit service intent is refused only from apps that target API 21 or
// later (Robolectric refuses it always); TokoPlus targets 19.
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class TargetSdkContextShadow extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// LOLLIPOP is API 21. With targetSdkVersion 19 the Robolectric check is skipped, so
		// implicit service intents pass as they do on a phone.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
