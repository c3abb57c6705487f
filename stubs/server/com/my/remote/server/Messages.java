// Part of the AppHandler.ashx stand-in: a user's messages, the news and the charity posts.
package com.my.remote.server;

import static com.my.remote.server.Server.fail;
import static com.my.remote.server.Server.ok;
import static com.my.remote.server.Server.rows;

import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Messages {
	private static final int PAGE = 5;

	static void register() {
		Server.on("msg_list", p -> ok("").with("list", rows(page(newest(Store.find("notices", "phone", p.get("phone"))), p),
				"id", "mes_sta", "mes_send", "mes_acc", "mes_con", "mes_time")));
		Server.on("msg_detail", p -> {
			Map<String, String> m = Store.first("notices", "id", p.get("id"));
			if (m == null)
				return fail("消息不存在");
			m.put("mes_sta", "1");
			return ok("").with("mes_acc", m.get("mes_acc")).with("mes_send", m.get("mes_send"))
					.with("mes_time", m.get("mes_time")).with("mes_con", m.get("mes_con"));
		});
		Server.on("del_msg", p -> {
			List<String> ids = Arrays.asList(p.getOrDefault("id", "").split(","));
			return Store.table("notices").removeIf(m -> ids.contains(m.get("id"))) ? ok("删除成功") : fail("消息不存在");
		});
		Server.on("del_all_msg", p -> {
			Store.table("notices").removeAll(Store.find("notices", "phone", p.get("phone")));
			return ok("已全部删除");
		});
		Server.on("information_type", p -> ok("").with("list", rows(Store.table("news_types"), "id", "name")));
		Server.on("information", p -> ok("").with("list",
				rows(page(newest(Store.find("news", "type", p.get("id"))), p), "id", "icon", "title", "number")));
		Server.on("information_detail", p -> detail(Store.first("news", "id", p.get("id"))));
		Server.on("love_list", p -> ok("").with("list", rows(page(newest(Store.table("love_posts")), p), "id", "icon", "title", "number")));
		Server.on("love_detail", p -> detail(Store.first("love_posts", "id", p.get("id"))));
	}

	/** Writes a message to the user with that phone; from is who or what it comes from, shown as its sender. */
	public static Map<String, String> notify(String phone, String from, String content) {
		Map<String, String> u = Store.first("users", "phone", phone);
		String to = u == null || u.getOrDefault("nick", "").isEmpty() ? phone : u.get("nick");
		return Store.insert("notices", "phone", phone, "mes_sta", "0", "mes_send", from, "mes_acc", to, "mes_con", content,
				"mes_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	private static List<Map<String, String>> newest(List<Map<String, String>> rows) {
		List<Map<String, String>> l = new ArrayList<>(rows);
		Collections.reverse(l);
		return l;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		return Server.page(rows, p, PAGE);
	}

	/**
	 * A news or charity post opened: its read count goes up. The reply is the raw form the detail screens cut apart:
	 * the other keys first, then "content" last with the HTML written as is.
	 * One that isn't there answers status 0 and msg only, as every other action's failure does.
	 */
	private static Object detail(Map<String, String> row) {
		if (row == null)
			return fail("内容不存在");
		row.put("number", String.valueOf(Integer.parseInt(row.get("number")) + 1));
		String icon = row.get("icon").isEmpty() ? "" : "http://www.remote-app.example/" + row.get("icon");
		String json = new GsonBuilder().disableHtmlEscaping().create().toJson(ok("").with("title", row.get("title"))
				.with("time", row.get("time")).with("number", row.get("number")).with("icon", icon));
		return json.substring(0, json.length() - 1) + ",\"content\":\"" + row.get("content") + "\"}";
	}
}
