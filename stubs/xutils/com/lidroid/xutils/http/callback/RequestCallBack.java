// Stand-in for xUtils 2.x (com.lidroid.xutils): the callback of HttpUtils.send, run on the main looper.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/**
	 * Never called by this stub, while xUtils reports transfer progress here.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
