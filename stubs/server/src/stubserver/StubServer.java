package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server, which can't be had. It listens on the loopback address
 * only, reads the app's task table (src/main/assets/tasks.txt) to map each request path back to
 * its task id, keeps sessions by cookie and answers each task from its own in-memory stores
 * (seeded from the files in stubs/server/data). The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings, so the app itself names no local address.
 */
public class StubServer {
	/** One task's work: reads the request and the stores, returns the reply. */
	public interface Task {
		Reply handle(Req r) throws Exception;
	}

	/** Thrown by Req.needMember() when the task needs a session and has none. */
	public static class Lose extends RuntimeException {
		public Lose() {
			super("lose");
		}
	}

	public static final String SESSION_COOKIE = "SESSIONID";

	public final Store store;
	private final HttpServer http;
	private final Map<String, Integer> pathToId = new HashMap<String, Integer>();
	private final Map<Integer, Task> tasks = new HashMap<Integer, Task>();
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();

	private StubServer(int port) throws IOException {
		store = new Store(new File(System.getProperty("stubserver.data", "stubs/server/data")));
		for (String line : Files.readAllLines(new File(System.getProperty("stubserver.tasks", "src/main/assets/tasks.txt")).toPath(), StandardCharsets.UTF_8)) {
			String l = line.replaceAll("#.*", "").trim();
			if (l.isEmpty()) {
				continue;
			}
			String[] f = l.split("\\s+");
			pathToId.put(f[3].replaceAll("^/+", ""), Integer.parseInt(f[0]));
		}
		AccountTasks.register(this);
		HomeTasks.register(this);
		JobTasks.register(this);
		ScheduleTasks.register(this);
		CommunityTasks.register(this);
		DarenTasks.register(this);
		ProfileTasks.register(this);
		MessageTasks.register(this);
		PointTasks.register(this);
		EvaluationTasks.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a server on the loopback address; port 0 takes a free one. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers the work of one task id of the app's task table. */
	public void on(int taskId, Task task) {
		tasks.put(taskId, task);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port);
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		System.out.println("stand-in server on " + host + ":" + s.port() + "; start the app with -Dhttp.proxyHost=" + host + " -Dhttp.proxyPort=" + s.port());
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		Map<String, String> setCookies = new LinkedHashMap<String, String>();
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "" : uri.getRawPath().replaceAll("^/+", "");
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(uri.getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			Req req = new Req(this, path, params, session(ex, setCookies));
			if (ctype != null && ctype.startsWith("multipart/form-data")) {
				parseMultipart(body, ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", ""), req);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			reply = dispatch(req);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error("服务器内部错误：" + e);
		}
		for (Map.Entry<String, String> c : setCookies.entrySet()) {
			ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply dispatch(Req req) throws Exception {
		if (req.path.equals("image_show")) {
			byte[] image = store.image(req.p("url"));
			return image == null ? Reply.notFound() : Reply.bytes("image/png", image);
		}
		Integer id = pathToId.get(req.path);
		Task task = id == null ? null : tasks.get(id);
		if (task == null) {
			if (store.pages.containsKey(req.path)) {
				return Reply.bytes("text/html; charset=utf-8", store.pages.get(req.path).getBytes(StandardCharsets.UTF_8));
			}
			return Reply.notFound();
		}
		try {
			synchronized (store) {
				return task.handle(req);
			}
		} catch (Lose e) {
			return Reply.lose();
		}
	}

	private Map<String, Object> session(HttpExchange ex, Map<String, String> setCookies) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String c : header.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) {
						return sessions.get(kv[1]);
					}
				}
			}
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		Map<String, Object> s = new ConcurrentHashMap<String, Object>();
		sessions.put(sid, s);
		setCookies.put(SESSION_COOKIE, sid);
		return s;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			if (head.contains("filename=\"")) {
				req.file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				req.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
