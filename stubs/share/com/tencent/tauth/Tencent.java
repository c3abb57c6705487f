// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (share to QQ friends and Qzone):
// no QQ client and no network here; each share request is answered at once as completed.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class Tencent {

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Answers before returning, on the caller's thread; the QQ SDK answers later.
		listener.onComplete(params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onComplete(params);
	}

	public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onComplete(params);
	}
}
