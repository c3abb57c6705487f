// Part of the AppHandler.ashx stand-in: the wallet's actions (with get_bank, select_autonym and dk_autonym)
// and those of ChangePayPsw (set_paypsw) and VIP_Top_up (vip_pay). On the users row: "money" (the balance), "total"
// (all money that came in), "pay_psw" (Tasks answers have_paypsw and check_paypsw from it) and "vip_end". Money
// records, bank cards and real-name requests are rows of their own carrying their user's phone.
package com.my.remote.server;

import static com.my.remote.server.Server.fail;
import static com.my.remote.server.Server.ok;
import static com.my.remote.server.Server.pick;
import static com.my.remote.server.Server.rows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wallet {
	static void register() {
		Server.on("money", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			return u == null ? fail("请先登录") : ok("").with("money", num(u.get("money")).toPlainString())
					.with("total", num(u.get("total")).toPlainString());
		});
		Server.on("input_money", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			BigDecimal m = amount(p.get("money"));
			if (u == null || m == null)
				return fail("请输入正确的金额");
			change(u, m, "充值");
			return ok("充值成功");
		});
		Server.on("out_money", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone")), c = card(p);
			BigDecimal m = amount(p.get("money"));
			if (u == null || c == null || m == null)
				return fail("请输入完整信息");
			if (m.compareTo(num(u.get("money"))) > 0)
				return fail("账户余额不足");
			change(u, m.negate(), "提现到" + cardName(c));
			return ok("提现申请提交成功");
		});
		Server.on("money_list", p -> {
			Map<String, List<Map<String, String>>> months = new LinkedHashMap<>();
			List<Map<String, String>> l = Store.find("money_records", "phone", p.get("phone"));
			for (int i = l.size() - 1; i >= 0; i--)
				months.computeIfAbsent(l.get(i).get("month"), k -> new ArrayList<>()).add(pick(l.get(i), "tag", "money"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map.Entry<String, List<Map<String, String>>> e : months.entrySet())
				list.add(Map.of("month", e.getKey(), "list", e.getValue()));
			return ok("").with("list", list);
		});
		Server.on("have_bank", p -> ok("").with("count", Store.find("cards", "phone", p.get("phone")).isEmpty() ? "0" : "1"));
		Server.on("get_bank", p -> ok("").with("list", rows(Store.table("banks"), "id", "name")));
		Server.on("select_bank", p -> {
			List<Map<String, String>> l = Store.find("cards", "phone", p.get("phone"));
			Map<String, String> c = l.isEmpty() ? Map.of() : l.get(l.size() - 1);
			return ok("").with("name", c.get("name")).with("card", c.get("card"));
		});
		Server.on("select_bankYH", p -> {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> c : Store.find("cards", "phone", p.get("phone")))
				l.add(Map.of("id", c.get("id"), "name", cardName(c)));
			return ok("").with("list", l);
		});
		Server.on("dk_bank", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone")), b = Store.first("banks", "id", p.get("id"));
			String card = p.getOrDefault("card", "");
			if (u == null || b == null || !card.matches("\\d{12,19}") || !p.getOrDefault("bank_phone", "").matches("1\\d{10}"))
				return fail("请输入正确的银行卡信息");
			Map<String, String> c = null;
			for (Map<String, String> r : Store.find("cards", "phone", u.get("phone")))
				c = card.equals(r.get("card")) ? r : c;
			if (c == null)
				c = Store.insert("cards", "phone", u.get("phone"), "card", card);
			c.put("bank", b.get("id"));
			c.put("name", b.get("name"));
			c.put("bank_phone", p.get("bank_phone"));
			return ok("银行卡绑定成功");
		});
		Server.on("del_bank", p -> {
			Map<String, String> c = card(p);
			if (c == null)
				return fail("该银行卡不存在");
			Store.table("cards").remove(c);
			return ok("银行卡已删除");
		});
		Server.on("select_autonym", p -> {
			Map<String, String> a = Store.first("autonyms", "phone", p.get("phone"));
			return pick(a == null ? Map.of() : a, "name", "id_card", "sex", "img_front", "img_verso", "mrn_exa");
		});
		Server.on("dk_autonym", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			if (u == null || p.getOrDefault("name", "").isEmpty() || p.getOrDefault("id_card", "").isEmpty())
				return fail("请输入完整信息");
			Map<String, String> a = Store.first("autonyms", "phone", u.get("phone"));
			if (a == null)
				a = Store.insert("autonyms", "phone", u.get("phone"), "img_front", "", "img_verso", "");
			a.put("name", p.get("name"));
			a.put("id_card", p.get("id_card"));
			a.put("sex", p.getOrDefault("sex", ""));
			for (String k : new String[] { "img_front", "img_verso" })
				if (!p.getOrDefault(k, "").isEmpty())
					a.put(k, Store.saveImage(p.get(k)));
			a.put("mrn_exa", a.get("img_front").isEmpty() || a.get("img_verso").isEmpty() ? "2" : "0");
			return ok("2".equals(a.get("mrn_exa")) ? "请上传身份证正反面照片" : "实名认证已提交，请等待审核");
		});
		Server.on("set_paypsw", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			if (u == null || !p.getOrDefault("psw", "").matches("\\d{6}"))
				return fail("请输入6位数字支付密码");
			if (!u.getOrDefault("pay_psw", "").isEmpty() && !u.get("pay_psw").equals(p.get("old_psw")))
				return fail("原支付密码错误");
			u.put("pay_psw", p.get("psw"));
			return ok("支付密码设置成功");
		});
		Server.on("vip_pay", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone")), v = Store.first("vip", "id", p.get("vip"));
			if (u == null || v == null)
				return fail("请选择会员套餐");
			BigDecimal m = num(v.get("money"));
			if (p.getOrDefault("pay_id", "").isEmpty()) {
				if (m.compareTo(num(u.get("money"))) > 0)
					return fail("账户余额不足，请充值");
				change(u, m.negate(), "购买" + v.get("name"));
			}
			LocalDate end = LocalDate.now();
			if (!u.getOrDefault("vip_end", "").isEmpty() && LocalDate.parse(u.get("vip_end")).isAfter(end))
				end = LocalDate.parse(u.get("vip_end"));
			u.put("vip_end", end.plusMonths(Long.parseLong(v.get("months"))).toString());
			return ok("VIP会员已开通，有效期至" + u.get("vip_end"));
		});
	}

	/** Adds amount (less than 0 takes away) to the user's balance, money in to the total too, and records it. */
	public static void change(Map<String, String> u, BigDecimal amount, String tag) {
		u.put("money", num(u.get("money")).add(amount).toPlainString());
		if (amount.signum() > 0)
			u.put("total", num(u.get("total")).add(amount).toPlainString());
		LocalDateTime now = LocalDateTime.now();
		Store.insert("money_records", "phone", u.get("phone"), "month", now.format(DateTimeFormatter.ofPattern("yyyy年MM月")),
				"tag", tag + " " + now.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")),
				"money", (amount.signum() > 0 ? "+" : "") + amount.toPlainString());
	}

	private static BigDecimal num(String s) {
		return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s).stripTrailingZeros();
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

	// the card of the request's id, if it is the user's
	private static Map<String, String> card(Map<String, String> p) {
		Map<String, String> c = Store.first("cards", "id", p.get("id"));
		return c != null && c.get("phone").equals(p.get("phone")) ? c : null;
	}

	private static String cardName(Map<String, String> c) {
		return c.get("name") + " 尾号" + c.get("card").substring(c.get("card").length() - 4);
	}
}
