package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: the home area (home data, open cities, the member's city, articles, the version
 * file, the exposure board types). Seed: data/home.json (adverts, articles with their bodies,
 * cities, showTypes, version).
 */
class HomeTasks {
	static void register(StubServer s) {
		// 134 首页: the result is a MainBean; counts from the member's stores
		s.on(134, r -> {
			JsonObject m = r.needMember();
			long id = m.get("id").getAsLong();
			Store store = r.server.store;
			JsonObject result = new JsonObject();
			JsonArray adverts = new JsonArray();
			for (JsonObject a : store.table("adverts")) {
				adverts.add(a);
			}
			result.add("adverts", adverts);
			// MainBean fields the app does not read; no seed file fills them.
			result.add("recommends", Reply.tree(store.table("recommends")));
			result.add("activitys", Reply.tree(store.table("activitys")));
			result.addProperty("waitReviews", EvaluationTasks.waiting(store, id).size());
			result.addProperty("stations", count(store.where("stations", "memberId", id), "status", "employ"));
			int unreads = 0;
			for (JsonObject msg : store.where("messages", "memberId", id)) {
				if (!isTrue(msg.get("receiverRead"))) {
					unreads++;
				}
			}
			result.addProperty("unreads", unreads);
			return Reply.ok(result);
		});
		// 135 开通城市: {areas: [{id, name}]} of the cities in status "1"
		s.on(135, r -> {
			JsonArray areas = new JsonArray();
			for (JsonObject c : r.server.store.where("cities", "status", "1")) {
				JsonObject a = new JsonObject();
				a.add("id", c.get("id"));
				a.add("name", c.get("name"));
				areas.add(a);
			}
			JsonObject result = new JsonObject();
			result.add("areas", areas);
			return Reply.ok(result);
		});
		// 20 上传所在城市: keeps the open city areaId on the member
		s.on(20, r -> {
			JsonObject m = r.needMember();
			JsonObject city = r.server.store.find("cities", "id", r.longP("areaId", -1));
			if (city == null || !"1".equals(city.get("status").getAsString())) {
				return Reply.error("该城市尚未开通服务");
			}
			m.addProperty("areaId", city.get("id").getAsLong());
			return Reply.ok(null);
		});
		// 6013 首页文章: {articles: [ShareArticleBean]} without their bodies
		s.on(6013, r -> {
			JsonArray articles = new JsonArray();
			for (JsonObject a : r.server.store.table("articles")) {
				JsonObject v = a.deepCopy();
				v.remove("body");
				articles.add(v);
			}
			JsonObject result = new JsonObject();
			result.add("articles", articles);
			return Reply.ok(result);
		});
		// 6018 文章详情: {article: {…, body}}
		s.on(6018, r -> {
			JsonObject a = r.server.store.find("articles", "id", r.p("articleId"));
			if (a == null) {
				return Reply.error("文章不存在");
			}
			JsonObject result = new JsonObject();
			result.add("article", a);
			return Reply.ok(result);
		});
		// 5000 版本检测: the version file, an XML built from the seeded "version" entry
		s.on(5000, r -> {
			JsonObject v = r.server.store.value("version").getAsJsonObject();
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n");
			for (String key : new String[] {"code", "code_name", "download_url", "title", "upgrade_content", "force"}) {
				xml.append("  <").append(key).append('>').append(escape(v.get(key).getAsString())).append("</").append(key).append(">\n");
			}
			xml.append("</update>\n");
			return Reply.bytes("text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
		});
		// 5001 曝光台类别: {showTypes: [ShowTypeBean]} of type reliable / unreliable, by sequenze
		s.on(5001, r -> {
			String type = r.p("type");
			if (!"reliable".equals(type) && !"unreliable".equals(type)) {
				return Reply.error("曝光台类别错误");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>(r.server.store.where("showTypes", "type", type));
			rows.sort((a, b) -> Integer.compare(a.get("sequenze").getAsInt(), b.get("sequenze").getAsInt()));
			JsonArray showTypes = new JsonArray();
			for (JsonObject o : rows) {
				showTypes.add(o);
			}
			JsonObject result = new JsonObject();
			result.add("showTypes", showTypes);
			return Reply.ok(result);
		});
	}

	private static int count(List<JsonObject> rows, String key, String value) {
		int n = 0;
		for (JsonObject o : rows) {
			if (o.has(key) && value.equals(o.get(key).getAsString())) {
				n++;
			}
		}
		return n;
	}

	/** A read flag kept as true/false or 1/0. */
	private static boolean isTrue(JsonElement e) {
		return e != null && !e.isJsonNull() && ("true".equals(e.getAsString()) || "1".equals(e.getAsString()));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
