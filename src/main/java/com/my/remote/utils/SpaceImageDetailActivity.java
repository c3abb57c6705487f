/*
 * A full-screen viewer started with an image URL and the thumbnail's screen position and size in
 * its extras. Once the ImageView has been laid out, it translates and scales the view onto the
 * thumbnail, then animates to full size. Back or a tap plays the reverse animation and finishes
 * without a window transition.
 */
package com.my.remote.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.my.remote.R;

/**
 * 全屏查看点击的图片：从缩略图所在位置放大到全屏，点击或返回时缩回并关闭
 */
public class SpaceImageDetailActivity extends Activity {
	private ImageView image;
	private float x, y, scaleX, scaleY;// 缩略图相对全屏图片的位置和比例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.big_img);
		image = (ImageView) findViewById(R.id.image);
		new BitmapUtils(this).display(image, getIntent().getStringExtra("images"));
		// The pivot is at the top-left so that the translation lines up the view's corner with the
		// thumbnail's corner.
		image.setPivotX(0);
		image.setPivotY(0);
		// Posted so it runs after layout, when the view's screen position and size are known.
		image.post(new Runnable() {

			@Override
			public void run() {
				int[] location = new int[2];
				image.getLocationOnScreen(location);
				x = getIntent().getIntExtra("locationX", 0) - location[0];
				y = getIntent().getIntExtra("locationY", 0) - location[1];
				// For example, a 200 px wide thumbnail and a 1000 px wide view give scaleX 0.2;
				// Math.max prevents division by zero for a zero-width view.
				scaleX = getIntent().getIntExtra("width", 0) / (float) Math.max(1, image.getWidth());
				scaleY = getIntent().getIntExtra("height", 0) / (float) Math.max(1, image.getHeight());
				image.setTranslationX(x);
				image.setTranslationY(y);
				image.setScaleX(scaleX);
				image.setScaleY(scaleY);
				image.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(300);
			}
		});
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		image.animate().translationX(x).translationY(y).scaleX(scaleX).scaleY(scaleY).setDuration(300)
				.withEndAction(new Runnable() {

					@Override
					public void run() {
						finish();
						// No window animation, because the shrink has already played.
						overridePendingTransition(0, 0);
					}
				});
	}
}
