/*
 * Helpers for camera photos: read a file's EXIF orientation tag, rotate the bitmap upright to
 * match, and compress a bitmap to JPEG bytes in memory.
 */
package com.fenvenor.tokoplus.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class FileUtil {

	// The EXIF orientation of a picture file
	public static int resolveBitmapOrientation(File bitmapFile) throws IOException {
		// A missing tag reads as ORIENTATION_NORMAL, which applyOrientation leaves untouched.
		return new ExifInterface(bitmapFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
	}

	// The bitmap turned upright for its EXIF orientation
	public static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
		int rotate;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotate = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotate = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotate = 270;
			break;
		// Normal, unknown, flipped and transposed orientations return the same bitmap, unrotated.
		default:
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		// Makes a new, filtered bitmap and leaves the input as it was. A 90 or 270 turn swaps the
		// sides, so 4000x3000 becomes 3000x4000.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
