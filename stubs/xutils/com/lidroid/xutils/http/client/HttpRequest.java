// Stand-in for xUtils 2.x (com.lidroid.xutils): the app uses HttpRequest only for its HttpMethod enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only GET and POST here; xUtils also offers PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
