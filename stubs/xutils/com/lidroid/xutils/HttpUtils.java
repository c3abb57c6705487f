// Stand-in for xUtils 2.x (com.lidroid.xutils): sends a request over HttpURLConnection on a background
// thread and calls back on the main looper; a POST carries the body parameters as a form
// (application/x-www-form-urlencoded). No reply cache is kept.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class HttpUtils {

	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	/**
	 * Unlike xUtils, whose send returns an HttpHandler that can cancel the request, this returns
	 * nothing, and onLoading is never called, so no progress is reported.
	 */
	public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		String query = encode(params.query);
		final String full = query.isEmpty() ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query;
		final byte[] form = encode(params.body).getBytes(StandardCharsets.UTF_8);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Runnable done;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(full).openConnection();
					c.setRequestMethod(method.name());
					if (method == HttpRequest.HttpMethod.POST) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = c.getOutputStream();
						out.write(form);
						out.close();
					}
					int code = c.getResponseCode();
					if (code < 200 || code > 299) {
						final HttpException e = new HttpException(code + " " + c.getResponseMessage());
						c.disconnect();
						done = new Runnable() {
							public void run() {
								callBack.onFailure(e, e.getMessage());
							}
						};
					} else {
						InputStream in = c.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
						final ResponseInfo<String> info = new ResponseInfo<String>();
						info.result = out.toString("UTF-8");
						done = new Runnable() {
							public void run() {
								callBack.onSuccess(info);
							}
						};
					}
				} catch (IOException io) {
					final HttpException e = new HttpException(io.toString());
					done = new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					};
				}
				main.post(done);
			}
		}).start();
	}

	// name=value pairs joined by '&', each part URL-encoded
	private static String encode(List<String[]> pairs) {
		StringBuilder b = new StringBuilder();
		try {
			for (String[] p : pairs) {
				b.append(b.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return b.toString();
	}
}
