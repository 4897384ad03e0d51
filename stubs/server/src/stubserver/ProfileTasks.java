package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in server: the profile and money tasks (profile, photo upload, schools, banks, bank
 * account, withdrawals, the ledger, certificates). One ledger (table "ledger", MyAccount fields +
 * memberId) holds the income from finished work (credit) and the withdrawals (debit); the
 * member's servant.balance is what they leave, servant.salaryTotal the income.
 */
class ProfileTasks {
	/** The servant fields task 11 sets, one per call. */
	static final List<String> FIELDS = Arrays.asList("gender", "admission", "height", "headPhoto", "nickname",
			"specialty", "fullName", "idcard", "universityId", "depositBank", "accountBranch");

	static void register(StubServer s) {
		// 104 个人信息: {member: MemberBean} of the session; review counters computed from servantReviews
		s.on(104, r -> {
			JsonObject m = r.needMember();
			JsonObject servant = r.servant();
			countReviews(r.server.store, m, servant);
			JsonObject out = m.deepCopy();
			out.remove("password");
			JsonObject result = new JsonObject();
			result.add("member", out);
			return Reply.ok(result);
		});

		// 11 完善个人信息: one servant field per call
		s.on(11, r -> {
			JsonObject servant = r.servant();
			String field = null;
			for (String f : FIELDS) {
				if (r.p(f) != null) {
					field = f;
				}
			}
			if (field == null) {
				return Reply.error("没有要修改的资料");
			}
			String value = r.p(field).trim();
			if (field.equals("universityId")) {
				JsonObject school = r.server.store.find("schools", "id", value);
				if (school == null) {
					return Reply.error("所选学校不存在");
				}
				JsonObject university = new JsonObject();
				university.addProperty("id", school.get("id").getAsLong());
				university.addProperty("name", school.get("name").getAsString());
				servant.add("university", university);
			} else if (value.isEmpty() && !field.equals("depositBank")) {
				// an empty depositBank is what BankInfo gives for a card it doesn't know
				return Reply.error("填写的内容不能为空");
			} else if (field.equals("gender") && !value.equals("male") && !value.equals("female")) {
				return Reply.error("性别不正确");
			} else {
				servant.addProperty(field, value);
			}
			servant.addProperty("accountFullInfo", accountFull(servant));
			return Reply.ok("提交成功", null);
		});

		// 16 银行卡号
		s.on(16, r -> {
			JsonObject servant = r.servant();
			String card = r.p("cardNumber") == null ? "" : r.p("cardNumber").trim();
			if (!card.matches("\\d{10,32}")) {
				return Reply.error("银行卡号格式不正确");
			}
			servant.addProperty("cardNumber", card);
			servant.addProperty("accountFullInfo", accountFull(servant));
			return Reply.ok("提交成功", null);
		});

		// 101 学校列表 of a city
		s.on(101, r -> {
			JsonObject result = new JsonObject();
			result.add("universities", array(r.server.store.where("schools", "areaId", r.p("areaId"))));
			return Reply.ok(result);
		});

		// 136 银行列表
		s.on(136, r -> {
			JsonObject result = new JsonObject();
			result.add("banks", array(r.server.store.table("banks")));
			return Reply.ok(result);
		});

		// 1000 上传头像: the "file" part into Store.images under a new key; every reply carries "url"
		s.on(1000, r -> {
			if (r.member() == null) {
				return Reply.lose();
			}
			JsonObject o = new JsonObject();
			if (r.file == null || r.file.length == 0) {
				o.addProperty("type", "error");
				o.addProperty("message", "请选择要上传的图片");
				o.addProperty("url", "");
				return Reply.json(o);
			}
			String key = "upload/" + (r.server.store.images.size() + 1) + "-" + System.currentTimeMillis() + ".jpg";
			r.server.store.images.put(key, r.file);
			o.addProperty("type", "success");
			o.addProperty("message", "上传成功");
			o.addProperty("url", key);
			return Reply.json(o);
		});

		// 5004 身份信息填写说明
		s.on(5004, r -> {
			JsonObject result = new JsonObject();
			result.add("identityInstructions", r.server.store.value("identityInstructions"));
			return Reply.ok(result);
		});

		// 24 提现: debit the balance, a ledger row
		s.on(24, r -> {
			JsonObject m = r.needMember();
			JsonObject servant = r.servant();
			BigDecimal amount;
			try {
				amount = new BigDecimal(r.p("amount").trim());
			} catch (Exception e) {
				return Reply.error("请输入正确的提现金额");
			}
			if (amount.signum() <= 0 || amount.scale() > 2) {
				return Reply.error("请输入正确的提现金额");
			}
			if (!accountFull(servant)) {
				return Reply.error("银行卡信息尚未完善，请先完善银行卡信息！");
			}
			BigDecimal balance = money(servant, "balance");
			if (amount.compareTo(balance) > 0) {
				return Reply.error("提现金额超出余额！");
			}
			servant.addProperty("balance", balance.subtract(amount).doubleValue());
			String card = servant.get("cardNumber").getAsString();
			JsonObject row = new JsonObject();
			row.addProperty("id", r.server.store.nextId("ledger"));
			row.addProperty("memberId", m.get("id").getAsLong());
			row.addProperty("title", "提现");
			row.addProperty("type", "withdraw");
			row.addProperty("credit", 0.0);
			row.addProperty("debit", amount.doubleValue());
			row.addProperty("memo", "提现至" + servant.get("depositBank").getAsString() + "（尾号" + card.substring(Math.max(0, card.length() - 4)) + "）");
			row.addProperty("createDate", Store.now());
			r.server.store.table("ledger").add(row);
			return Reply.ok("提现成功", null);
		});

		// 105 余额明细: the member's ledger rows, newest first
		s.on(105, r -> {
			JsonObject m = r.needMember();
			List<JsonObject> rows = new ArrayList<JsonObject>(r.server.store.where("ledger", "memberId", m.get("id").getAsLong()));
			Collections.sort(rows, (a, b) -> {
				int c = Store.str(b, "createDate").compareTo(Store.str(a, "createDate"));
				return c != 0 ? c : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
			});
			JsonObject result = new JsonObject();
			result.add("deposits", Store.page(rows, r));
			return Reply.ok(result);
		});

		// 103 我的证书: one per finished station of the member (status complete/settle), with the
		// employers' reviews of that work; then any seeded certificates of the member
		s.on(103, r -> {
			JsonObject m = r.needMember();
			Store store = r.server.store;
			long memberId = m.get("id").getAsLong();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject st : store.where("stations", "memberId", memberId)) {
				String status = Store.str(st, "status");
				if (!status.equals("complete") && !status.equals("settle")) {
					continue;
				}
				JsonObject job = st.has("jobId") ? store.find("jobs", "id", st.get("jobId").getAsLong()) : null;
				if (job == null && st.has("job") && st.get("job").isJsonObject()) {
					job = st.getAsJsonObject("job");
				}
				if (job == null) {
					continue;
				}
				JsonObject c = new JsonObject();
				c.addProperty("id", "station-" + st.get("id").getAsString());
				c.addProperty("title", Store.str(job, "title"));
				c.addProperty("jobCategory", job.has("jobCategory") && job.get("jobCategory").isJsonObject()
						? Store.str(job.getAsJsonObject("jobCategory"), "name") : "");
				c.addProperty("address", Store.str(job, "address"));
				c.addProperty("beginDate", Store.str(job, "beginDate"));
				String date = Store.str(st, "settleAmountDate");
				c.addProperty("createDate", date.isEmpty() ? Store.str(st, "createDate") : date);
				int n = 0;
				BigDecimal sum = BigDecimal.ZERO;
				for (JsonObject rv : store.where("servantReviews", "memberId", memberId)) {
					boolean sameStation = rv.has("stationId") && rv.get("stationId").getAsString().equals(st.get("id").getAsString());
					boolean sameJob = !rv.has("stationId") && rv.has("jobId") && rv.get("jobId").getAsString().equals(job.get("id").getAsString());
					if ((sameStation || sameJob) && rv.has("score")) {
						n++;
						sum = sum.add(rv.get("score").getAsBigDecimal());
					}
				}
				c.addProperty("evaluations", n);
				c.addProperty("score", n == 0 ? BigDecimal.ZERO : sum.divide(BigDecimal.valueOf(n), 1, RoundingMode.HALF_UP));
				rows.add(c);
			}
			rows.addAll(store.where("certificates", "memberId", memberId));
			Collections.sort(rows, (a, b) -> Store.str(b, "createDate").compareTo(Store.str(a, "createDate")));
			JsonObject result = new JsonObject();
			result.add("experiences", Store.page(rows, r));
			return Reply.ok(result);
		});
	}

	/** Bank account complete: bank, card number, real name and ID number all filled in. */
	static boolean accountFull(JsonObject servant) {
		for (String f : new String[] {"depositBank", "cardNumber", "fullName", "idcard"}) {
			if (Store.str(servant, f).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	static BigDecimal money(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBigDecimal().setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}

	/** positive/moderate/negative from the member's rows in servantReviews, graded as EvaluationTasks grades them; kept as seeded when it has none. */
	static void countReviews(Store store, JsonObject member, JsonObject servant) {
		List<JsonObject> rows = store.where("servantReviews", "memberId", member.get("id").getAsLong());
		if (rows.isEmpty()) {
			return;
		}
		for (String grade : new String[] {"positive", "moderate", "negative"}) {
			servant.addProperty(grade, 0);
		}
		for (JsonObject o : rows) {
			String grade = EvaluationTasks.grade((int) Store.num(o, "score"));
			servant.addProperty(grade, servant.get(grade).getAsInt() + 1);
		}
	}
}
