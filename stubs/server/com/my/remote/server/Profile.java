// Part of the AppHandler.ashx stand-in: the profile actions: the "我" header, account data,
// nickname, region, self-description, avatar and the bound phone.
package com.my.remote.server;

import static com.my.remote.server.Server.fail;
import static com.my.remote.server.Server.ok;

import java.util.Map;

public class Profile {
	static void register() {
		Server.on("user_info", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			if (u == null)
				return fail("用户不存在");
			return ok("").with("img", u.get("img")).with("nick", u.get("nick")).with("post", u.get("post"))
					.with("time", u.getOrDefault("credit", "0"));
		});
		Server.on("user_message", p -> {
			Map<String, String> u = Store.first("users", "phone", p.get("phone"));
			if (u == null)
				return fail("用户不存在");
			Map<String, String> city = Store.first("cities", "id", u.get("address"));
			return ok("").with("nick", u.get("nick")).with("address", city == null ? "" : city.get("name"))
					.with("describe", u.get("describe")).with("phone", u.get("phone"));
		});
		Server.on("change_nick", p -> change(p, "nick", p.get("nick"), "请填写昵称", "昵称修改成功"));
		Server.on("change_describe", p -> change(p, "describe", p.get("describe"), "请填写描述", "描述修改成功"));
		Server.on("change_address", p -> change(p, "address",
				Store.first("cities", "id", p.get("address")) == null ? "" : p.get("address"), "请选择城市", "地区修改成功"));
		Server.on("up_img", p -> change(p, "img", Store.saveImage(p.get("img")), "请选择图片", "头像上传成功"));
		Server.on("change_phone", p -> {
			String old = p.get("phone"), phone = p.getOrDefault("new_phone", "");
			if (Store.first("users", "phone", old) == null)
				return fail("用户不存在");
			if (phone.isEmpty() || Store.first("users", "phone", phone) != null)
				return fail("该手机号不可用");
			if (!Accounts.issued(phone, p.get("code")))
				return fail("验证码错误");
			for (Map<String, String> row : Store.rows())
				row.replaceAll((k, v) -> old.equals(v) ? phone : v);
			return ok("手机号修改成功");
		});
	}

	/** Sets one field of the user's profile; an empty value is refused with the given message. */
	private static Server.Reply change(Map<String, String> p, String key, String value, String empty, String done) {
		Map<String, String> u = Store.first("users", "phone", p.get("phone"));
		if (u == null)
			return fail("用户不存在");
		if (value == null || value.isEmpty())
			return fail(empty);
		u.put(key, value);
		return ok(done);
	}
}
