// Part of the AppHandler.ashx stand-in: the task hall's actions (with job_class, job_service and
// have_paypsw) and PayPswDialog's check_paypsw. A task row belongs to its publisher (the phone hall_release sends);
// sta "-1" waits for payment, "0" is paid and in the hall, "1" withdrawn. Bids and messages are rows of their own
// pointing at the task. A user's balance ("money", changed through Wallet.change) and pay password ("pay_psw") live
// on the users row.
package com.my.remote.server;

import static com.my.remote.server.Server.fail;
import static com.my.remote.server.Server.ok;
import static com.my.remote.server.Server.pick;
import static com.my.remote.server.Server.reply;
import static com.my.remote.server.Server.rows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Tasks {
	static final int PAGE = 10;

	static void register() {
		Server.on("job_class", p -> ok("").with("list", rows(Store.table("job_class"), "id", "name")));
		Server.on("job_service", p -> ok("").with("list", rows(Store.table("job_service"), "id", "name", "content", "money")));
		Server.on("hall_release", p -> {
			String img[] = { Store.saveImage(p.get("img1")), Store.saveImage(p.get("img2")), Store.saveImage(p.get("img3")) };
			Map<String, String> t = Store.insert("tasks", "publisher", p.get("phone"), "class_id", p.get("class_id"),
					"address", p.get("address"), "title", p.get("title"), "time", p.get("time"), "content", p.get("content"),
					"phone", p.get("phone"), "img1", img[0], "img2", img[1], "img3", img[2], "type", p.get("type"),
					"budget", p.get("budget"), "gold", p.get("gold"), "money", p.get("money"),
					"service", p.get("service"), "release_time", now(), "sta", "-1", "pay_id", "");
			return bill(t);
		});
		Server.on("gopay", p -> {
			Map<String, String> t = unpaid(p);
			return t == null ? fail("该事务无需付款") : bill(t);
		});
		Server.on("dispay", p -> {
			Map<String, String> t = unpaid(p);
			if (t == null)
				return fail("该事务不能撤销");
			t.put("sta", "1");
			return ok("已放弃发布");
		});
		Server.on("pay_money", p -> {
			Map<String, String> t = unpaid(p), u = Store.first("users", "phone", p.get("phone"));
			if (t == null || u == null)
				return fail("该事务无需付款");
			BigDecimal balance = num(u.get("money")), total = total(t);
			if (balance.compareTo(total) < 0)
				return fail("账户余额不足，请充值");
			Wallet.change(u, total.negate(), "发布事务");
			t.put("sta", "0");
			return ok("支付成功，事务已发布");
		});
		Server.on("paysuccess", p -> {
			Map<String, String> t = unpaid(p);
			if (t == null || p.getOrDefault("pay_id", "").isEmpty())
				return fail("支付未完成");
			t.put("sta", "0");
			t.put("pay_id", p.get("pay_id"));
			return ok("支付成功，事务已发布");
		});
		Server.on("hallhome_list", p -> {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> t : open())
				if (in(t, p.get("city")) && is(t, "class_id", p.get("type")) && is(t, "type", p.get("twm_cat"))
						&& Search.has(p, t, "title", "content"))
					l.add(t);
			Comparator<Map<String, String>> byTime = Comparator.comparing(t -> date(t.get("time")));
			Comparator<Map<String, String>> byId = Comparator.comparing(t -> Integer.parseInt(t.get("id")));
			switch (p.getOrDefault("order", "")) {
			case "1": l.sort(byTime.reversed()); break;
			case "2": l.sort(byTime); break;
			case "4": l.sort(byId); break;
			default: l.sort(byId.reversed());
			}
			l.sort(Comparator.comparing(t -> !service(t, "1")));
			List<Map<String, String>> page = new ArrayList<>();
			for (Map<String, String> t : Server.page(l, p, PAGE))
				page.add(row(t));
			return ok("").with("list", page);
		});
		Server.on("halldetail_task", p -> {
			Map<String, String> t = Store.first("tasks", "id", p.get("id"));
			if (t == null || "1".equals(t.get("sta")))
				return fail("该事务不存在");
			Map<String, String> u = user(t.get("publisher")), city = city(t.get("address"));
			List<Map<String, String>> msgs = new ArrayList<>();
			for (Map<String, String> m : Store.find("messages", "task", t.get("id"))) {
				Map<String, String> r = pick(m, "content", "time");
				r.put("name", nick(m.get("phone")));
				msgs.add(r);
			}
			return ok("").with("image", u.get("img")).with("title", t.get("title")).with("money", amount(t))
					.with("bid-money", "2".equals(t.get("type")) ? t.get("gold") : "").with("time", t.get("time"))
					.with("schedule", schedule(t)).with("tte_cpt", t.getOrDefault("cpt", "0")).with("release_nick", nick(t.get("publisher")))
					.with("release_time", t.get("release_time")).with("area_province", province(city).get("name"))
					.with("area_city", city.get("name")).with("describe", t.get("content"))
					.with("reward_type", t.get("type")).with("img1", t.get("img1")).with("img2", t.get("img2"))
					.with("img3", t.get("img3")).with("list", msgs);
		});
		Server.on("hall_money", p -> {
			Map<String, String> t = Store.first("tasks", "id", p.get("id"));
			return t == null ? fail("该事务不存在") : ok("").with("money", amount(t));
		});
		Server.on("hall_bid", p -> {
			Map<String, String> t = Store.first("tasks", "id", p.get("id"));
			if (t == null || !"0".equals(t.get("sta")) || !"1".equals(schedule(t)) || date(t.get("time")).isBefore(LocalDate.now()))
				return fail("该事务已停止投标");
			if (Store.first("users", "phone", p.get("phone")) == null)
				return fail("请先登录");
			if (p.get("phone").equals(t.get("publisher")))
				return fail("不能投标自己发布的事务");
			for (Map<String, String> b : Store.find("bids", "task", t.get("id")))
				if (b.get("phone").equals(p.get("phone")))
					return fail("您已投过标");
			Store.insert("bids", "task", t.get("id"), "phone", p.get("phone"), "price", p.get("price"), "time",
					p.get("time"), "content", p.get("content"), "re_time", now(), "flag", "2");
			Messages.notify(t.get("publisher"), p.get("phone"), "您的事务“" + t.get("title") + "”有新的投标");
			return ok("投标成功");
		});
		Server.on("hall_draft", p -> {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> b : Store.find("bids", "task", p.get("id"))) {
				Map<String, String> u = user(b.get("phone")), city = city(u.get("address"));
				Map<String, String> r = pick(b, "id", "flag", "content", "re_time", "time");
				r.put("image", u.getOrDefault("img", ""));
				r.put("nick", nick(b.get("phone")));
				r.put("area1", province(city).getOrDefault("name", ""));
				r.put("area2", city.getOrDefault("name", ""));
				r.put("money", b.get("price"));
				l.add(r);
			}
			return ok("").with("list", l);
		});
		Server.on("send_message", p -> {
			Map<String, String> t = Store.first("tasks", "id", p.get("id"));
			if (t == null || Store.first("users", "phone", p.get("phone")) == null)
				return fail("留言失败");
			if (p.getOrDefault("content", "").isEmpty())
				return fail("请输入留言内容");
			Store.insert("messages", "task", t.get("id"), "phone", p.get("phone"), "content", p.get("content"), "time", now());
			if (!p.get("phone").equals(t.get("publisher")))
				Messages.notify(t.get("publisher"), p.get("phone"), "您的事务“" + t.get("title") + "”有新的留言：" + p.get("content"));
			return ok("留言成功");
		});
		Server.on("have_paypsw", p -> reply(user(p.get("phone")).getOrDefault("pay_psw", "").isEmpty() ? "2" : "1", ""));
		Server.on("check_paypsw", p -> {
			String psw = user(p.get("phone")).getOrDefault("pay_psw", "");
			return !psw.isEmpty() && psw.equals(p.get("psw")) ? ok("") : fail("支付密码错误");
		});
	}

	/** The step of 发任务托管 / 投标 / 选中标 / 中标交易 / 支付酬金完成 the task has reached. */
	public static String schedule(Map<String, String> t) {
		return "0".equals(t.get("sta")) ? t.getOrDefault("step", "1") : "0";
	}

	/** Paid tasks in the hall. */
	public static List<Map<String, String>> open() {
		return Store.find("tasks", "sta", "0");
	}

	/** A task as a hall list row (bean HallHome_Class). */
	public static Map<String, String> row(Map<String, String> t) {
		Map<String, String> r = pick(t, "id", "title", "time");
		r.put("image", t.get("img1"));
		r.put("money", amount(t));
		r.put("top", service(t, "1") ? "1" : "0");
		r.put("ura", service(t, "2") ? "1" : "0");
		r.put("tui", service(t, "3") ? "1" : "0");
		return r;
	}

	/** The reward, or the tender's budget. */
	public static String amount(Map<String, String> t) {
		return "1".equals(t.get("type")) ? t.get("money") : t.get("budget");
	}

	/** What publishing costs: the chosen services plus the 诚意金 (tender) or the reward. */
	public static BigDecimal total(Map<String, String> t) {
		BigDecimal sum = num("1".equals(t.get("type")) ? t.get("money") : t.get("gold"));
		for (Map<String, String> s : Store.table("job_service"))
			if (service(t, s.get("id")))
				sum = sum.add(num(s.get("money")));
		return sum;
	}

	// The bill Hall_Step_End shows, as hall_release and gopay answer it.
	private static Server.Reply bill(Map<String, String> t) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> s : Store.table("job_service"))
			if (service(t, s.get("id")))
				l.add(pick(s, "name", "content", "money"));
		Map<String, String> city = city(t.get("address"));
		return ok("").with("id", t.get("id")).with("title", t.get("title")).with("time", t.get("release_time"))
				.with("money", total(t).stripTrailingZeros().toPlainString())
				.with("address", province(city).getOrDefault("name", "") + city.getOrDefault("name", ""))
				.with("end_time", t.get("time")).with("phone", t.get("phone")).with("list", l).with("type", t.get("type"))
				.with("listmoney", "1".equals(t.get("type")) ? t.get("money") : t.get("gold"));
	}

	private static Map<String, String> unpaid(Map<String, String> p) {
		Map<String, String> t = Store.first("tasks", "id", p.get("id"));
		return t != null && "-1".equals(t.get("sta")) && t.get("publisher").equals(p.get("phone")) ? t : null;
	}

	private static boolean service(Map<String, String> t, String id) {
		return ("," + t.getOrDefault("service", "")).contains("," + id + ",");
	}

	// city "" is nationwide; otherwise a city id or a province id
	private static boolean in(Map<String, String> t, String city) {
		return city == null || city.isEmpty() || city.equals(t.get("address"))
				|| city.equals(city(t.get("address")).get("province"));
	}

	private static boolean is(Map<String, String> t, String key, String value) {
		return value == null || value.isEmpty() || value.equals(t.get(key));
	}

	static Map<String, String> user(String phone) {
		Map<String, String> u = Store.first("users", "phone", phone);
		return u == null ? Map.of() : u;
	}

	static String nick(String phone) {
		String n = user(phone).getOrDefault("nick", "");
		return n.isEmpty() ? phone : n;
	}

	static Map<String, String> city(String id) {
		Map<String, String> c = Store.first("cities", "id", id);
		return c == null ? Map.of() : c;
	}

	static Map<String, String> province(Map<String, String> city) {
		Map<String, String> p = Store.first("provinces", "id", city.get("province"));
		return p == null ? Map.of() : p;
	}

	static BigDecimal num(String s) {
		return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	static LocalDate date(String s) {
		return LocalDate.parse(s, DateTimeFormatter.ofPattern("y-M-d"));
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}
}
