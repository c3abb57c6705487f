// Stand-in for xUtils 2.x (com.lidroid.xutils): loads an image URL in the background and sets it on
// an ImageView on the main looper; on failure the view is left as it is.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	/**
	 * No memory or disk cache here, unlike xUtils, so each call downloads the image again.
	 */
	public void display(final ImageView view, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						main.post(new Runnable() {
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
