// Part of the AppHandler.ashx stand-in: the account actions and the region lists.
package com.my.remote.server;

import static com.my.remote.server.Server.fail;
import static com.my.remote.server.Server.ok;
import static com.my.remote.server.Server.reply;
import static com.my.remote.server.Server.rows;

import java.util.Map;
import java.util.Random;

public class Accounts {
	private static final Random random = new Random();

	static void register() {
		Server.on("getcode", p -> Store.first("users", "phone", p.get("phone")) != null ? reply("2", "该手机号已注册")
				: code(p.get("phone")));
		Server.on("forgetcode", p -> Store.first("users", "phone", p.get("phone")) == null ? fail("该手机号未注册")
				: code(p.get("phone")));
		Server.on("register", p -> {
			String phone = p.getOrDefault("phone", ""), password = p.getOrDefault("password", "");
			if (phone.isEmpty() || password.isEmpty())
				return fail("请填写手机号和密码");
			if (Store.first("users", "phone", phone) != null)
				return fail("该手机号已注册");
			if (!issued(phone, p.get("code")))
				return fail("验证码错误");
			user(phone, password, p.getOrDefault("user", "0"), p.getOrDefault("address", ""));
			return ok("注册成功");
		});
		Server.on("login", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			if (u == null)
				return fail("该手机号未注册");
			if (!u.get("password").equals(p.get("password")))
				return fail("密码错误");
			return ok("登录成功").with("phone", u.get("phone")).with("token", "1").with("type", u.get("type"));
		});
		Server.on("forgetpsw", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			if (u == null)
				return fail("该手机号未注册");
			if (!issued(u.get("phone"), p.get("code")))
				return fail("验证码错误");
			u.put("password", p.getOrDefault("password", ""));
			return ok("密码已重置");
		});
		Server.on("change_pass01", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			if (u == null || !u.get("password").equals(p.get("old_psw")))
				return fail("原密码错误");
			u.put("password", p.getOrDefault("new_psw", ""));
			return ok("密码修改成功");
		});
		Server.on("get_provincesme", p -> ok("").with("list", rows(Store.table("provinces"), "id", "name")));
		Server.on("get_citysme", p -> ok("").with("list", rows(Store.find("cities", "province", p.get("id")), "id", "name")));
	}

	/** A new user: type "0" ordinary, "1" service provider; address a city id. */
	public static Map<String, String> user(String phone, String password, String type, String address) {
		return Store.insert("users", "phone", phone, "password", password, "type", type, "address", address, "nick", "",
				"describe", "", "post", "", "img", "");
	}

	/** Whether code is the last verification code sent to phone. */
	static boolean issued(String phone, String code) {
		Map<String, String> c = Store.first("codes", "phone", phone);
		return c != null && c.get("code").equals(code);
	}

	private static Server.Reply code(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		Store.table("codes").removeAll(Store.find("codes", "phone", phone));
		Store.insert("codes", "phone", phone, "code", code);
		return ok("验证码已发送").with("value", code);
	}
}
