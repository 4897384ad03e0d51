package stubserver;

import com.google.gson.JsonObject;

/** Stand-in server: the account tasks (log in, register, passwords, phone, log out). */
class AccountTasks {
	static void register(StubServer s) {
		// 1 log in: the app sends the MD5 of the password, the store keeps the same.
		s.on(1, r -> {
			JsonObject m = r.server.store.find("members", "mobile", r.p("username"));
			if (m == null) {
				return Reply.error("该手机号尚未注册");
			}
			if (!m.get("password").getAsString().equalsIgnoreCase(String.valueOf(r.p("password")))) {
				return Reply.error("密码错误，请重新输入");
			}
			r.session.put("memberId", m.get("id").getAsLong());
			JsonObject result = new JsonObject();
			result.add("member", memberView(m));
			return Reply.ok("登录成功", result);
		});
	}

	/** A member as the app reads it (MemberBean), without the password. */
	static JsonObject memberView(JsonObject m) {
		JsonObject v = m.deepCopy();
		v.remove("password");
		return v;
	}
}
