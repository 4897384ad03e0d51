package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server: the tasks of one area of the app (see the app's task table): the 达人
 * leaderboards, their likes and comments.
 * Tables: leaderboards {id, board (riches, kubi, share), period (week, month, year; "all" for
 * share), memberId, billValue, hit, reply, createDate}: the rank (sequenze) and the share of the
 * board ranked below (memo) follow from billValue; leaderboardReplys {id, leaderboardId,
 * memberId, author, content, createDate}; leaderboardNices {leaderboardId, memberId}.
 */
class DarenTasks {
	static void register(StubServer s) {
		// 108-114: {leaderboard: my entry or null, leaderboards: [LeaderboardBean]} of one board
		s.on(108, r -> board(r, "riches", "week"));
		s.on(109, r -> board(r, "riches", "month"));
		s.on(110, r -> board(r, "riches", "year"));
		s.on(111, r -> board(r, "kubi", "week"));
		s.on(112, r -> board(r, "kubi", "month"));
		s.on(113, r -> board(r, "kubi", "year"));
		s.on(114, r -> board(r, "share", "all"));

		// 29 点赞: once per member and entry
		s.on(29, r -> {
			Store st = r.server.store;
			JsonObject me = r.needMember();
			JsonObject entry = st.find("leaderboards", "id", r.longP("leaderboardId", 0));
			if (entry == null) {
				return Reply.error("该榜单记录不存在");
			}
			for (JsonObject n : st.where("leaderboardNices", "leaderboardId", entry.get("id").getAsLong())) {
				if (n.get("memberId").getAsLong() == me.get("id").getAsLong()) {
					return Reply.warn("您已经点过赞了");
				}
			}
			JsonObject n = new JsonObject();
			n.addProperty("leaderboardId", entry.get("id").getAsLong());
			n.addProperty("memberId", me.get("id").getAsLong());
			st.table("leaderboardNices").add(n);
			entry.addProperty("hit", Store.num(entry, "hit") + 1);
			return Reply.ok("点赞成功", null);
		});

		// 117 达人评论: {replys: one page of the entry's comments, newest first, hit, reply}
		s.on(117, r -> {
			Store st = r.server.store;
			JsonObject entry = st.find("leaderboards", "id", r.longP("leaderboardId", 0));
			if (entry == null) {
				return Reply.error("该榜单记录不存在");
			}
			JsonObject result = new JsonObject();
			result.add("replys", Store.page(comments(st, entry), r));
			result.addProperty("hit", Store.num(entry, "hit"));
			result.addProperty("reply", Store.num(entry, "reply"));
			return Reply.ok(result);
		});

		// 23 达人评论: leaderboardId, content
		s.on(23, r -> {
			Store st = r.server.store;
			JsonObject me = r.needMember();
			JsonObject entry = st.find("leaderboards", "id", r.longP("leaderboardId", 0));
			if (entry == null) {
				return Reply.error("该榜单记录不存在");
			}
			String content = r.p("content") == null ? "" : r.p("content").trim();
			if (content.isEmpty()) {
				return Reply.warn("请输入评论内容");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", st.nextId("leaderboardReplys"));
			c.addProperty("leaderboardId", entry.get("id").getAsLong());
			c.addProperty("memberId", me.get("id").getAsLong());
			c.addProperty("author", CommunityTasks.nickname(me));
			c.addProperty("content", content);
			c.addProperty("createDate", Store.now());
			st.table("leaderboardReplys").add(c);
			entry.addProperty("reply", Store.num(entry, "reply") + 1);
			return Reply.ok("评论成功", null);
		});
	}

	private static Reply board(Req r, String board, String period) {
		Store st = r.server.store;
		JsonObject me = r.needMember();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject e : st.where("leaderboards", "board", board)) {
			if (period.equals(e.get("period").getAsString())) {
				rows.add(e);
			}
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return new BigDecimal(b.get("billValue").getAsString()).compareTo(new BigDecimal(a.get("billValue").getAsString()));
			}
		});
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonElement mine = JsonNull.INSTANCE;
		for (int i = 0; i < rows.size(); i++) {
			JsonObject e = rows.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("id", e.get("id").getAsLong());
			o.addProperty("sequenze", i + 1);
			o.addProperty("billValue", e.get("billValue").getAsString());
			o.addProperty("memo", (rows.size() - i - 1) * 100 / rows.size() + "%");
			o.addProperty("hit", Store.num(e, "hit"));
			o.addProperty("reply", Store.num(e, "reply"));
			o.addProperty("createDate", e.get("createDate").getAsString());
			JsonObject m = st.find("members", "id", e.get("memberId").getAsLong());
			o.add("servant", m == null ? JsonNull.INSTANCE : servant(m));
			List<JsonObject> cs = comments(st, e);
			o.add("replyfc", cs.size() > 0 ? cs.get(0) : JsonNull.INSTANCE);
			o.add("replysc", cs.size() > 1 ? cs.get(1) : JsonNull.INSTANCE);
			list.add(o);
			if (e.get("memberId").getAsLong() == me.get("id").getAsLong()) {
				mine = o;
			}
		}
		JsonObject result = new JsonObject();
		result.add("leaderboard", mine);
		result.add("leaderboards", Store.page(list, r));
		return Reply.ok(result);
	}

	/** The entry's comments as ReplyBeans, newest first. */
	private static List<JsonObject> comments(Store st, JsonObject entry) {
		List<JsonObject> rows = new ArrayList<JsonObject>(st.where("leaderboardReplys", "leaderboardId", entry.get("id").getAsLong()));
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int d = b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString());
				return d != 0 ? d : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
			}
		});
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : rows) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.get("id").getAsLong());
			o.add("author", c.get("author"));
			o.addProperty("content", c.get("content").getAsString());
			o.addProperty("createDate", c.get("createDate").getAsString());
			o.add("member", CommunityTasks.member(st, c));
			out.add(o);
		}
		return out;
	}

	/** The public part of a member's ServantBean: {id, nickname, headPhoto, gender, university}. */
	static JsonObject servant(JsonObject member) {
		JsonObject o = new JsonObject();
		JsonObject sv = member.has("servant") && member.get("servant").isJsonObject() ? member.getAsJsonObject("servant") : new JsonObject();
		o.addProperty("id", sv.has("id") ? sv.get("id").getAsLong() : member.get("id").getAsLong());
		for (String key : new String[] {"nickname", "headPhoto", "gender", "university"}) {
			if (sv.has(key)) {
				o.add(key, sv.get(key));
			}
		}
		return o;
	}
}
