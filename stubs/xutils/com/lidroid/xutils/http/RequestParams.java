// Stand-in for xUtils 2.x (com.lidroid.xutils): the query string pairs of a request.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	public final List<String[]> query = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}
}
