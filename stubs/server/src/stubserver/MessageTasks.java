package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in server: messages. Table "messages" holds each member's messages (MessageBean fields,
 * "memberId", "receiverRead" 0/1); table "announcements" the platform's announcements for all.
 */
class MessageTasks {
	static void register(StubServer s) {
		// 102 my messages and the announcements
		s.on(102, r -> {
			long me = r.needMember().get("id").getAsLong();
			JsonArray messages = new JsonArray();
			for (JsonObject m : r.server.store.where("messages", "memberId", me)) {
				JsonObject v = m.deepCopy();
				v.remove("memberId");
				v.addProperty("receiverRead", m.get("receiverRead").getAsInt() == 1);
				messages.add(v);
			}
			JsonArray announcements = new JsonArray();
			for (JsonObject a : r.server.store.table("announcements")) {
				announcements.add(a);
			}
			JsonObject result = new JsonObject();
			result.add("announcements", announcements);
			result.add("messages", messages);
			return Reply.ok(result);
		});
		// 18 mark read, 19 delete: messageIds, one id or several separated by commas
		s.on(18, r -> {
			List<JsonObject> mine = mine(r);
			if (mine.isEmpty()) {
				return Reply.error("消息不存在");
			}
			for (JsonObject m : mine) {
				m.addProperty("receiverRead", 1);
			}
			return Reply.ok("操作成功", null);
		});
		s.on(19, r -> {
			List<JsonObject> mine = mine(r);
			if (mine.isEmpty()) {
				return Reply.error("消息不存在");
			}
			r.server.store.table("messages").removeAll(mine);
			return Reply.ok("删除成功", null);
		});
	}

	/** The signed-in member's messages named by the messageIds parameter. */
	private static List<JsonObject> mine(Req r) {
		long me = r.needMember().get("id").getAsLong();
		List<String> ids = Arrays.asList(String.valueOf(r.p("messageIds")).split("\\s*,\\s*"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : r.server.store.where("messages", "memberId", me)) {
			if (ids.contains(m.get("id").getAsString())) {
				out.add(m);
			}
		}
		return out;
	}
}
