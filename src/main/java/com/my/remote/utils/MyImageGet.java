/*
 * Implements Html.ImageGetter. Each call returns an empty LevelListDrawable at once and starts a
 * thread to download the source URL. On success, the bitmap is added as level 1 on the UI thread
 * and the TextView's text is set again.
 */
package com.my.remote.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads each img src of an Html text in the background; when a picture arrives it takes the
 * place of the empty drawable and the TextView is laid out again.
 */
public class MyImageGet implements Html.ImageGetter {

	private TextView textView;

	private Activity activity;

	public MyImageGet(TextView textView, Activity activity) {
		this.textView = textView;
		this.activity = activity;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final LevelListDrawable drawable = new LevelListDrawable();
		// Zero bounds, so the placeholder takes no space until the picture arrives.
		drawable.setBounds(0, 0, 0, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(source).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Data that cannot be decoded leaves the placeholder empty; an IOException is
					// only logged.
					if (bitmap == null) {
						return;
					}
					// Changes to the drawable and the view must run on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							drawable.addLevel(1, 1, new BitmapDrawable(activity
									.getResources(), bitmap));
							drawable.setBounds(0, 0, bitmap.getWidth(),
									bitmap.getHeight());
							drawable.setLevel(1);
							// Setting the same text again makes the TextView lay out its spans
							// with the new drawable bounds.
							textView.setText(textView.getText());
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return drawable;
	}
}
