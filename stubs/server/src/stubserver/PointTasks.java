package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: points and prizes. Table "pointLedger" holds each member's points entries
 * ("memberId", title, point as a number, createDate); the balance is their sum. "prizes" is the
 * prize catalogue (Prize fields + "stock"), "prizeExpends" the prizes members own (MyPrizeBean
 * fields + "memberId"). Values "bonusRule", "sharePoints" and "drawPoints" come from the seed.
 */
class PointTasks {
	/** Ledger title of a lottery draw. */
	static final String DRAW = "砸金蛋";

	static void register(StubServer s) {
		// 6002 my points, the rule text and the articles to share
		s.on(6002, r -> {
			long me = r.needMember().get("id").getAsLong();
			JsonObject result = new JsonObject();
			result.add("articles", Store.page(r.server.store.table("articles"), r));
			result.addProperty("pointBalance", balance(r.server.store, me));
			result.addProperty("bonusRule", r.server.store.value("bonusRule").getAsString());
			return Reply.ok(result);
		});
		// 6003 my points entries, newest first
		s.on(6003, r -> {
			long me = r.needMember().get("id").getAsLong();
			List<JsonObject> rows = new ArrayList<JsonObject>(r.server.store.where("pointLedger", "memberId", me));
			rows.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()) != 0
					? b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString())
					: Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
			JsonArray page = new JsonArray();
			for (com.google.gson.JsonElement e : Store.page(rows, r)) {
				JsonObject o = e.getAsJsonObject();
				JsonObject v = new JsonObject();
				int point = o.get("point").getAsInt();
				v.addProperty("title", o.get("title").getAsString());
				v.addProperty("point", (point > 0 ? "+" : "") + point);
				v.addProperty("createDate", o.get("createDate").getAsString());
				page.add(v);
			}
			JsonObject result = new JsonObject();
			result.add("bonusPoints", page);
			return Reply.ok(result);
		});
		// 6019 points for a completed share (the app sends no article id)
		s.on(6019, r -> {
			long me = r.needMember().get("id").getAsLong();
			addLedger(r.server.store, me, "分享文章", r.server.store.value("sharePoints").getAsInt());
			return Reply.ok("分享成功", null);
		});
		// 6004 my prizes
		s.on(6004, r -> {
			long me = r.needMember().get("id").getAsLong();
			List<JsonObject> rows = new ArrayList<JsonObject>(r.server.store.where("prizeExpends", "memberId", me));
			rows.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
			JsonObject result = new JsonObject();
			result.add("prizeExpends", Store.page(rows, r));
			return Reply.ok(result);
		});
		// 6005 claim a prize
		s.on(6005, r -> {
			JsonObject e = myPrize(r);
			if (e == null) {
				return Reply.error("奖品不存在");
			}
			if (!claimable(e)) {
				return Reply.warn("该奖品已领取或已转赠");
			}
			e.addProperty("status", "applyReceive");
			e.addProperty("modifyDate", Store.now());
			return Reply.ok("申请成功", null);
		});
		// 6006 members to give a prize to, by (part of) their mobile number
		s.on(6006, r -> {
			long me = r.needMember().get("id").getAsLong();
			String mobile = r.p("mobile") == null ? "" : r.p("mobile").trim();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : r.server.store.table("members")) {
				if (m.get("id").getAsLong() != me && m.get("mobile").getAsString().contains(mobile)) {
					JsonObject servant = m.has("servant") && m.get("servant").isJsonObject() ? m.getAsJsonObject("servant") : new JsonObject();
					JsonObject p = new JsonObject();
					p.addProperty("id", m.get("id").getAsLong());
					p.addProperty("mobile", m.get("mobile").getAsString());
					p.add("full_name", servant.get("fullName"));
					p.add("head_photo", servant.get("headPhoto"));
					rows.add(p);
				}
			}
			JsonObject result = new JsonObject();
			result.add("members", Store.page(rows, r));
			return Reply.ok(result);
		});
		// 6007 give a prize: mine is marked given (giving 2), the receiver gets one to claim (giving 3)
		s.on(6007, r -> {
			long me = r.needMember().get("id").getAsLong();
			JsonObject e = myPrize(r);
			if (e == null) {
				return Reply.error("奖品不存在");
			}
			if (!claimable(e) || e.get("giving").getAsInt() == 3) {
				return Reply.warn("该奖品不能转赠");
			}
			JsonObject to = r.server.store.find("members", "id", r.p("memberId"));
			if (to == null || to.get("id").getAsLong() == me) {
				return Reply.error("转赠对象不存在");
			}
			e.addProperty("giving", 2);
			e.addProperty("modifyDate", Store.now());
			JsonObject g = e.deepCopy();
			g.addProperty("id", r.server.store.nextId("prizeExpends"));
			g.addProperty("memberId", to.get("id").getAsLong());
			g.addProperty("giving", 3);
			g.addProperty("createDate", Store.now());
			r.server.store.table("prizeExpends").add(g);
			return Reply.ok("操作成功", null);
		});
		// 6008 a prize's details
		s.on(6008, r -> {
			JsonObject p = r.server.store.find("prizes", "id", r.p("prizeId"));
			if (p == null) {
				return Reply.error("奖品不存在");
			}
			JsonObject result = new JsonObject();
			result.add("prize", prizeView(p));
			return Reply.ok(result);
		});
		// 6017 the egg lottery: each draw costs drawPoints; every other egg (the 1st, 3rd, …
		// draw of a member) holds the next prize in stock, which lands in my prizes
		s.on(6017, r -> {
			long me = r.needMember().get("id").getAsLong();
			Store store = r.server.store;
			int cost = store.value("drawPoints").getAsInt();
			if (balance(store, me) < cost) {
				return Reply.warn("积分不足，砸一次金蛋需要" + cost + "积分");
			}
			int draws = 0;
			for (JsonObject o : store.where("pointLedger", "memberId", me)) {
				if (DRAW.equals(o.get("title").getAsString())) {
					draws++;
				}
			}
			addLedger(store, me, DRAW, -cost);
			List<JsonObject> inStock = new ArrayList<JsonObject>();
			for (JsonObject p : store.table("prizes")) {
				if (p.get("stock").getAsInt() > 0) {
					inStock.add(p);
				}
			}
			JsonObject result = new JsonObject();
			if (draws % 2 == 1 || inStock.isEmpty()) {
				result.add("prize", null);
				result.addProperty("message", "很遗憾，金蛋是空的，再接再厉！");
				return Reply.ok(result);
			}
			JsonObject p = inStock.get(draws / 2 % inStock.size());
			p.addProperty("stock", p.get("stock").getAsInt() - 1);
			JsonObject e = new JsonObject();
			e.addProperty("id", store.nextId("prizeExpends"));
			e.addProperty("memberId", me);
			e.add("prize", prizeView(p));
			e.addProperty("prizeName", p.get("name").getAsString());
			e.addProperty("status", "unreceive");
			e.addProperty("giving", 0);
			e.addProperty("createDate", Store.now());
			e.addProperty("modifyDate", Store.now());
			store.table("prizeExpends").add(e);
			result.add("prize", prizeView(p));
			result.addProperty("message", "恭喜您砸中了" + p.get("name").getAsString());
			return Reply.ok(result);
		});
	}

	/** A member's points: the sum of their ledger. */
	static int balance(Store store, long memberId) {
		int sum = 0;
		for (JsonObject o : store.where("pointLedger", "memberId", memberId)) {
			sum += o.get("point").getAsInt();
		}
		return sum;
	}

	static void addLedger(Store store, long memberId, String title, int point) {
		JsonObject o = new JsonObject();
		o.addProperty("id", store.nextId("pointLedger"));
		o.addProperty("memberId", memberId);
		o.addProperty("title", title);
		o.addProperty("point", point);
		o.addProperty("createDate", Store.now());
		store.table("pointLedger").add(o);
	}

	/** The signed-in member's prize named by prizeExpendId, or null. */
	private static JsonObject myPrize(Req r) {
		long me = r.needMember().get("id").getAsLong();
		JsonObject e = r.server.store.find("prizeExpends", "id", r.p("prizeExpendId"));
		return e != null && e.get("memberId").getAsLong() == me ? e : null;
	}

	/** Not yet claimed nor given away. */
	private static boolean claimable(JsonObject e) {
		String status = e.get("status").getAsString();
		return !"receive".equals(status) && !"applyReceive".equals(status) && e.get("giving").getAsInt() != 2;
	}

	/** A catalogue prize as the app reads it (Prize), without its stock. */
	private static JsonObject prizeView(JsonObject p) {
		JsonObject v = p.deepCopy();
		v.remove("stock");
		return v;
	}
}
