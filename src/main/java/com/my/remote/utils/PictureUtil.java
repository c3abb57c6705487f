package com.my.remote.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * Camera and gallery pictures by file path: thumbnails, Base64 JPEG text for the server, the
 * media scan of a new photo and removal of an unused temporary photo file.
 */
public class PictureUtil {

	// 把拍好的照片加入相册
	public static void galleryAddPic(Context context, String path) {
		// Asks the media scanner to index the file so it appears in the gallery.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	// 按比例缩小图片，不超过480x800
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Integer division, e.g. 2000x3000 gives max(4, 3) = 4; the decoder may round the sample
		// size down to a power of two.
		options.inSampleSize = Math.max(1,
				Math.max(options.outWidth / 480, options.outHeight / 800));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	// 图片转为Base64的JPEG文本
	public static String bitmapToString(String path) {
		// The picture is downscaled first, then encoded as JPEG 80 and Base64.
		return ImageTools.bitmapToString(getSmallBitmap(path));
	}

	public static void deleteTempFile(String path) {
		// The result of delete is ignored, so a missing file is not an error.
		new File(path).delete();
	}
}
