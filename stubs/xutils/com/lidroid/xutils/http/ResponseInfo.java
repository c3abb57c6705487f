// Stand-in for xUtils 2.x (com.lidroid.xutils): the reply handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
}
