package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in server: a reply. Tasks answer in the app's envelope {"type","message","result"}
 * (type success, warn, error or lose), downloads as bytes.
 */
public class Reply {
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	final int status;
	final String contentType;
	final byte[] body;

	private Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply envelope(String type, String message, Object result) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("message", message);
		if (result != null) {
			o.add("result", tree(result));
		}
		return json(o);
	}

	/** success with a result (a JsonElement, a String or anything Gson can write). */
	public static Reply ok(Object result) {
		return envelope("success", "操作成功", result);
	}

	/** success with a message the app shows, and a result. */
	public static Reply ok(String message, Object result) {
		return envelope("success", message, result);
	}

	public static Reply warn(String message) {
		return envelope("warn", message, null);
	}

	public static Reply warn(String message, Object result) {
		return envelope("warn", message, result);
	}

	public static Reply error(String message) {
		return envelope("error", message, null);
	}

	public static Reply lose() {
		JsonObject o = new JsonObject();
		o.addProperty("type", "lose");
		o.addProperty("message", "当前用户登录已失效，请重新登录！");
		o.addProperty("url", "");
		return json(o);
	}

	public static Reply json(JsonElement o) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] data) {
		return new Reply(200, contentType, data);
	}

	static Reply notFound() {
		return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A value as JSON: null stays JSON null. */
	public static JsonElement tree(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
	}
}
