// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI (share to Weibo):
// no Weibo client is installed here and nothing goes over the network, so there is never a client
// answer to hand on; a share request is accepted.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class IWeiboShareAPI {

	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		return false;
	}

	public boolean isWeiboAppInstalled() {
		return false;
	}

	public boolean isWeiboAppSupportAPI() {
		return false;
	}

	public int getWeiboAppSupportAPI() {
		return -1;
	}

	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		return true;
	}

	// Shares through the web with the given token; the listener hears only of a new sign-in, which
	// a share with a token does not need.
	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
			AuthInfo authInfo, String token, WeiboAuthListener listener) {
		return true;
	}
}
