package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server: job subscription (6001, 6014, 6015, 6016) and the member's schedule, i.e. the
 * table "stations" (119, 120, 25, 26, 131, 132).
 *
 * A station's life: "apply" (signed up, made by 122) → "employ" (hired) → "complete" (work
 * finished, 26) → "settle" (paid, waiting for review: 123 lists it, 27 consumes it). Each load of
 * the member's schedule (119, 120) first lets the employers act:
 * - an "apply" station is hired when fewer than the job's numbers are hired for it and the member
 *   fits the job's gender ("male"/"female"; anything else takes everyone); the job's accept
 *   becomes the number hired. A station that does not qualify stays "apply" (insufficiency, the
 *   places not yet signed up for, is 122's).
 * - a "complete" station is settled: settleAmount = salary per day (or salary per hour × the
 *   hours of timeArea) × the fixed work days, settleAmountDate now, the amount credited to the
 *   servant's balance and salaryTotal, and a row in table "ledger" (MyAccount fields + memberId).
 */
class ScheduleTasks {
	static final List<String> HIRED = Arrays.asList("employ", "complete", "settle");

	static void register(StubServer s) {
		// 6015 我的订阅: {subscribe (or null), areas, jobCategorys, jobTypes: [{id, name}]}
		s.on(6015, r -> {
			JsonObject m = r.needMember();
			Store store = r.server.store;
			JsonObject sub = store.find("subscriptions", "memberId", m.get("id").getAsLong());
			JsonObject result = new JsonObject();
			result.add("subscribe", sub == null ? JsonNull.INSTANCE : sub);
			result.add("areas", names(store, "districts", sub == null ? "" : text(sub, "areas")));
			result.add("jobCategorys", names(store, "jobCategorys", sub == null ? "" : text(sub, "jobCategorys")));
			result.add("jobTypes", names(store, "jobTypes", sub == null ? "" : text(sub, "jobTypes")));
			return Reply.ok(result);
		});
		// 6014 保存订阅: the member's one subscription, made or replaced; fields not sent become ""
		s.on(6014, r -> {
			JsonObject m = r.needMember();
			Store store = r.server.store;
			JsonObject sub = store.find("subscriptions", "memberId", m.get("id").getAsLong());
			if (sub == null) {
				sub = new JsonObject();
				sub.addProperty("id", store.nextId("subscriptions"));
				sub.addProperty("memberId", m.get("id").getAsLong());
				sub.addProperty("type", "servant");
				sub.addProperty("createDate", Store.now());
				store.table("subscriptions").add(sub);
			}
			for (String key : new String[] {"areas", "jobCategorys", "jobTypes", "daySalary", "hourSalary", "gender"}) {
				sub.addProperty(key, r.p(key) == null ? "" : r.p(key));
			}
			sub.addProperty("modifyDate", Store.now());
			return Reply.ok("订阅成功", null);
		});
		// 6016 取消订阅
		s.on(6016, r -> {
			JsonObject m = r.needMember();
			Store store = r.server.store;
			JsonObject sub = store.find("subscriptions", "id", r.longP("subscribeId", -1));
			if (sub == null || sub.get("memberId").getAsLong() != m.get("id").getAsLong()) {
				return Reply.error("您还没有订阅岗位");
			}
			store.table("subscriptions").remove(sub);
			return Reply.ok("取消订阅成功", null);
		});
		// 6001 订阅的职位: JSON null without a subscription, else {jobs: [JobBean]} matching it
		s.on(6001, r -> {
			JsonObject m = r.needMember();
			Store store = r.server.store;
			JsonObject sub = store.find("subscriptions", "memberId", m.get("id").getAsLong());
			if (sub == null) {
				return Reply.ok(JsonNull.INSTANCE);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject job : store.table("jobs")) {
				if (matches(sub, job)) {
					rows.add(jobRow(store, job, r));
				}
			}
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return text(b, "createDate").compareTo(text(a, "createDate"));
				}
			});
			JsonObject result = new JsonObject();
			result.add("jobs", Store.page(rows, r));
			return Reply.ok(result);
		});
		// 119 已报名: my "apply" stations
		s.on(119, r -> {
			JsonObject m = r.needMember();
			advance(r.server.store, m);
			return stations(r, m, Arrays.asList("apply"));
		});
		// 120 已录用: my hired stations, working or finished
		s.on(120, r -> {
			JsonObject m = r.needMember();
			advance(r.server.store, m);
			return stations(r, m, Arrays.asList("employ", "complete"));
		});
		// 25 取消报名: only while not hired; the station goes
		s.on(25, r -> {
			JsonObject st = myStation(r);
			if (st == null) {
				return Reply.error("报名信息不存在");
			}
			if (!"apply".equals(text(st, "status"))) {
				return Reply.error("雇主已录用，无法取消报名");
			}
			r.server.store.table("stations").remove(st);
			return Reply.ok("取消报名成功", null);
		});
		// 26 完成工作: a hired station becomes "complete"
		s.on(26, r -> {
			JsonObject st = myStation(r);
			if (st == null) {
				return Reply.error("报名信息不存在");
			}
			if (!"employ".equals(text(st, "status"))) {
				return Reply.error("apply".equals(text(st, "status")) ? "尚未被录用，不能完成工作" : "该工作已完成");
			}
			st.addProperty("status", "complete");
			st.addProperty("modifyDate", Store.now());
			return Reply.ok("操作成功", null);
		});
		// 131 工位详情: {station} with the job's distance from latitude/longitude
		s.on(131, r -> {
			JsonObject st = myStation(r);
			if (st == null) {
				return Reply.error("报名信息不存在");
			}
			JsonObject out = station(r.server.store, st);
			JsonObject job = out.getAsJsonObject("job");
			String distance = distance(job, r.p("latitude"), r.p("longitude"));
			job.addProperty("distanceName", distance);
			JsonObject result = new JsonObject();
			result.add("station", out);
			return Reply.ok(result);
		});
		// 132 已录用人员: the hired stations of my station's job, each with its servant
		s.on(132, r -> {
			JsonObject st = myStation(r);
			if (st == null) {
				return Reply.error("报名信息不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonObject o : r.server.store.where("stations", "jobId", st.get("jobId").getAsLong())) {
				if (HIRED.contains(text(o, "status"))) {
					list.add(station(r.server.store, o));
				}
			}
			JsonObject result = new JsonObject();
			result.add("stations", list);
			return Reply.ok(result);
		});
	}

	/** The signed-in member's station named by the stationId parameter, or null. */
	static JsonObject myStation(Req r) {
		JsonObject m = r.needMember();
		JsonObject st = r.server.store.find("stations", "id", r.longP("stationId", -1));
		if (st == null || st.get("memberId").getAsLong() != m.get("id").getAsLong()) {
			return null;
		}
		return st;
	}

	/** The employers' part: hires sign-ups that fit, settles finished work (see the class note). */
	static void advance(Store store, JsonObject member) {
		long memberId = member.get("id").getAsLong();
		JsonObject servant = member.has("servant") && member.get("servant").isJsonObject() ? member.getAsJsonObject("servant") : new JsonObject();
		for (JsonObject st : store.where("stations", "memberId", memberId)) {
			JsonObject job = store.find("jobs", "id", st.get("jobId").getAsLong());
			if (job == null) {
				continue;
			}
			String status = text(st, "status");
			if ("apply".equals(status)) {
				String gender = text(job, "gender");
				boolean fits = !("male".equals(gender) || "female".equals(gender)) || gender.equals(text(servant, "gender"));
				if (fits && hired(store, job) < number(job, "numbers")) {
					st.addProperty("status", "employ");
					job.addProperty("accept", hired(store, job));
				}
			} else if ("complete".equals(status)) {
				BigDecimal amount = pay(job).multiply(new BigDecimal(Math.max(1, st.has("fixStationDays") && st.get("fixStationDays").isJsonArray() ? st.getAsJsonArray("fixStationDays").size() : 0)));
				st.addProperty("status", "settle");
				st.addProperty("settleAmount", amount);
				st.addProperty("settleAmountDate", Store.now());
				servant.addProperty("balance", number(servant, "balance") + amount.doubleValue());
				servant.addProperty("salaryTotal", number(servant, "salaryTotal") + amount.doubleValue());
				JsonObject row = new JsonObject();
				row.addProperty("id", store.nextId("ledger"));
				row.addProperty("memberId", memberId);
				row.addProperty("title", "兼职工资");
				row.addProperty("memo", text(job, "title") + "工资结算");
				row.addProperty("type", "settle");
				row.addProperty("credit", amount.doubleValue());
				row.addProperty("debit", 0);
				row.addProperty("createDate", Store.now());
				store.table("ledger").add(row);
			}
		}
	}

	/** One day's pay of the job: the salary per day, or per hour times the hours of timeArea ("09:00-17:00"). */
	static BigDecimal pay(JsonObject job) {
		BigDecimal salary = job.has("salary") && !job.get("salary").isJsonNull() ? job.get("salary").getAsBigDecimal() : BigDecimal.ZERO;
		if (!"小时".equals(text(job, "salaryUnit"))) {
			return salary;
		}
		int hours = 8;
		String[] t = text(job, "timeArea").split("-");
		try {
			hours = Integer.parseInt(t[1].trim().split(":")[0]) - Integer.parseInt(t[0].trim().split(":")[0]);
		} catch (Exception e) {
			// timeArea not in the "HH:mm-HH:mm" form: a working day of 8 hours
		}
		return salary.multiply(new BigDecimal(hours));
	}

	static Reply stations(Req r, JsonObject m, List<String> statuses) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject st : r.server.store.where("stations", "memberId", m.get("id").getAsLong())) {
			if (statuses.contains(text(st, "status"))) {
				rows.add(st);
			}
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return text(b, "createDate").compareTo(text(a, "createDate"));
			}
		});
		JsonArray list = new JsonArray();
		for (JsonElement e : Store.page(rows, r)) {
			list.add(station(r.server.store, e.getAsJsonObject()));
		}
		JsonObject result = new JsonObject();
		result.add("stations", list);
		return Reply.ok(result);
	}

	/** A station as the app reads it (StationBean): the record with its job and servant. */
	static JsonObject station(Store store, JsonObject st) {
		JsonObject out = st.deepCopy();
		JsonObject job = store.find("jobs", "id", st.get("jobId").getAsLong());
		out.add("job", job == null ? JsonNull.INSTANCE : jobDetail(store, job));
		JsonObject member = store.find("members", "id", st.get("memberId").getAsLong());
		out.add("servant", member != null && member.has("servant") ? member.get("servant").deepCopy() : new JsonObject());
		if (!out.has("settleAmount") || out.get("settleAmount").isJsonNull()) {
			out.addProperty("settleAmount", 0);
		}
		return out;
	}

	/** The job as JobDetailBean: the record with its tenant in full and the number hired as accept. */
	static JsonObject jobDetail(Store store, JsonObject job) {
		JsonObject out = job.deepCopy();
		JsonObject tenant = job.has("tenant") && job.get("tenant").isJsonObject()
				? store.find("tenants", "id", job.getAsJsonObject("tenant").get("id").getAsLong()) : null;
		if (tenant != null) {
			out.add("tenant", tenant.deepCopy());
		}
		out.addProperty("accept", hired(store, job));
		return out;
	}

	/** A job as a list row (JobBean). */
	static JsonObject jobRow(Store store, JsonObject job, Req r) {
		JsonObject d = jobDetail(store, job);
		JsonObject tenant = d.has("tenant") && d.get("tenant").isJsonObject() ? d.getAsJsonObject("tenant") : new JsonObject();
		JsonObject row = new JsonObject();
		for (String key : new String[] {"accept", "bidding", "createDate", "id", "insufficiency", "insurance", "numbers", "salary", "salaryUnit", "title"}) {
			if (d.has(key)) {
				row.add(key, d.get(key));
			}
		}
		for (String key : new String[] {"certification", "description", "logo", "name", "onlineSettle", "score", "sincerity"}) {
			if (tenant.has(key)) {
				row.add(key, tenant.get(key));
			}
		}
		String distance = distance(d, r.p("latitude"), r.p("longitude"));
		row.addProperty("distance", distance);
		row.addProperty("distanceName", distance);
		return row;
	}

	static int hired(Store store, JsonObject job) {
		int n = 0;
		for (JsonObject st : store.where("stations", "jobId", job.get("id").getAsLong())) {
			if (HIRED.contains(text(st, "status"))) {
				n++;
			}
		}
		return n;
	}

	/** Whether the job fits every part of the subscription that is filled in. */
	static boolean matches(JsonObject sub, JsonObject job) {
		if (!in(text(sub, "areas"), text(job, "areaId"))) {
			return false;
		}
		if (!in(text(sub, "jobCategorys"), job.has("jobCategory") && job.get("jobCategory").isJsonObject() ? text(job.getAsJsonObject("jobCategory"), "id") : "")) {
			return false;
		}
		if (!in(text(sub, "jobTypes"), job.has("jobType") && job.get("jobType").isJsonObject() ? text(job.getAsJsonObject("jobType"), "id") : "")) {
			return false;
		}
		String gender = text(sub, "gender");
		String jobGender = text(job, "gender");
		if (("male".equals(gender) || "female".equals(gender)) && ("male".equals(jobGender) || "female".equals(jobGender)) && !gender.equals(jobGender)) {
			return false;
		}
		String day = text(sub, "daySalary");
		String hour = text(sub, "hourSalary");
		if (day.isEmpty() && hour.isEmpty()) {
			return true;
		}
		String wanted = "小时".equals(text(job, "salaryUnit")) ? hour : day;
		try {
			return !wanted.isEmpty() && job.get("salary").getAsDouble() >= Double.parseDouble(wanted.trim());
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/** Whether value is one of the comma-joined ids; an empty list takes everything. */
	static boolean in(String ids, String value) {
		if (ids.trim().isEmpty()) {
			return true;
		}
		for (String id : ids.split(",")) {
			if (id.trim().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** [{id, name}] of the table's rows named by the comma-joined ids. */
	static JsonArray names(Store store, String table, String ids) {
		JsonArray out = new JsonArray();
		for (String id : ids.split(",")) {
			JsonObject o = id.trim().isEmpty() ? null : store.find(table, "id", id.trim());
			if (o != null) {
				JsonObject n = new JsonObject();
				n.add("id", o.get("id"));
				n.add("name", o.get("name"));
				out.add(n);
			}
		}
		return out;
	}

	/** The distance from the given point to the job's location (x longitude, y latitude), e.g. "1.2km"; "" without a point. */
	static String distance(JsonObject job, String latitude, String longitude) {
		try {
			JsonObject loc = job.getAsJsonObject("location");
			double lat1 = Math.toRadians(Double.parseDouble(latitude));
			double lng1 = Math.toRadians(Double.parseDouble(longitude));
			double lat2 = Math.toRadians(loc.get("y").getAsDouble());
			double lng2 = Math.toRadians(loc.get("x").getAsDouble());
			double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
			double m = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
		} catch (Exception e) {
			return "";
		}
	}

	static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static double number(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
	}
}
