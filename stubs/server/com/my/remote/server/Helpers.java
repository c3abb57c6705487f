// Part of the AppHandler.ashx stand-in: the helpers (帮手) and their hire orders (helper_list,
// helper_detail, helper_content, helper_approve, hire, hire_pay, demand, server, receive_bangshou, end_order_bangshou,
// hire_detail). A helper is a provider's shop (Services.java's "shops"; its id is the helper id); its kind ("kind":
// "0" 个人, "1" 企业) is "0" unless the row says otherwise. A hire order (table "hire_orders") is between the hirer
// ("hirer", a phone) and the helper ("shop", "helper" its owner's phone), paid from the hirer's balance or online
// ("pay_id"); "tag" "0" waits for the helper, "1" accepted (receive_bangshou), "2" ended by the hirer
// (end_order_bangshou), which pays the money into the helper's balance. A helper's deals ("number") are all the
// orders it received (hire and service orders), its good reviews ("good_er") those the customer ended, its total the
// money of those. 推荐 (msi_rec) is an owner who is a VIP, 优质 (msi_qua) one whose real name is verified (Wallet.java).
package com.my.remote.server;

import static com.my.remote.server.Server.fail;
import static com.my.remote.server.Server.ok;
import static com.my.remote.server.Server.pick;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Helpers {
	static void register() {
		Server.on("helper_list", p -> {
			String screen = "0".equals(p.get("screen")) ? "msi_rec" : "1".equals(p.get("screen")) ? "msi_qua" : null;
			List<Map<String, String>> l = new ArrayList<>();
			List<Map<String, String>> shops = new ArrayList<>(Store.table("shops"));
			for (int i = shops.size() - 1; i >= 0; i--) {
				Map<String, String> s = shops.get(i), r = row(s);
				if (in(s, p.getOrDefault("address", "")) && is(s.get("range").split(","), p.get("classes"))
						&& is(new String[] { s.getOrDefault("kind", "0") }, p.get("type"))
						&& (screen == null || "1".equals(r.get(screen))) && Search.has(p, r, "title", "classes"))
					l.add(r);
			}
			return ok("").with("list", page(l, p));
		});
		Server.on("helper_detail", p -> {
			Map<String, String> s = Store.first("shops", "id", p.get("id"));
			if (s == null)
				return fail("该帮手不存在");
			Map<String, String> r = row(s);
			return ok("").with("img", r.get("img")).with("title", r.get("title")).with("total", r.get("total"))
					.with("number", r.get("number")).with("address", r.get("address")).with("tel", s.get("phone"))
					.with("good_er", r.get("good_er"));
		});
		Server.on("helper_content", p -> {
			Map<String, String> s = Store.first("shops", "id", p.get("id"));
			return s == null ? fail("该帮手不存在") : ok("").with("content", s.get("content"));
		});
		Server.on("helper_approve", p -> {
			Map<String, String> s = Store.first("shops", "id", p.get("id"));
			if (s == null)
				return fail("该帮手不存在");
			Map<String, String> u = Store.first("users", "phone", s.get("phone")), a = Store.first("autonyms", "phone", s.get("phone"));
			return ok("").with("name", flag(a != null && "1".equals(a.get("mrn_exa"))))
					.with("bank", flag(Store.first("cards", "phone", s.get("phone")) != null)).with("phone", flag(u != null))
					.with("email", flag(u != null && !u.getOrDefault("email", "").isEmpty()));
		});
		Server.on("hire", p -> {
			Map<String, String> s = Store.first("shops", "id", p.get("id")), u = Store.first("users", "phone", p.get("phone"));
			BigDecimal m = amount(p.get("money"));
			if (s == null || u == null || m == null)
				return fail("请输入正确的雇佣金额");
			BigDecimal balance = new BigDecimal(u.getOrDefault("money", "0").isEmpty() ? "0" : u.get("money"));
			if (balance.compareTo(m) < 0)
				return fail("账户余额不足，请充值");
			Wallet.change(u, m.negate(), "雇佣" + s.get("name"));
			return order(s, p, m, "");
		});
		Server.on("hire_pay", p -> {
			Map<String, String> s = Store.first("shops", "id", p.get("id"));
			BigDecimal m = amount(p.getOrDefault("moeny", p.get("money")));
			if (s == null || Store.first("users", "phone", p.get("phone")) == null || m == null)
				return fail("请输入正确的雇佣金额");
			if (p.getOrDefault("pay_id", "").isEmpty())
				return fail("支付未完成");
			return order(s, p, m, p.get("pay_id"));
		});
		Server.on("demand", p -> ok("").with("list", page(orders("hirer", p.get("phone")), p)));
		Server.on("server", p -> ok("").with("list", page(orders("helper", p.get("phone")), p)));
		Server.on("receive_bangshou", p -> {
			Map<String, String> o = Store.first("hire_orders", "id", p.get("id"));
			if (o == null || !"0".equals(o.get("tag")))
				return fail("该订单不能受理");
			o.put("tag", "1");
			Messages.notify(o.get("hirer"), o.get("helper"), "您的雇佣订单已被" + shop(o).get("name") + "受理");
			return ok("订单已受理");
		});
		Server.on("end_order_bangshou", p -> {
			Map<String, String> o = Store.first("hire_orders", "id", p.get("id"));
			if (o == null || !o.get("hirer").equals(p.get("phone")) || !"1".equals(o.get("tag")))
				return fail("该订单不能结束");
			o.put("tag", "2");
			Map<String, String> helper = Store.first("users", "phone", o.get("helper"));
			if (helper != null)
				Wallet.change(helper, new BigDecimal(o.get("money")), "雇佣收入");
			Messages.notify(o.get("helper"), o.get("hirer"), "雇佣订单已完成，佣金" + o.get("money") + "元已转入您的账户");
			return ok("订单已完成");
		});
		Server.on("hire_detail", p -> {
			Map<String, String> o = Store.first("hire_orders", "id", p.get("id"));
			if (o == null || !(o.get("hirer").equals(p.get("phone")) || o.get("helper").equals(p.get("phone"))))
				return fail("该订单不存在");
			return ok("").with("shop", shop(o).get("name")).with("money", o.get("money")).with("tel", o.get("helper"))
					.with("phone", o.get("tel")).with("content", o.get("content"));
		});
	}

	private static Server.Reply order(Map<String, String> s, Map<String, String> p, BigDecimal m, String payId) {
		Store.insert("hire_orders", "shop", s.get("id"), "hirer", p.get("phone"), "helper", s.get("phone"), "tel",
				p.get("tel"), "content", p.get("content"), "money", m.toPlainString(), "pay_id", payId, "tag", "0", "time",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		Messages.notify(s.get("phone"), p.get("phone"), p.get("phone") + "雇佣了您，佣金" + m.toPlainString() + "元，请及时受理");
		return ok("雇佣成功，等待帮手受理");
	}

	/** A user's hire orders as hirer (showing the helper's shop) or helper (showing the hirer), newest first. */
	private static List<Map<String, String>> orders(String side, String phone) {
		List<Map<String, String>> l = new ArrayList<>();
		List<Map<String, String>> os = Store.find("hire_orders", side, phone);
		for (int i = os.size() - 1; i >= 0; i--) {
			Map<String, String> o = os.get(i), r = pick(o, "id", "money", "tag");
			if (side.equals("hirer")) {
				r.put("img", shop(o).get("icon"));
				r.put("name", shop(o).get("name"));
				r.put("phone", o.get("helper"));
			} else {
				Map<String, String> u = Store.first("users", "phone", o.get("hirer"));
				r.put("img", u == null ? "" : u.get("img"));
				r.put("name", u == null || u.get("nick").isEmpty() ? o.get("hirer") : u.get("nick"));
				r.put("phone", o.get("tel"));
			}
			l.add(r);
		}
		return l;
	}

	/** A helper as the list shows it, with its counts computed from the orders it received. */
	private static Map<String, String> row(Map<String, String> s) {
		int number = 0, good = 0;
		BigDecimal total = BigDecimal.ZERO;
		List<Map<String, String>> os = new ArrayList<>(Store.find("hire_orders", "helper", s.get("phone")));
		os.addAll(Store.find("service_orders", "seller", s.get("phone")));
		for (Map<String, String> o : os) {
			number++;
			if ("2".equals(o.get("tag"))) {
				good++;
				total = total.add(new BigDecimal(o.get("money")));
			}
		}
		List<String> classes = new ArrayList<>();
		for (String c : s.get("range").split(","))
			if (Store.first("job_class", "id", c) != null)
				classes.add(Store.first("job_class", "id", c).get("name"));
		Map<String, String> u = Store.first("users", "phone", s.get("phone")), a = Store.first("autonyms", "phone", s.get("phone"));
		Map<String, String> city = u == null ? null : Store.first("cities", "id", u.get("address"));
		Map<String, String> r = pick(s, "id");
		r.put("img", s.get("icon"));
		r.put("msi_rec", flag(u != null && !u.getOrDefault("vip_end", "").isEmpty()
				&& !LocalDate.parse(u.get("vip_end")).isBefore(LocalDate.now())));
		r.put("msi_qua", flag(a != null && "1".equals(a.get("mrn_exa"))));
		r.put("title", s.get("name"));
		r.put("classes", String.join(" ", classes));
		r.put("address", city == null ? "" : city.get("name"));
		r.put("content", s.get("keyword"));
		r.put("number", String.valueOf(number));
		r.put("good_er", String.valueOf(good));
		r.put("total", total.stripTrailingZeros().toPlainString());
		return r;
	}

	private static Map<String, String> shop(Map<String, String> order) {
		return Store.first("shops", "id", order.get("shop"));
	}

	/** Whether the owner's city is the region: a city id, a province id, or "" for all. */
	private static boolean in(Map<String, String> shop, String region) {
		Map<String, String> u = Store.first("users", "phone", shop.get("phone"));
		Map<String, String> c = u == null ? null : Store.first("cities", "id", u.get("address"));
		return region.isEmpty() || c != null && (region.equals(c.get("id")) || region.equals(c.get("province")));
	}

	private static boolean is(String[] values, String filter) {
		return filter == null || filter.isEmpty() || Arrays.asList(values).contains(filter);
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private static List<Map<String, String>> page(List<Map<String, String>> l, Map<String, String> p) {
		return Server.page(l, p, 10);
	}

	// a positive amount of at most two decimals, or null
	private static BigDecimal amount(String s) {
		try {
			BigDecimal m = new BigDecimal(s);
			return m.signum() > 0 && m.scale() <= 2 ? m.stripTrailingZeros() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
