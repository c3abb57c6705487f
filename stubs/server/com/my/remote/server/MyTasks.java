// Part of the AppHandler.ashx stand-in: "my tasks" (my_hall, my_hall_in, start_job, end_job, ace,
// change_job, up_change_job, my_job, my_join, my_aprise, diff_money) and the actions of ChangeTask (change_task) and
// Task_All_Draft (choose_draft). They move a task of Tasks.java through its schedule: "step" 1 waiting for bids,
// 2 a bid chosen ("winner", the bid id), 3 work started, 4 confirmed complete by the publisher; "cpt" the winner's
// step (1 chosen, 2 started, 3 ended). "held" is the money the publisher has paid in for the task (the reward, or
// the tender's 诚意金 until a bid is chosen, then the winning price); ace pays it to the winner's balance. A bid's
// "flag" is 2 while waiting, then 1 for the winner and 0 for the others; my_hall_in's tte_sh is "0" once mine lost.
package com.my.remote.server;

import static com.my.remote.server.Server.fail;
import static com.my.remote.server.Server.ok;
import static com.my.remote.server.Tasks.amount;
import static com.my.remote.server.Tasks.nick;
import static com.my.remote.server.Tasks.now;
import static com.my.remote.server.Tasks.num;
import static com.my.remote.server.Tasks.schedule;
import static com.my.remote.server.Tasks.user;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MyTasks {

	static void register() {
		Server.on("my_hall", p -> {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> t : page(Store.find("tasks", "publisher", p.get("phone")), p)) {
				Map<String, String> r = Server.pick(t, "id", "sta", "time", "title");
				Map<String, String> w = winner(t);
				r.put("image", t.get("img1"));
				r.put("zt", schedule(t));
				r.put("money", amount(t));
				r.put("count", String.valueOf(Store.find("bids", "task", t.get("id")).size()));
				r.put("cjr", w == null ? "" : nick(w.get("phone")));
				l.add(r);
			}
			return ok("").with("list", l);
		});
		Server.on("my_hall_in", p -> {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> b : page(Store.find("bids", "phone", p.get("phone")), p)) {
				Map<String, String> t = Store.first("tasks", "id", b.get("task"));
				Map<String, String> r = Server.pick(t, "id", "title", "time");
				r.put("image", t.get("img1"));
				r.put("zt", schedule(t));
				r.put("tte_sh", "0".equals(b.get("flag")) ? "0" : "1");
				r.put("money", b.get("price"));
				r.put("fbr", nick(t.get("publisher")));
				l.add(r);
			}
			return ok("").with("list", l);
		});
		Server.on("diff_money", p -> {
			Map<String, String> t = mine(p), b = Store.first("bids", "id", p.get("job_id"));
			if (t == null || b == null || !b.get("task").equals(t.get("id")))
				return fail("该投标不存在");
			BigDecimal d = num(b.get("price")).subtract(held(t));
			String m = d.abs().stripTrailingZeros().toPlainString();
			String content = d.signum() > 0 ? "选择该投标需要补交差价金额为：" + m + "元，请问是否确认？"
					: d.signum() < 0 ? "选择该投标将退还差价金额为：" + m + "元，请问是否确认？" : "是否确认选择该投标？";
			return ok("").with("content", content).with("money", m).with("tag", d.signum() > 0 ? "1" : d.signum() < 0 ? "2" : "0");
		});
		Server.on("choose_draft", p -> {
			Map<String, String> t = mine(p), b = Store.first("bids", "id", p.get("job_id"));
			if (t == null || b == null || !b.get("task").equals(t.get("id")) || !"1".equals(schedule(t)))
				return fail("该事务不能选标");
			if (!pay(p.get("phone"), num(b.get("price")).subtract(held(t))))
				return fail("账户余额不足，请充值");
			for (Map<String, String> o : Store.find("bids", "task", t.get("id")))
				o.put("flag", o == b ? "1" : "0");
			t.put("held", b.get("price"));
			t.put("winner", b.get("id"));
			t.put("step", "2");
			t.put("cpt", "1");
			Messages.notify(b.get("phone"), t.get("publisher"), "您对事务“" + t.get("title") + "”的投标已中标");
			return ok("选标成功");
		});
		Server.on("change_task", p -> {
			Map<String, String> t = mine(p);
			if (t == null || !"1".equals(schedule(t)))
				return fail("该事务已不能修改");
			String gold = "1".equals(p.get("type")) ? "" : p.getOrDefault("gold", "");
			BigDecimal newHeld = num("1".equals(p.get("type")) ? p.get("money") : gold);
			if (!pay(p.get("phone"), newHeld.subtract(held(t))))
				return fail("账户余额不足，请充值");
			t.put("held", newHeld.toPlainString());
			t.put("type", p.get("type"));
			t.put("budget", p.getOrDefault("budget", ""));
			t.put("gold", gold);
			t.put("money", p.getOrDefault("money", ""));
			t.put("content", p.getOrDefault("content", ""));
			return ok("修改成功");
		});
		Server.on("start_job", p -> {
			Map<String, String> t = Store.first("tasks", "id", p.get("id"));
			if (t == null || !"2".equals(schedule(t)))
				return fail("该事务不能开始办理");
			t.put("step", "3");
			t.put("cpt", "2");
			Messages.notify(t.get("publisher"), winner(t).get("phone"), "您的事务“" + t.get("title") + "”已开始办理");
			return ok("已开始办理");
		});
		Server.on("end_job", p -> {
			Map<String, String> t = Store.first("tasks", "id", p.get("id"));
			if (t == null || !"3".equals(schedule(t)) || !"2".equals(t.get("cpt")))
				return fail("该事务不在办理中");
			t.put("cpt", "3");
			Messages.notify(t.get("publisher"), winner(t).get("phone"), "您的事务“" + t.get("title") + "”已办理完成，请确认");
			return ok("已提交办理完成，等待发布人确认");
		});
		Server.on("ace", p -> {
			Map<String, String> t = mine(p);
			if (t == null || !"3".equals(schedule(t)) || !"3".equals(t.get("cpt")))
				return fail("中标者尚未完成办理");
			Map<String, String> u = Store.first("users", "phone", winner(t).get("phone"));
			Wallet.change(u, held(t), "事务酬金");
			Messages.notify(u.get("phone"), t.get("publisher"), "事务“" + t.get("title") + "”已确认完成，酬金已转入您的账户");
			t.put("step", "4");
			return ok("已确认完成，酬金已支付给中标者");
		});
		Server.on("change_job", p -> {
			Map<String, String> t = Store.first("tasks", "id", p.get("id")), b = bid(p);
			if (b == null)
				return fail("您没有投标该事务");
			return ok("").with("money", amount(t)).with("tte_cost", b.get("price")).with("tte_jtime", b.get("time"))
					.with("tte_rem", b.get("content"));
		});
		Server.on("up_change_job", p -> {
			Map<String, String> b = bid(p);
			if (b == null || !"1".equals(schedule(Store.first("tasks", "id", p.get("id")))))
				return fail("该事务已停止投标");
			b.put("price", p.get("price"));
			b.put("time", p.get("time"));
			b.put("content", p.get("content"));
			return ok("报价修改成功");
		});
		Server.on("my_job", p -> appraisals(p, true));
		Server.on("my_join", p -> appraisals(p, false));
		Server.on("my_aprise", p -> {
			Map<String, String> t = Store.first("tasks", "id", p.get("id"));
			if (t == null || !"4".equals(schedule(t))
					|| !p.get("phone").equals(t.get("publisher")) && !p.get("phone").equals(winner(t).get("phone")))
				return fail("该事务不能评价");
			if (!List.of("0", "1", "2").contains(p.getOrDefault("type", "")))
				return fail("请选择评价类型");
			if (appraisal(t, p.get("phone")) != null)
				return fail("您已评价过该事务");
			Store.insert("appraisals", "task", t.get("id"), "phone", p.get("phone"), "type", p.get("type"), "content",
					p.getOrDefault("content", ""), "time", now());
			return ok("评价成功");
		});
	}

	// Completed tasks I published (mine) or won, each with the other side and my appraisal of it.
	private static Server.Reply appraisals(Map<String, String> p, boolean mine) {
		List<Map<String, String>> tasks = new ArrayList<>();
		for (Map<String, String> t : Store.find("tasks", "step", "4"))
			if (mine ? p.get("phone").equals(t.get("publisher")) : p.get("phone").equals(winner(t).get("phone")))
				tasks.add(t);
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> t : page(tasks, p)) {
			String other = mine ? winner(t).get("phone") : t.get("publisher");
			Map<String, String> a = appraisal(t, p.get("phone"));
			Map<String, String> r = Server.pick(t, "id", "title");
			r.put("name", nick(other));
			r.put("icon", user(other).getOrDefault("img", ""));
			r.put("money", held(t).stripTrailingZeros().toPlainString());
			r.put("end_time", t.get("time"));
			r.put("flag", a == null ? "0" : "1");
			r.put("content", a == null ? "" : a.get("content"));
			r.put("time", a == null ? "" : a.get("time"));
			l.add(r);
		}
		return ok("").with("list", l);
	}

	/** The task of the request's id when the request's phone published it. */
	private static Map<String, String> mine(Map<String, String> p) {
		Map<String, String> t = Store.first("tasks", "id", p.get("id"));
		return t != null && t.get("publisher").equals(p.get("phone")) ? t : null;
	}

	/** The request phone's bid on the request's task. */
	private static Map<String, String> bid(Map<String, String> p) {
		for (Map<String, String> b : Store.find("bids", "task", p.get("id")))
			if (b.get("phone").equals(p.get("phone")))
				return b;
		return null;
	}

	private static Map<String, String> winner(Map<String, String> t) {
		return Store.first("bids", "id", t.get("winner"));
	}

	private static Map<String, String> appraisal(Map<String, String> t, String phone) {
		for (Map<String, String> a : Store.find("appraisals", "task", t.get("id")))
			if (a.get("phone").equals(phone))
				return a;
		return null;
	}

	/** The money paid in for the task: as published (reward or 诚意金) until changed or a bid is chosen. */
	static BigDecimal held(Map<String, String> t) {
		return num(t.containsKey("held") ? t.get("held") : "1".equals(t.get("type")) ? t.get("money") : t.get("gold"));
	}

	/** Takes a difference from (or, when negative, gives it back to) the user's balance; false when it falls short. */
	private static boolean pay(String phone, BigDecimal diff) {
		Map<String, String> u = Store.first("users", "phone", phone);
		BigDecimal left = num(u.get("money")).subtract(diff);
		if (left.signum() < 0)
			return false;
		if (diff.signum() != 0)
			Wallet.change(u, diff.negate(), "事务差价");
		return true;
	}

	// Newest first, PAGE rows from start_page.
	private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		List<Map<String, String>> l = new ArrayList<>(rows);
		Collections.reverse(l);
		return Server.page(l, p, Tasks.PAGE);
	}
}
