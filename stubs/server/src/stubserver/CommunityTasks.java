package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server: the tasks of one area of the app (see the app's task table): the boards of posts
 * (吐槽, 产品建议 and the other feedback types), their replies and likes.
 * Tables: feedbackTypes {id, name}; feedbacks (TweetContent fields + feedbackTypeId, memberId);
 * feedbackReplys {id, feedbackId, replyId (the top-level reply answered, or absent), memberId,
 * author, replyToAuthor, content, createDate}; feedbackNices {feedbackId, memberId}.
 */
class CommunityTasks {
	/** The feedback type id of 吐槽 (community.json): the 吐槽 board's posts, and those posted without a type. */
	static final String TWEET = "2";

	static void register(StubServer s) {
		// 115 吐槽列表: the 吐槽 posts, one page
		s.on(115, r -> feedbacks(r, TWEET));

		// 6009 一类反馈的列表: the posts of feedbackTypeId, one page
		s.on(6009, r -> feedbacks(r, r.p("feedbackTypeId")));

		// 116 一个帖子的回复: its top-level replies, newest first, each with its answers as children
		s.on(116, r -> {
			Store st = r.server.store;
			JsonObject post = st.find("feedbacks", "id", r.longP("feedbackId", 0));
			if (post == null) {
				return Reply.error("该帖子不存在");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject top : topReplys(st, post)) {
				JsonObject row = reply(st, top);
				JsonArray children = new JsonArray();
				for (JsonObject c : st.where("feedbackReplys", "replyId", top.get("id").getAsLong())) {
					children.add(reply(st, c));
				}
				row.add("children", children);
				rows.add(row);
			}
			JsonObject result = new JsonObject();
			result.add("replys", Store.page(rows, r));
			return Reply.ok(result);
		});

		// 21 回复: a reply to the post, or (replyId) an answer under one of its top-level replies
		// to the person tapped (memberId, or toAuthor for one without a member)
		s.on(21, r -> {
			Store st = r.server.store;
			JsonObject me = r.needMember();
			JsonObject post = st.find("feedbacks", "id", r.longP("feedbackId", 0));
			if (post == null) {
				return Reply.error("该帖子不存在");
			}
			String content = r.p("content") == null ? "" : r.p("content").trim();
			if (content.isEmpty()) {
				return Reply.warn("请输入评论内容");
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("id", st.nextId("feedbackReplys"));
			reply.addProperty("feedbackId", post.get("id").getAsLong());
			if (r.p("replyId") != null) {
				JsonObject top = st.find("feedbackReplys", "id", r.longP("replyId", 0));
				if (top == null || top.has("replyId") || top.get("feedbackId").getAsLong() != post.get("id").getAsLong()) {
					return Reply.error("回复的评论不存在");
				}
				String toAuthor = r.p("toAuthor");
				if (toAuthor == null && r.p("memberId") != null) {
					toAuthor = nickname(st.find("members", "id", r.longP("memberId", 0)));
				}
				if (toAuthor == null) {
					toAuthor = str(top, "author");
				}
				reply.addProperty("replyId", top.get("id").getAsLong());
				reply.addProperty("replyToAuthor", toAuthor);
			}
			reply.addProperty("memberId", me.get("id").getAsLong());
			reply.addProperty("author", nickname(me));
			reply.addProperty("content", content);
			reply.addProperty("createDate", Store.now());
			st.table("feedbackReplys").add(reply);
			post.addProperty("reply", Store.num(post, "reply") + 1);
			return Reply.ok("回复成功", null);
		});

		// 30 点赞: once per member and post
		s.on(30, r -> {
			Store st = r.server.store;
			JsonObject me = r.needMember();
			JsonObject post = st.find("feedbacks", "id", r.longP("feedbackId", 0));
			if (post == null) {
				return Reply.error("该帖子不存在");
			}
			for (JsonObject n : st.where("feedbackNices", "feedbackId", post.get("id").getAsLong())) {
				if (n.get("memberId").getAsLong() == me.get("id").getAsLong()) {
					return Reply.warn("您已经点过赞了");
				}
			}
			JsonObject n = new JsonObject();
			n.addProperty("feedbackId", post.get("id").getAsLong());
			n.addProperty("memberId", me.get("id").getAsLong());
			st.table("feedbackNices").add(n);
			post.addProperty("hit", Store.num(post, "hit") + 1);
			return Reply.ok("点赞成功", null);
		});

		// 22 发帖: content, feedbackTypeId (absent from the 吐槽 board: a 吐槽), photographs = up to three
		// uploaded image paths (task 1000), comma-separated
		s.on(22, r -> {
			Store st = r.server.store;
			JsonObject me = r.needMember();
			String content = r.p("content") == null ? "" : r.p("content").trim();
			if (content.isEmpty()) {
				return Reply.warn("请输入发布内容");
			}
			String type = r.p("feedbackTypeId") == null ? TWEET : r.p("feedbackTypeId");
			if (st.find("feedbackTypes", "id", type) == null && st.find("showTypes", "id", type) == null) {
				return Reply.error("反馈类型不存在");
			}
			JsonArray photographs = new JsonArray();
			if (r.p("photographs") != null && !r.p("photographs").trim().isEmpty()) {
				for (String path : r.p("photographs").split(",")) {
					JsonObject p = new JsonObject();
					p.addProperty("source", path.trim());
					p.addProperty("large", path.trim());
					p.addProperty("medium", path.trim());
					p.addProperty("thumbnail", path.trim());
					photographs.add(p);
				}
			}
			if (photographs.size() > 3) {
				return Reply.warn("最多上传三张图片");
			}
			JsonObject post = new JsonObject();
			post.addProperty("id", st.nextId("feedbacks"));
			post.addProperty("feedbackTypeId", Long.parseLong(type));
			post.addProperty("memberId", me.get("id").getAsLong());
			post.addProperty("author", nickname(me));
			post.addProperty("content", content);
			post.addProperty("createDate", Store.now());
			post.addProperty("hit", 0);
			post.addProperty("reply", 0);
			post.addProperty("isTop", "0");
			post.add("photographs", photographs);
			post.add("tags", new JsonArray());
			st.table("feedbacks").add(post);
			return Reply.ok("发布成功", null);
		});
	}

	/** {feedbacks: [TweetContent]} of one type (or all), top posts first, then newest first. */
	private static Reply feedbacks(Req r, String type) {
		Store st = r.server.store;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject post : st.table("feedbacks")) {
			if (type == null || (post.has("feedbackTypeId") && post.get("feedbackTypeId").getAsString().equals(type.trim()))) {
				rows.add(post);
			}
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int top = String.valueOf(str(b, "isTop")).compareTo(String.valueOf(str(a, "isTop")));
				return top != 0 ? top : String.valueOf(str(b, "createDate")).compareTo(String.valueOf(str(a, "createDate")));
			}
		});
		JsonArray list = new JsonArray();
		for (JsonElement e : Store.page(rows, r)) {
			JsonObject post = e.getAsJsonObject().deepCopy();
			post.add("member", member(st, post));
			List<JsonObject> tops = topReplys(st, e.getAsJsonObject());
			post.add("replyfc", tops.size() > 0 ? reply(st, tops.get(0)) : JsonNull.INSTANCE);
			post.add("replysc", tops.size() > 1 ? reply(st, tops.get(1)) : JsonNull.INSTANCE);
			list.add(post);
		}
		JsonObject result = new JsonObject();
		result.add("feedbacks", list);
		return Reply.ok(result);
	}

	/** The post's top-level replies, newest first. */
	private static List<JsonObject> topReplys(Store st, JsonObject post) {
		List<JsonObject> tops = new ArrayList<JsonObject>();
		for (JsonObject x : st.where("feedbackReplys", "feedbackId", post.get("id").getAsLong())) {
			if (!x.has("replyId")) {
				tops.add(x);
			}
		}
		Collections.sort(tops, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int d = String.valueOf(str(b, "createDate")).compareTo(String.valueOf(str(a, "createDate")));
				return d != 0 ? d : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
			}
		});
		return tops;
	}

	/** A ReplyBean: the stored reply with its author's member. */
	private static JsonObject reply(Store st, JsonObject x) {
		JsonObject o = new JsonObject();
		o.addProperty("id", x.get("id").getAsLong());
		o.addProperty("author", str(x, "author"));
		o.addProperty("content", str(x, "content"));
		o.addProperty("createDate", str(x, "createDate"));
		if (x.has("replyToAuthor")) {
			o.addProperty("replyToAuthor", str(x, "replyToAuthor"));
		}
		o.add("member", member(st, x));
		return o;
	}

	/** MemberBean {id, servant {id, nickname, headPhoto, gender}} of a record's memberId, or null. */
	static JsonElement member(Store st, JsonObject x) {
		JsonObject m = x.has("memberId") && !x.get("memberId").isJsonNull() ? st.find("members", "id", x.get("memberId").getAsLong()) : null;
		if (m == null) {
			return JsonNull.INSTANCE;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", m.get("id").getAsLong());
		o.add("servant", DarenTasks.servant(m));
		return o;
	}

	static String nickname(JsonObject member) {
		if (member == null || !member.has("servant") || !member.get("servant").isJsonObject()) {
			return null;
		}
		return str(member.getAsJsonObject("servant"), "nickname");
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
