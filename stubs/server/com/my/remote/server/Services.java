// Part of the AppHandler.ashx stand-in: the services shop's actions, with mer_bus_cat and serve_unit.
// A shop (table "shops", one per owner phone) makes its owner a provider (users.type "1"); a provider's id is its
// shop's id. A service (table "services") belongs to its provider's shop. A service order (table "service_orders")
// points at its service, buyer and seller; tag "0" waits for the seller, "1" accepted (receive), "2" ended by the
// buyer (end_order), which pays the price into the seller's balance (Wallet.change, as a purchase takes it from the
// buyer's).
package com.my.remote.server;

import static com.my.remote.server.Server.fail;
import static com.my.remote.server.Server.ok;
import static com.my.remote.server.Server.rows;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Services {
	static final int PAGE = 10;

	static void register() {
		Server.on("serve_unit", p -> ok("").with("list", rows(Store.table("serve_unit"), "id", "name")));
		Server.on("mer_bus_cat", p -> {
			Map<String, String> shop = Store.first("shops", "phone", p.get("phone"));
			if (shop == null)
				return fail("请先开通店铺");
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> c : Store.table("job_class"))
				if (Arrays.asList(shop.get("range").split(",")).contains(c.get("id")))
					l.add(c);
			return ok("").with("list", rows(l, "id", "name"));
		});
		Server.on("my_shop", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			if (u == null)
				return fail("请先登录");
			if (Store.first("shops", "phone", u.get("phone")) != null)
				return fail("您已开通店铺");
			if (empty(p, "name", "keyword", "content", "range"))
				return fail("请填写完整信息");
			Store.insert("shops", "phone", u.get("phone"), "name", p.get("name"), "keyword", p.get("keyword"), "content",
					p.get("content"), "range", p.get("range"), "icon", Store.saveImage(p.get("icon")));
			u.put("type", "1");
			return ok("店铺开通成功");
		});
		Server.on("update_shop", p -> {
			Map<String, String> shop = Store.first("shops", "phone", p.get("phone"));
			if (shop == null)
				return fail("您还没有开通店铺");
			if (empty(p, "name", "keyword", "content"))
				return fail("请填写完整信息");
			for (String k : new String[] { "name", "keyword", "content", "range" })
				if (!p.getOrDefault(k, "").isEmpty())
					shop.put(k, p.get(k));
			if (!p.getOrDefault("icon", "").isEmpty())
				shop.put("icon", Store.saveImage(p.get("icon")));
			return ok("店铺修改成功");
		});
		Server.on("shop_detail", p -> {
			Map<String, String> shop = Store.first("shops", "phone", p.get("phone"));
			return shop == null ? fail("您还没有开通店铺") : reply(shop, "name", "keyword", "content", "icon");
		});
		Server.on("server_rele", p -> {
			Map<String, String> shop = Store.first("shops", "phone", p.get("phone"));
			if (shop == null)
				return fail("请先开通店铺");
			if (empty(p, "title") || price(p.get("money")) == null)
				return fail("请填写服务标题和正确的价格");
			Store.insert("services", "shop", shop.get("id"), "phone", shop.get("phone"), "title", p.get("title"), "classes",
					p.get("classes"), "money", p.get("money"), "unit", p.get("unit"), "time", p.get("time"), "content",
					p.get("content"), "img", Store.saveImage(p.get("img")), "tui", "0", "top", "0");
			return ok("服务发布成功");
		});
		Server.on("server_change", p -> {
			Map<String, String> s = Store.first("services", "id", p.get("id"));
			if (s == null || !s.get("phone").equals(p.get("phone")))
				return fail("该服务不存在");
			if (empty(p, "title") || price(p.get("money")) == null)
				return fail("请填写服务标题和正确的价格");
			for (String k : new String[] { "title", "classes", "money", "unit", "time", "content" })
				s.put(k, p.getOrDefault(k, ""));
			if (!p.getOrDefault("img", "").isEmpty())
				s.put("img", Store.saveImage(p.get("img")));
			return ok("服务修改成功");
		});
		Server.on("get_server", p -> {
			Map<String, String> s = Store.first("services", "id", p.get("id"));
			if (s == null)
				return fail("该服务不存在");
			return reply(s, "title", "classes", "money", "unit", "time", "content", "img")
					.with("classesname", name("job_class", s.get("classes"))).with("unitname", name("serve_unit", s.get("unit")));
		});
		Server.on("my_server", p -> {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> s : newest(Store.find("services", "phone", p.get("phone")))) {
				Map<String, String> r = Server.pick(s, "id", "img", "time", "money");
				r.put("name", s.get("title"));
				l.add(r);
			}
			return ok("").with("list", page(l, p));
		});
		Server.on("helper_detail_list", p -> {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> s : newest(Store.table("services")))
				if (is(s.get("shop"), p.get("id")) && is(s.get("classes"), p.get("type")) && in(shop(s), p.get("city"))
						&& Search.has(p, s, "title"))
					l.add(s);
			if ("1".equals(p.get("order")))
				l.sort(Comparator.comparing(s -> days(s.get("time"))));
			else if ("2".equals(p.get("order")))
				l.sort(Comparator.comparing(s -> price(s.get("money"))));
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> s : l) {
				Map<String, String> r = Server.pick(s, "id", "img", "tui", "top", "money", "title", "time");
				r.put("name", shop(s).get("name"));
				out.add(r);
			}
			return ok("").with("list", page(out, p));
		});
		Server.on("helper_detail_detail", p -> {
			Map<String, String> s = Store.first("services", "id", p.get("id"));
			if (s == null)
				return fail("该服务不存在");
			Map<String, String> city = city(shop(s));
			String province = Store.first("provinces", "id", city.getOrDefault("province", "")) == null ? ""
					: Store.first("provinces", "id", city.get("province")).get("name");
			return reply(s, "title", "money", "time", "content").with("image", s.get("img")).with("address",
					province.equals(city.getOrDefault("name", "")) ? province : province + city.getOrDefault("name", ""));
		});
		Server.on("helper_order", p -> {
			Map<String, String> s = Store.first("services", "id", p.get("id")), u = Store.first("users", "phone", p.get("phone"));
			if (s == null || u == null)
				return fail("该服务不存在");
			BigDecimal balance = price(u.getOrDefault("money", "0")), cost = price(s.get("money"));
			if (balance.compareTo(cost) < 0)
				return fail("账户余额不足，请充值");
			Wallet.change(u, cost.negate(), "购买服务 " + s.get("title"));
			order(s, p, "");
			return ok("购买成功，等待商家受理");
		});
		Server.on("helper_order_pay", p -> {
			Map<String, String> s = Store.first("services", "id", p.get("id"));
			if (s == null || Store.first("users", "phone", p.get("phone")) == null)
				return fail("该服务不存在");
			if (p.getOrDefault("pay_id", "").isEmpty())
				return fail("支付未完成");
			order(s, p, p.get("pay_id"));
			return ok("购买成功，等待商家受理");
		});
		Server.on("buy_server", p -> ok("").with("list", page(orders("buyer", p.get("phone")), p)));
		Server.on("sell_server", p -> ok("").with("list", page(orders("seller", p.get("phone")), p)));
		Server.on("receive", p -> {
			Map<String, String> o = Store.first("service_orders", "id", p.get("id"));
			if (o == null || !"0".equals(o.get("tag")))
				return fail("该订单不能受理");
			o.put("tag", "1");
			Messages.notify(o.get("buyer"), o.get("seller"), "您购买的服务订单已被受理");
			return ok("订单已受理");
		});
		Server.on("end_order", p -> {
			Map<String, String> o = Store.first("service_orders", "id", p.get("id"));
			if (o == null || !o.get("buyer").equals(p.get("phone")) || !"1".equals(o.get("tag")))
				return fail("该订单不能结束");
			o.put("tag", "2");
			Wallet.change(Store.first("users", "phone", o.get("seller")), price(o.get("money")),
					"出售服务 " + Store.first("services", "id", o.get("service")).get("title"));
			Messages.notify(o.get("seller"), o.get("buyer"), "服务订单已完成，款项已转入您的账户");
			return ok("订单已完成");
		});
		Server.on("server_detail", p -> {
			Map<String, String> o = Store.first("service_orders", "id", p.get("id"));
			if (o == null || !(o.get("buyer").equals(p.get("phone")) || o.get("seller").equals(p.get("phone"))))
				return fail("该订单不存在");
			Map<String, String> s = Store.first("services", "id", o.get("service"));
			return reply(o, "money", "time", "content").with("name", s.get("title")).with("shop", shop(s).get("name"))
					.with("tel", o.get("seller")).with("phone", o.get("tel"));
		});
	}

	private static void order(Map<String, String> s, Map<String, String> p, String payId) {
		Store.insert("service_orders", "service", s.get("id"), "buyer", p.get("phone"), "seller", s.get("phone"), "tel",
				p.get("tel"), "content", p.get("content"), "money", s.get("money"), "pay_id", payId, "tag", "0", "time",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		Messages.notify(s.get("phone"), p.get("phone"), p.get("phone") + "购买了您的服务“" + s.get("title") + "”，请及时受理");
	}

	/** A user's orders as buyer or seller, newest first: the buyer sees the seller's phone, the seller the buyer's tel. */
	private static List<Map<String, String>> orders(String side, String phone) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : newest(Store.find("service_orders", side, phone))) {
			Map<String, String> s = Store.first("services", "id", o.get("service")), r = Server.pick(o, "id", "money", "tag");
			r.put("img", s.get("img"));
			r.put("name", s.get("title"));
			r.put("phone", side.equals("buyer") ? o.get("seller") : o.get("tel"));
			l.add(r);
		}
		return l;
	}

	private static Server.Reply reply(Map<String, String> row, String... keys) {
		Server.Reply r = ok("");
		for (String k : keys)
			r.with(k, row.getOrDefault(k, ""));
		return r;
	}

	private static boolean empty(Map<String, String> p, String... keys) {
		for (String k : keys)
			if (p.getOrDefault(k, "").trim().isEmpty())
				return true;
		return false;
	}

	private static BigDecimal price(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The leading number of a completion time such as "3天"; none sorts last. */
	private static int days(String time) {
		String d = time.replaceAll("^(\\d*).*", "$1");
		return d.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(d);
	}

	private static List<Map<String, String>> newest(List<Map<String, String>> l) {
		List<Map<String, String>> c = new ArrayList<>(l);
		c.sort(Comparator.comparing((Map<String, String> r) -> Integer.parseInt(r.get("id"))).reversed());
		return c;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> l, Map<String, String> p) {
		return Server.page(l, p, PAGE);
	}

	private static boolean is(String value, String filter) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	private static Map<String, String> shop(Map<String, String> service) {
		return Store.first("shops", "id", service.get("shop"));
	}

	/** The city of the shop's owner (a row of "cities"), or an empty row. */
	private static Map<String, String> city(Map<String, String> shop) {
		Map<String, String> u = Store.first("users", "phone", shop.get("phone"));
		Map<String, String> c = u == null ? null : Store.first("cities", "id", u.get("address"));
		return c == null ? Map.of() : c;
	}

	/** Whether the shop lies in the region: a city id, a province id, or "" for all. */
	private static boolean in(Map<String, String> shop, String region) {
		Map<String, String> c = city(shop);
		return is(c.get("id"), region) || region.equals(c.get("province"));
	}

	private static String name(String table, String id) {
		Map<String, String> r = Store.first(table, "id", id);
		return r == null ? "" : r.get("name");
	}
}
