// Stand-in for xUtils 2.x (com.lidroid.xutils): the query string pairs and the form body pairs of a request.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	public final List<String[]> query = new ArrayList<String[]>();
	public final List<String[]> body = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}
}
