package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Stand-in server: the tasks of one area of the app (see the app's task table). */
class JobTasks {
	static void register(StubServer s) {
		// 118 职位列表: the jobs matching every filter the app sends, newest first, one page
		s.on(118, r -> {
			Store st = r.server.store;
			long areaId = r.longP("areaId", 0);
			long communityId = r.longP("communityId", 0);
			long jobTypeId = r.longP("jobTypeId", 0);
			long categoryId = r.longP("jobcategoryId", 0);
			String begin = r.p("beginDate");
			String end = r.p("endDate");
			String title = r.p("title");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject job : st.table("jobs")) {
				if (areaId != 0 && areaId != Store.num(job, "cityId") && areaId != Store.num(job, "areaId")) {
					continue;
				}
				if (communityId != 0 && communityId != Store.num(job, "communityId")) {
					continue;
				}
				if (jobTypeId != 0 && jobTypeId != Store.num(job.getAsJsonObject("jobType"), "id")) {
					continue;
				}
				if (categoryId != 0 && categoryId != Store.num(job.getAsJsonObject("jobCategory"), "id")) {
					continue;
				}
				// a job matches a date range when its working period overlaps it
				if (end != null && !end.isEmpty() && Store.str(job, "beginDate").compareTo(end) > 0) {
					continue;
				}
				if (begin != null && !begin.isEmpty() && Store.str(job, "endDate").compareTo(begin) < 0) {
					continue;
				}
				if (title != null && !title.trim().isEmpty() && !Store.str(job, "title").contains(title.trim())) {
					continue;
				}
				rows.add(job);
			}
			Collections.sort(rows, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Store.str(b, "createDate").compareTo(Store.str(a, "createDate"));
				}
			});
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : Store.page(rows, r)) {
				list.add(listRow(st, e.getAsJsonObject(), r));
			}
			JsonObject result = new JsonObject();
			result.add("jobs", Reply.tree(list));
			return Reply.ok(result);
		});

		// 121 职位详情: {job: JobDetailBean, signUp: 1 when the signed-in member has a station for it}
		s.on(121, r -> {
			JsonObject job = r.server.store.find("jobs", "id", r.longP("jobId", 0));
			if (job == null) {
				return Reply.error("该职位不存在");
			}
			JsonObject m = r.member();
			JsonObject result = new JsonObject();
			result.add("job", detail(r.server.store, job, r));
			result.addProperty("signUp", m != null && station(r.server.store, m, job) != null ? 1 : 0);
			return Reply.ok(result);
		});

		// 122 报名: a station "apply" with the work days; warn (still signed up) when some days are not available
		s.on(122, r -> {
			JsonObject m = r.needMember();
			Store st = r.server.store;
			JsonObject job = st.find("jobs", "id", r.longP("jobId", 0));
			if (job == null) {
				return Reply.error("该职位不存在");
			}
			JsonObject phone = new JsonObject();
			phone.addProperty("telephone", Store.str(job, "phone"));
			if (station(st, m, job) != null) {
				return Reply.warn("您已报名该职位，无需重复报名", phone);
			}
			if (Store.num(job, "insufficiency") <= 0) {
				return Reply.error("该职位已报满");
			}
			String from = Store.str(job, "beginDate").compareTo(Store.today()) > 0 ? Store.str(job, "beginDate") : Store.today();
			List<String> asked = new ArrayList<String>();
			String dates = r.p("employDates");
			if (dates == null || dates.trim().isEmpty()) {
				// a continuous job: every remaining day of the job
				asked.addAll(days(from, Store.str(job, "endDate")));
			} else {
				for (String d : dates.split(",")) {
					if (!d.trim().isEmpty()) {
						asked.add(d.trim());
					}
				}
			}
			Set<String> busy = busyDays(st, m);
			List<String> taken = new ArrayList<String>();
			JsonArray fix = new JsonArray();
			for (String d : new LinkedHashSet<String>(asked)) {
				if (d.compareTo(from) < 0 || d.compareTo(Store.str(job, "endDate")) > 0 || busy.contains(d)) {
					taken.add(d);
				} else {
					JsonObject day = new JsonObject();
					day.addProperty("employDate", d + " 00:00:00");
					fix.add(day);
				}
			}
			if (fix.size() == 0) {
				return Reply.error("所选日期均不可报名，请重新选择");
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", st.nextId("stations"));
			row.addProperty("memberId", m.get("id").getAsLong());
			row.addProperty("jobId", job.get("id").getAsLong());
			row.addProperty("status", "apply");
			row.addProperty("createDate", Store.now());
			row.add("fixStationDays", fix);
			st.table("stations").add(row);
			job.addProperty("insufficiency", Store.num(job, "insufficiency") - 1);
			if (!taken.isEmpty()) {
				return Reply.warn("报名成功，但以下日期不可报名：" + String.join(",", taken), phone);
			}
			return Reply.ok("报名成功", phone);
		});

		// 5003 兼职类型
		s.on(5003, r -> {
			JsonObject result = new JsonObject();
			result.add("jobTypes", Reply.tree(r.server.store.table("jobTypes")));
			return Reply.ok(result);
		});

		// 5005 送花: one more flower for the job's recommender
		s.on(5005, r -> {
			r.needMember();
			JsonObject job = r.server.store.find("jobs", "id", r.longP("jobId", 0));
			if (job == null || !job.has("recommendMemberInfo") || !job.get("recommendMemberInfo").isJsonObject()) {
				return Reply.error("该职位没有推荐人");
			}
			JsonObject rec = job.getAsJsonObject("recommendMemberInfo");
			rec.addProperty("flowerNum", Store.num(rec, "flowerNum") + 1);
			return Reply.ok("送花成功", null);
		});

		// 6010 帮帮团评论: {reply: total, replys: one page, newest first}
		s.on(6010, r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>(r.server.store.where("helpReplys", "jobId", r.longP("jobId", 0)));
			Collections.reverse(rows);
			JsonObject result = new JsonObject();
			result.addProperty("reply", rows.size());
			result.add("replys", Store.page(rows, r));
			return Reply.ok(result);
		});

		// 6011 帮帮同学规则
		s.on(6011, r -> {
			JsonObject result = new JsonObject();
			result.add("rules", r.server.store.value("helpRules"));
			return Reply.ok(result);
		});

		// 6012 帮帮同学: a report on a job the member signed up for; success carries no result (the app reads arg2 -1)
		s.on(6012, r -> {
			JsonObject m = r.needMember();
			Store st = r.server.store;
			JsonObject job = st.find("jobs", "id", r.longP("jobId", 0));
			if (job == null) {
				return Reply.error("该职位不存在");
			}
			if (station(st, m, job) == null) {
				return Reply.error("报名该职位后才能帮帮同学");
			}
			String content = r.p("content") == null ? "" : r.p("content").trim();
			if (content.isEmpty()) {
				return Reply.error("请选择或填写反馈内容");
			}
			JsonObject servant = r.servant();
			JsonObject row = new JsonObject();
			row.addProperty("id", st.nextId("helpReplys"));
			row.addProperty("jobId", job.get("id").getAsLong());
			row.addProperty("memberId", m.get("id").getAsLong());
			row.addProperty("content", content);
			row.addProperty("replyToJob", servant.has("nickname") ? servant.get("nickname").getAsString() : m.get("mobile").getAsString());
			row.addProperty("createDate", Store.now());
			row.addProperty("modifyDate", Store.now());
			st.table("helpReplys").add(row);
			return Reply.envelope("success", "操作成功", null);
		});

		// 106 社区: the communities of a district
		s.on(106, r -> {
			JsonObject result = new JsonObject();
			result.add("communities", Reply.tree(r.server.store.where("communities", "areaId", r.longP("areaId", 0))));
			return Reply.ok(result);
		});

		// 107 岗位类别 of a city
		s.on(107, r -> {
			JsonObject result = new JsonObject();
			result.add("jobcategorys", Reply.tree(r.server.store.where("jobCategorys", "cityId", r.longP("areaId", 0))));
			return Reply.ok(result);
		});
	}

	/** The member's station for the job, or null. */
	static JsonObject station(Store st, JsonObject member, JsonObject job) {
		for (JsonObject o : st.where("stations", "memberId", member.get("id").getAsLong())) {
			if (Store.num(o, "jobId") == job.get("id").getAsLong()) {
				return o;
			}
		}
		return null;
	}

	/** The days the member already works or applied for ("yyyy-MM-dd"). */
	private static Set<String> busyDays(Store st, JsonObject member) {
		Set<String> out = new LinkedHashSet<String>();
		for (JsonObject o : st.where("stations", "memberId", member.get("id").getAsLong())) {
			String status = Store.str(o, "status");
			if ((status.equals("apply") || status.equals("employ")) && o.has("fixStationDays") && o.get("fixStationDays").isJsonArray()) {
				for (JsonElement e : o.getAsJsonArray("fixStationDays")) {
					String d = Store.str(e.getAsJsonObject(), "employDate");
					out.add(d.length() >= 10 ? d.substring(0, 10) : d);
				}
			}
		}
		return out;
	}

	/** The job as JobDetailBean: the tenant record in full and the distance from the asker. */
	static JsonObject detail(Store st, JsonObject job, Req r) {
		JsonObject out = job.deepCopy();
		out.add("tenant", tenant(st, job));
		out.addProperty("distanceName", distance(job, r));
		return out;
	}

	/** The job as a JobBean row of the list. */
	private static JsonObject listRow(Store st, JsonObject job, Req r) {
		JsonObject t = tenant(st, job);
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "title", "accept", "bidding", "insurance", "insufficiency", "numbers", "salary", "salaryUnit", "createDate"}) {
			if (job.has(k)) {
				o.add(k, job.get(k));
			}
		}
		for (String k : new String[] {"logo", "name", "description", "score", "certification", "sincerity", "onlineSettle"}) {
			if (t.has(k)) {
				o.add(k, t.get(k));
			}
		}
		String d = distance(job, r);
		o.addProperty("distance", d);
		o.addProperty("distanceName", d);
		return o;
	}

	private static JsonObject tenant(Store st, JsonObject job) {
		JsonObject t = job.has("tenant") && job.get("tenant").isJsonObject() ? job.getAsJsonObject("tenant") : new JsonObject();
		JsonObject row = st.find("tenants", "id", Store.num(t, "id"));
		return row != null ? row.deepCopy() : t.deepCopy();
	}

	/** "1.2km" from the asker's latitude/longitude to the job, or "" when either is unknown. */
	private static String distance(JsonObject job, Req r) {
		try {
			double lat = Double.parseDouble(r.p("latitude"));
			double lng = Double.parseDouble(r.p("longitude"));
			JsonObject loc = job.getAsJsonObject("location");
			double y = loc.get("y").getAsDouble(), x = loc.get("x").getAsDouble();
			double a = Math.sin(Math.toRadians(y - lat) / 2), b = Math.sin(Math.toRadians(x - lng) / 2);
			double h = a * a + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(y)) * b * b;
			double km = 2 * 6371 * Math.asin(Math.sqrt(h));
			return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
		} catch (Exception e) {
			return "";
		}
	}

	/** The days from..to inclusive, "yyyy-MM-dd". */
	private static List<String> days(String from, String to) {
		List<String> out = new ArrayList<String>();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(from));
			Date end = f.parse(to);
			while (!c.getTime().after(end)) {
				out.add(f.format(c.getTime()));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		} catch (ParseException e) {
			// no days
		}
		return out;
	}
}
