/*
 * Decodes a drawable at the largest power-of-two reduction that keeps both sides at or above the
 * requested size.
 */
package com.fenvenor.tokoplus.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TpBitmapUtil {

	// A drawable decoded scaled down to about the asked size
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// Example: a 2000x1500 image requested at 400x300 doubles to 4 (500x375), because halving
		// again would make the width 250, below 400.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
