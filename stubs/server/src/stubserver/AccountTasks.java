package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

/**
 * Stand-in server: the account tasks (log in, register, passwords, phone, log out) and the
 * protocol texts. The captcha and the SMS gateway are not rebuilt: the captcha answer and the
 * SMS code are generated and kept in the session; the code is returned in `result`, where the
 * app shows it.
 */
class AccountTasks {
	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		// 1 log in: the app sends the MD5 of the password, the store keeps the same; the account type must match.
		s.on(1, r -> {
			JsonObject m = r.server.store.find("members", "mobile", r.p("username"));
			if (m == null) {
				return Reply.error("该手机号尚未注册");
			}
			if (!m.get("password").getAsString().equalsIgnoreCase(String.valueOf(r.p("password")))) {
				return Reply.error("密码错误，请重新输入");
			}
			if (r.p("type") != null && m.has("type") && !m.get("type").getAsString().equals(r.p("type"))) {
				return Reply.error("账号类型不符，请使用兼职端登录");
			}
			r.session.put("memberId", m.get("id").getAsLong());
			JsonObject result = new JsonObject();
			result.add("member", memberView(m));
			return Reply.ok("登录成功", result);
		});

		// 2 captcha image: a small picture; its answer stays in the session for 3 and 7.
		s.on(2, r -> {
			String answer = digits(4);
			r.session.put("captcha", answer);
			return Reply.bytes("image/png", captcha(answer));
		});

		// 31 is this mobile free to register?
		s.on(31, r -> {
			String mobile = r.p("mobile");
			if (!isMobile(mobile)) {
				return Reply.error("手机号码格式不正确");
			}
			if (r.server.store.find("members", "mobile", mobile) != null) {
				return Reply.error("该手机号已注册");
			}
			return Reply.ok("手机号可以注册", "");
		});

		// 3 registration: captcha and mobile checked, an SMS code "sent".
		s.on(3, r -> {
			String mobile = r.p("mobile");
			if (!captchaOk(r)) {
				return Reply.error("图形验证码错误");
			}
			if (!isMobile(mobile)) {
				return Reply.error("手机号码格式不正确");
			}
			if (r.server.store.find("members", "mobile", mobile) != null) {
				return Reply.error("该手机号已注册");
			}
			r.session.put("regMobile", mobile);
			r.session.remove("regVerified");
			return Reply.ok("短信验证码已发送", sms(r, "regCode"));
		});
		// 6 registration: the SMS code again.
		s.on(6, r -> {
			if (!r.session.containsKey("regMobile")) {
				return Reply.error("请先获取短信验证码");
			}
			return Reply.ok("短信验证码已发送", sms(r, "regCode"));
		});
		// 4 registration: the SMS code checked.
		s.on(4, r -> {
			if (!r.session.containsKey("regMobile") || !String.valueOf(r.p("valicode")).equals(r.session.get("regCode"))) {
				return Reply.error("短信验证码错误");
			}
			r.session.put("regVerified", Boolean.TRUE);
			return Reply.ok("验证成功", null);
		});
		// 5 registration: the account made with the plain password (stored as MD5) and the inviter's code.
		s.on(5, r -> {
			String mobile = (String) r.session.get("regMobile");
			if (mobile == null || !r.session.containsKey("regVerified")) {
				return Reply.error("请先验证手机号");
			}
			String password = r.p("password");
			if (password == null || password.isEmpty()) {
				return Reply.error("请输入密码");
			}
			if (r.server.store.find("members", "mobile", mobile) != null) {
				return Reply.error("该手机号已注册");
			}
			String invitation = r.p("theInvitationCode") == null ? "" : r.p("theInvitationCode").trim();
			JsonObject inviter = invitation.isEmpty() ? null : r.server.store.find("members", "invitationCode", invitation);
			if (!invitation.isEmpty() && inviter == null) {
				return Reply.error("邀请码不存在");
			}
			long id = r.server.store.nextId("members");
			JsonObject m = new JsonObject();
			m.addProperty("id", id);
			m.addProperty("mobile", mobile);
			m.addProperty("password", md5(password));
			m.addProperty("type", "servant");
			m.addProperty("invitationCode", String.format("AG%04d", id));
			if (inviter != null) {
				m.addProperty("inviterId", inviter.get("id").getAsLong());
			}
			m.addProperty("createDate", Store.now());
			JsonObject servant = new JsonObject();
			servant.addProperty("id", id);
			servant.addProperty("score", 5.0);
			servant.addProperty("balance", 0.0);
			servant.addProperty("salaryTotal", 0.0);
			servant.addProperty("accountFullInfo", false);
			servant.addProperty("positive", 0);
			servant.addProperty("moderate", 0);
			servant.addProperty("negative", 0);
			m.add("servant", servant);
			r.server.store.table("members").add(m);
			r.session.remove("regMobile");
			r.session.remove("regCode");
			r.session.remove("regVerified");
			return Reply.ok("注册成功", null);
		});

		// 7 password recovery: captcha and a registered mobile checked, an SMS code "sent".
		s.on(7, r -> {
			String mobile = r.p("mobile");
			if (!captchaOk(r)) {
				return Reply.error("图形验证码错误");
			}
			if (r.server.store.find("members", "mobile", mobile) == null) {
				return Reply.error("该手机号尚未注册");
			}
			r.session.put("pwdMobile", mobile);
			r.session.remove("pwdVerified");
			return Reply.ok("短信验证码已发送", sms(r, "pwdCode"));
		});
		// 8 password recovery: the SMS code again.
		s.on(8, r -> {
			if (!r.session.containsKey("pwdMobile")) {
				return Reply.error("请先获取短信验证码");
			}
			return Reply.ok("短信验证码已发送", sms(r, "pwdCode"));
		});
		// 9 password recovery: the SMS code checked.
		s.on(9, r -> {
			if (!r.session.containsKey("pwdMobile") || !String.valueOf(r.p("valicode")).equals(r.session.get("pwdCode"))) {
				return Reply.error("短信验证码错误");
			}
			r.session.put("pwdVerified", Boolean.TRUE);
			return Reply.ok("验证成功", null);
		});
		// 10 password recovery: the new plain password, stored as MD5.
		s.on(10, r -> {
			JsonObject m = r.session.containsKey("pwdVerified")
					? r.server.store.find("members", "mobile", r.session.get("pwdMobile")) : null;
			if (m == null) {
				return Reply.error("请先验证手机号");
			}
			String password = r.p("password");
			if (password == null || password.isEmpty()) {
				return Reply.error("请输入新密码");
			}
			m.addProperty("password", md5(password));
			r.session.remove("pwdMobile");
			r.session.remove("pwdCode");
			r.session.remove("pwdVerified");
			return Reply.ok("密码重置成功", null);
		});

		// 12 change phone: the login password (MD5) checked, an SMS code "sent" to the new mobile.
		s.on(12, r -> {
			JsonObject m = r.needMember();
			String mobile = r.p("mobile");
			if (!m.get("password").getAsString().equalsIgnoreCase(String.valueOf(r.p("password")))) {
				return Reply.error("登录密码错误");
			}
			if (!isMobile(mobile)) {
				return Reply.error("手机号码格式不正确");
			}
			if (r.server.store.find("members", "mobile", mobile) != null) {
				return Reply.error("该手机号已被注册");
			}
			r.session.put("phoneMobile", mobile);
			return Reply.ok("短信验证码已发送", sms(r, "phoneCode"));
		});
		// 13 change phone: the SMS code again.
		s.on(13, r -> {
			r.needMember();
			if (!r.session.containsKey("phoneMobile")) {
				return Reply.error("请先获取短信验证码");
			}
			return Reply.ok("短信验证码已发送", sms(r, "phoneCode"));
		});
		// 14 change phone: the SMS code checked; the new mobile becomes the login name.
		s.on(14, r -> {
			JsonObject m = r.needMember();
			if (!r.session.containsKey("phoneMobile") || !String.valueOf(r.p("valicode")).equals(r.session.get("phoneCode"))) {
				return Reply.error("短信验证码错误");
			}
			m.addProperty("mobile", (String) r.session.remove("phoneMobile"));
			r.session.remove("phoneCode");
			return Reply.ok("手机号更换成功", null);
		});

		// 15 change password: old one as MD5, new one plain (stored as MD5).
		s.on(15, r -> {
			JsonObject m = r.needMember();
			if (!m.get("password").getAsString().equalsIgnoreCase(String.valueOf(r.p("oldpassword")))) {
				return Reply.error("原密码错误");
			}
			String password = r.p("newpassword");
			if (password == null || password.isEmpty()) {
				return Reply.error("请输入新密码");
			}
			m.addProperty("password", md5(password));
			return Reply.ok("密码修改成功", null);
		});

		// 17 log out: the session forgets its member.
		s.on(17, r -> {
			r.session.remove("memberId");
			return Reply.ok("退出成功", null);
		});

		// 133 every protocol text (ProtocolTable rows).
		s.on(133, r -> {
			JsonArray protocols = new JsonArray();
			for (JsonObject p : r.server.store.table("protocols")) {
				protocols.add(p);
			}
			JsonObject result = new JsonObject();
			result.add("protocols", protocols);
			return Reply.ok(result);
		});
	}

	/** A member as the app reads it (MemberBean), without the password. */
	static JsonObject memberView(JsonObject m) {
		JsonObject v = m.deepCopy();
		v.remove("password");
		return v;
	}

	/** MD5 as the store keeps passwords: 32 lower-case hex digits. */
	static String md5(String plain) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** Digits 0-9 in a 3x5 pixel font, a row of three bits each, top row first. */
	private static final int[][] FONT = {
			{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
			{7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

	/** The captcha picture: the answer's digits, dark on light, each font pixel drawn 4x4. */
	private static byte[] captcha(String answer) {
		int w = 80, h = 30;
		int[] pixels = new int[w * h];
		java.util.Arrays.fill(pixels, 0xeeeeee);
		for (int d = 0; d < answer.length(); d++) {
			int[] glyph = FONT[answer.charAt(d) - '0'];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if ((glyph[row] >> (2 - col) & 1) == 1) {
						for (int y = 0; y < 4; y++) {
							for (int x = 0; x < 4; x++) {
								pixels[(5 + row * 4 + y) * w + 8 + d * 18 + col * 4 + x] = 0x224488;
							}
						}
					}
				}
			}
		}
		return Store.png(w, h, pixels);
	}

	/** The captcha typed matches the session's answer; an answer is good for one try. */
	private static boolean captchaOk(Req r) {
		Object answer = r.session.remove("captcha");
		return answer != null && answer.equals(r.p("captcha") == null ? null : r.p("captcha").trim());
	}

	/** A new SMS code, kept in the session under key and returned for the app to show. */
	private static String sms(Req r, String key) {
		String code = digits(6);
		r.session.put(key, code);
		return code;
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
