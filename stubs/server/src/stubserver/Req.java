package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/** Stand-in server: one request, with its parameters, uploaded file and session. */
public class Req {
	public final StubServer server;
	public final String path;
	public final Map<String, String> params;
	public final Map<String, Object> session;
	public byte[] file;

	Req(StubServer server, String path, Map<String, String> params, Map<String, Object> session) {
		this.server = server;
		this.path = path;
		this.params = params;
		this.session = session;
	}

	/** The parameter, or null when absent. */
	public String p(String name) {
		return params.get(name);
	}

	/** The parameter as an int, or def when absent or not a number. */
	public int intP(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public long longP(String name, long def) {
		try {
			return Long.parseLong(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The signed-in member of this session, or null. */
	public JsonObject member() {
		Object id = session.get("memberId");
		return id == null ? null : server.store.find("members", "id", (Long) id);
	}

	/** The signed-in member; a task that needs one answers `lose` without it. */
	public JsonObject needMember() {
		JsonObject m = member();
		if (m == null) {
			throw new StubServer.Lose();
		}
		return m;
	}

	/** The signed-in member's servant profile (MemberBean.servant), made when missing. */
	public JsonObject servant() {
		JsonObject m = needMember();
		if (!m.has("servant") || !m.get("servant").isJsonObject()) {
			JsonObject s = new JsonObject();
			s.addProperty("id", m.get("id").getAsLong());
			m.add("servant", s);
		}
		return m.getAsJsonObject("servant");
	}
}
