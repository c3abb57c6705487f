// Part of the AppHandler.ashx stand-in: the searches (search_hall, search_helper, search_server). Each is
// its area's list action (same rows, filters and paging), which keeps the rows that contain the search text `content`.
package com.my.remote.server;

import java.util.Map;

public class Search {
	static void register() {
		Server.on("search_hall", Server.action("hallhome_list"));
		Server.on("search_helper", Server.action("helper_list"));
		Server.on("search_server", Server.action("helper_detail_list"));
	}

	/** Whether one of the row's fields contains the searched text; true when nothing is searched. */
	static boolean has(Map<String, String> p, Map<String, String> row, String... keys) {
		String text = p.get("content");
		if (text == null || text.isEmpty())
			return true;
		for (String k : keys)
			if (row.getOrDefault(k, "").contains(text))
				return true;
		return false;
	}
}
