/*
 * Shows a full-screen splash image for a fixed delay, then routes the user. The image is scaled to
 * the screen width and center-cropped to the view height once layout is known. When the delay
 * ends, having no network opens NoWifi. A cached token of "1" first logs in with the cached phone
 * and password, and any other token opens Home_PageTab directly. A login status of 0 resets the
 * token to "0" but still opens Home_PageTab, while a network error, an unknown status or an
 * unparsable reply shows a toast and closes the splash.
 */
package com.my.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.utils.Config;
import com.my.remote.utils.HasNet;

import org.json.JSONException;
import org.json.JSONObject;

public class StartApp extends Activity {
	private ImageView iv;
	private Intent intent;
	private AlphaAnimation alphaAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_app);
		// Creates alphaAnimation, which startAnimation and the listener below need.
		init();
		iv = (ImageView) findViewById(R.id.start_image);
		scaleImage(this, iv, R.drawable.start);
		iv.startAnimation(alphaAnimation);
		// Attaching the listener after startAnimation still works, because the animation only
		// begins when the view draws and is held back by the start offset.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (HasNet.isConnectingToInternet(StartApp.this)) {
					if (Config.getCachedToken(StartApp.this).equals("1")) {
						getData();
					} else {
						intent = new Intent(StartApp.this, Home_PageTab.class);
						startActivity(intent);
						finish();
					}
				} else {
					intent = new Intent(StartApp.this, NoWifi.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void init() {
		// Alpha goes from 1 to 1, so the image never fades and the animation acts only as a timer.
		// A 2000 ms offset plus a 1500 ms duration makes onAnimationEnd fire about 3.5 s after it
		// starts.
		alphaAnimation = new AlphaAnimation(1F, 1F);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setStartOffset(2000);
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// action and phone travel in the query string, while the password goes in the POST body.
		params.addQueryStringParameter("action", "login");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addBodyParameter("password",
				Config.getCachedPassword(this));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://img.service.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(StartApp.this, "服务器异常，请稍后重试...",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String sresult = responseInfo.result;
						try {
							JSONObject object = new JSONObject(sresult);
							int status = object.getInt("status");
							switch (status) {
							// A failed login still enters the app, but the token is reset to "0"
							// so the next launch skips this login.
							case 0: // 登录失败
								Intent intent = new Intent(getApplicationContext(), Home_PageTab.class);
								startActivity(intent);
								Config.cacheToken(StartApp.this,"0");
								finish();
								break;

							case 1:
								Intent intent2 = new Intent(getApplicationContext(), Home_PageTab.class);
								startActivity(intent2);
								finish();
								break;

							// Any status other than 0 or 1 is treated as a server error, and the
							// splash closes without opening another screen.
							default:
								Toast.makeText(StartApp.this, "服务器异常，请稍后重试...",
										Toast.LENGTH_SHORT).show();
								finish();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// An unparsable reply gets the same handling as a server error.
							Toast.makeText(StartApp.this, "服务器异常，请稍后重试...",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	/**
	 * 限定宽高比的背景
	 */
	@SuppressLint("NewApi")
	private void scaleImage(Activity activity, View view, int drawResId) {
		Point point = new Point();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getSize(point);
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				drawResId);
		if (bitmap != null) {
			// Keeps the aspect ratio at screen width. For example, a 720×1280 image on a 1080-wide
			// screen becomes 1080×1920.
			int bitmapHeight = Math.round(point.x * bitmap.getHeight() * 1.0f
					/ bitmap.getWidth());
			final int[] picWH = new int[] { point.x, bitmapHeight };
			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
					picWH[0], picWH[1], false);
			final ViewTreeObserver vto = view.getViewTreeObserver();
			// The crop waits for layout because getMeasuredHeight is 0 before the view is
			// measured.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int viewHeight = view.getMeasuredHeight();
					// Trims equal bands from the top and bottom. A 1920-high bitmap in an
					// 1800-high view gives offset 60 and a 1080×1800 result. max keeps the offset
					// at 0 when the view is taller than the bitmap.
					int offset = Math.max(0, (scaledBitmap.getHeight() - viewHeight) / 2);
					Bitmap finallyBitmap = Bitmap.createBitmap(scaledBitmap,
							0, offset, scaledBitmap.getWidth(),
							scaledBitmap.getHeight() - offset * 2);
					view.setBackground(new BitmapDrawable(
							activity.getResources(), finallyBitmap));

				}
			});
		}
	}
}
