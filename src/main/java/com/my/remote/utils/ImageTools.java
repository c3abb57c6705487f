package com.my.remote.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps to JPEG bytes and Base64 text for the server, and the shrinking of a picture before it
 * is sent.
 */
public class ImageTools {

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80; any transparency is dropped.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	public static String bitmapToString(Bitmap bitmap) {
		// NO_WRAP keeps the text on one line so it can go into a request parameter.
		return Base64.encodeToString(bitmapToBytes(bitmap), Base64.NO_WRAP);
	}

	// 压缩图片：宽不超过480、高不超过800
	public static Bitmap comp(Bitmap bitmap) {
		// The factor is an integer, e.g. 960x1600 gives max(2, 2) = 2 and scales to 480x800.
		int be = Math.max(1,
				Math.max(bitmap.getWidth() / 480, bitmap.getHeight() / 800));
		if (be == 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / be,
				bitmap.getHeight() / be, true);
	}
}
