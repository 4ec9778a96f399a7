/*
 * Builds a kakaolink view intent that carries the message, the picture and an in-app link. It
 * starts the intent if an installed app can open it, and otherwise shows a toast.
 */
package com.fenvenor.tokoplus.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvenor.tokoplus.R;

// KakaoLink: hands KakaoTalk a message whose link opens the item in this app
public class KakaoTalkUtil {

	public static void sendKakaoTalkLink(Context ctx, String text, String eid, String imgSrc, int width, int height) {
		// The app's own link is the scheme and host from resources plus itemeid. It travels,
		// encoded by the builder, as the url parameter of the outer link.
		String appLink = new Uri.Builder().scheme(ctx.getString(R.string.kakao_scheme))
				.authority(ctx.getString(R.string.kakaolink_host)).appendQueryParameter("itemeid", eid).build().toString();
		Uri uri = new Uri.Builder().scheme("kakaolink").authority("sendurl").appendQueryParameter("msg", text)
				.appendQueryParameter("url", appLink).appendQueryParameter("imageurl", imgSrc)
				.appendQueryParameter("width", String.valueOf(width)).appendQueryParameter("height", String.valueOf(height))
				.appendQueryParameter("appid", ctx.getPackageName()).appendQueryParameter("appver", "1.0")
				.appendQueryParameter("apiver", "2.0").appendQueryParameter("type", "link")
				.appendQueryParameter("appname", ctx.getString(R.string.app_name)).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// No activity handles the kakaolink scheme, so KakaoTalk is treated as not installed.
		if (ctx.getPackageManager().resolveActivity(intent, 0) == null) {
			new ToastUtil(ctx).showToast(ctx.getString(R.string.kakao_not_installed));
		} else {
			// Needed because ctx may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}
}
