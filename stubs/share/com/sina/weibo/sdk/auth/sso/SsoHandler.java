// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (Weibo sign-in):
// no Weibo client or server here; authorize() signs in at once, answering on the main thread with
// a new random token valid for a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", Utility.generateGUID());
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}

	// No sign-in activity was started, so there is no result to hand on.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
