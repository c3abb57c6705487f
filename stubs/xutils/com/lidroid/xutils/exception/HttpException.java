// Stand-in for xUtils 2.x (com.lidroid.xutils): a failed request (non-2xx status or I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}
}
