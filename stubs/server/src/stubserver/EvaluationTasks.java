package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server: the evaluation tasks (see the app's task table).
 * Tables: "tenantReviews" (a student's review of an employer: memberId, tenant{id}, score, content,
 * createDate, reviewTimestamp, stationId when written through 27) and "servantReviews" (an employer's
 * review of a student: memberId, tenant{id}, score, createDate, reviewTimestamp).
 * Grades by score, both ways (as ProfileTasks counts them): 4–5 positive, 3 moderate, 1–2 negative.
 * A station of status "settle" waits for the student's review until 27 marks it "reviewed"; its
 * settle account (WaitReviewBean.id, 27's settleAccountId) is the station's id.
 */
class EvaluationTasks {
	static void register(StubServer s) {
		// 123 待评价: {settleAccounts: [WaitReviewBean]} of the session's member; like the schedule's
		// other lists (119, 120) it first lets the employers act, so finished work is settled
		s.on(123, r -> {
			JsonObject m = r.needMember();
			ScheduleTasks.advance(r.server.store, m);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject st : waiting(r.server.store, m.get("id").getAsLong())) {
				JsonObject w = new JsonObject();
				w.addProperty("id", st.get("id").getAsLong());
				w.add("createDate", st.has("settleAmountDate") ? st.get("settleAmountDate") : st.get("createDate"));
				w.add("station", ScheduleTasks.station(r.server.store, st));
				rows.add(w);
			}
			JsonObject result = new JsonObject();
			result.add("settleAccounts", Store.page(rows, r));
			return Reply.ok(result);
		});

		// 27 评价企业: settleAccountId, score 1–5, content
		s.on(27, r -> {
			JsonObject m = r.needMember();
			Store store = r.server.store;
			JsonObject st = null;
			for (JsonObject o : waiting(store, m.get("id").getAsLong())) {
				if (o.get("id").getAsLong() == r.longP("settleAccountId", -1)) {
					st = o;
				}
			}
			if (st == null) {
				return Reply.error("该工作已评价或不存在");
			}
			int score = r.intP("score", 0);
			if (score < 1 || score > 5) {
				return Reply.error("请对该企业星评");
			}
			JsonObject job = store.find("jobs", "id", st.get("jobId").getAsLong());
			long tenantId = job.getAsJsonObject("tenant").get("id").getAsLong();
			JsonObject review = new JsonObject();
			review.addProperty("id", store.nextId("tenantReviews"));
			review.addProperty("memberId", m.get("id").getAsLong());
			JsonObject tenantRef = new JsonObject();
			tenantRef.addProperty("id", tenantId);
			review.add("tenant", tenantRef);
			review.addProperty("stationId", st.get("id").getAsLong());
			review.addProperty("score", score);
			review.addProperty("content", r.p("content") == null ? "" : r.p("content"));
			review.addProperty("createDate", Store.now());
			review.addProperty("reviewTimestamp", System.currentTimeMillis());
			store.table("tenantReviews").add(review);
			rate(store.find("tenants", "id", tenantId), score, 1);
			st.addProperty("reviewed", true);
			return Reply.ok("评价成功", null);
		});

		// 124 我的评价: {tenantReviews: [TenantReviewBean]} newer than reviewTimestamp
		s.on(124, r -> {
			JsonObject m = r.needMember();
			long since = r.longP("reviewTimestamp", 0);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : newest(r.server.store.where("tenantReviews", "memberId", m.get("id").getAsLong()))) {
				if (o.get("reviewTimestamp").getAsLong() > since) {
					JsonObject v = base(o);
					v.addProperty("content", o.get("content").getAsString());
					v.add("tenant", tenant(r.server.store, o));
					rows.add(v);
				}
			}
			JsonObject result = new JsonObject();
			result.add("tenantReviews", Store.page(rows, r));
			return Reply.ok(result);
		});

		// 28 删除我的评价: tenantReviewId
		s.on(28, r -> {
			JsonObject m = r.needMember();
			Store store = r.server.store;
			JsonObject review = store.find("tenantReviews", "id", r.longP("tenantReviewId", -1));
			if (review == null || review.get("memberId").getAsLong() != m.get("id").getAsLong()) {
				return Reply.error("该评价不存在");
			}
			store.table("tenantReviews").remove(review);
			rate(store.find("tenants", "id", review.getAsJsonObject("tenant").get("id").getAsLong()), review.get("score").getAsInt(), -1);
			return Reply.ok("删除成功", null);
		});

		// 125/126/127 雇主对我的好评/中评/差评: {servantReviews: [ServantReviewBean]} newer than reviewTimestamp
		String[] grades = {"positive", "moderate", "negative"};
		for (int i = 0; i < 3; i++) {
			final String grade = grades[i];
			s.on(125 + i, r -> {
				JsonObject m = r.needMember();
				long since = r.longP("reviewTimestamp", 0);
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : newest(r.server.store.where("servantReviews", "memberId", m.get("id").getAsLong()))) {
					if (grade(o).equals(grade) && o.get("reviewTimestamp").getAsLong() > since) {
						JsonObject v = base(o);
						v.add("tenant", tenant(r.server.store, o));
						rows.add(v);
					}
				}
				JsonObject result = new JsonObject();
				result.add("servantReviews", Store.page(rows, r));
				return Reply.ok(result);
			});
		}

		// 128/129/130 企业评价-好评/中评/差评: {tenantReviews: [TenantEvaluation]} of tenantId, no session needed
		for (int i = 0; i < 3; i++) {
			final String grade = grades[i];
			s.on(128 + i, r -> {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : newest(new ArrayList<JsonObject>(r.server.store.table("tenantReviews")))) {
					if (o.getAsJsonObject("tenant").get("id").getAsLong() == r.longP("tenantId", 0) && grade(o).equals(grade)) {
						JsonObject v = base(o);
						v.addProperty("content", o.get("content").getAsString());
						JsonObject member = r.server.store.find("members", "id", o.get("memberId").getAsLong());
						JsonObject servant = new JsonObject();
						if (member != null && member.has("servant")) {
							JsonObject ms = member.getAsJsonObject("servant");
							servant.add("id", ms.get("id"));
							servant.add("fullName", ms.get("fullName"));
							servant.add("headPhoto", ms.get("headPhoto"));
						}
						v.add("servant", servant);
						rows.add(v);
					}
				}
				JsonObject result = new JsonObject();
				result.add("tenantReviews", Store.page(rows, r));
				return Reply.ok(result);
			});
		}
	}

	/** The member's stations that are paid ("settle") and not yet reviewed. */
	static List<JsonObject> waiting(Store store, long memberId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : store.where("stations", "memberId", memberId)) {
			if ("settle".equals(o.get("status").getAsString()) && !o.has("reviewed")) {
				out.add(o);
			}
		}
		return out;
	}

	static String grade(JsonObject review) {
		return grade(review.get("score").getAsInt());
	}

	static String grade(int score) {
		return score >= 4 ? "positive" : score == 3 ? "moderate" : "negative";
	}

	/** Adds (sign 1) or takes back (sign −1) one review of the given score in the tenant's counters and mean score. */
	private static void rate(JsonObject tenant, int score, int sign) {
		if (tenant == null) {
			return;
		}
		int n = tenant.has("evaluations") ? tenant.get("evaluations").getAsInt() : 0;
		float mean = tenant.has("score") ? tenant.get("score").getAsFloat() : 0;
		String g = grade(score);
		tenant.addProperty(g, (tenant.has(g) ? tenant.get(g).getAsInt() : 0) + sign);
		tenant.addProperty("evaluations", n + sign);
		if (n + sign > 0) {
			tenant.addProperty("score", String.format(Locale.ROOT, "%.1f", (mean * n + sign * score) / (n + sign)));
		}
	}

	/** Rows sorted newest first. */
	private static List<JsonObject> newest(List<JsonObject> rows) {
		rows.sort(Comparator.comparing((JsonObject o) -> o.get("createDate").getAsString()).reversed());
		return rows;
	}

	/** The fields every review view has. */
	private static JsonObject base(JsonObject o) {
		JsonObject v = new JsonObject();
		v.add("id", o.get("id"));
		v.add("score", o.get("score"));
		v.add("createDate", o.get("createDate"));
		v.add("reviewTimestamp", o.get("reviewTimestamp"));
		return v;
	}

	/** TenantBean {id, name, logo} of the review's tenant. */
	private static JsonObject tenant(Store store, JsonObject review) {
		long id = review.getAsJsonObject("tenant").get("id").getAsLong();
		JsonObject t = store.find("tenants", "id", id);
		JsonObject v = new JsonObject();
		v.addProperty("id", id);
		if (t != null) {
			v.add("name", t.get("name"));
			v.add("logo", t.get("logo"));
		}
		return v;
	}
}
