package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in server: its in-memory stores. Each *.json file in the data folder holds named tables
 * (arrays of records, keyed by the app's bean field names) and values; tables of the same name in
 * several files are joined. *.html files there are served as pages under their file name.
 */
public class Store {
	private final JsonObject seed = new JsonObject();
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	/** Uploaded images by their key (the url the upload task returns). */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	public final Map<String, String> pages = new HashMap<String, String>();
	/** The image paths the seed names (missing art, served as placeholders). */
	private final Set<String> seedImages = new HashSet<String>();

	Store(File dir) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (f.getName().endsWith(".html")) {
				pages.put(f.getName(), text);
			} else if (f.getName().endsWith(".json")) {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
					if (e.getValue().isJsonArray() && seed.has(e.getKey())) {
						seed.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
					} else {
						seed.add(e.getKey(), e.getValue());
					}
				}
			}
		}
		collectImages(seed);
	}

	private void collectImages(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				collectImages(x.getValue());
			}
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				collectImages(x);
			}
		} else if (e.isJsonPrimitive() && e.getAsString().matches(".+\\.(png|jpg)")) {
			seedImages.add(e.getAsString());
		}
	}

	/** A seeded value (not a table), e.g. a text or a settings object. */
	public JsonElement value(String key) {
		return seed.get(key);
	}

	/** The named table, a mutable list of records; empty when nothing seeds it. */
	public List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			if (seed.has(name)) {
				for (JsonElement e : seed.getAsJsonArray(name)) {
					t.add(e.getAsJsonObject());
				}
			}
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of the table whose key equals value (compared as text), or null. */
	public JsonObject find(String table, String key, Object value) {
		for (JsonObject o : table(table)) {
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** Every record of the table whose key equals value (compared as text). */
	public List<JsonObject> where(String table, String key, Object value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : table(table)) {
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) {
				out.add(o);
			}
		}
		return out;
	}

	/** One more than the largest id in the table. */
	public long nextId(String table) {
		long max = 0;
		for (JsonObject o : table(table)) {
			if (o.has("id")) {
				max = Math.max(max, o.get("id").getAsLong());
			}
		}
		return max + 1;
	}

	/** The rows of one page, as the app asks with pageNumber (from 1) and pageSize. */
	public static JsonArray page(List<JsonObject> rows, Req r) {
		int size = r.intP("pageSize", 20);
		int from = (r.intP("pageNumber", 1) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** A record's number, 0 when the record or the key is absent or null. */
	public static long num(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
	}

	/** A record's text, "" when the key is absent, null or not a plain value. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * An uploaded image, a plain placeholder picture whose colour follows the key for an image the
	 * seed names, or null for any other key.
	 */
	public byte[] image(String key) {
		if (images.containsKey(key)) {
			return images.get(key);
		}
		return seedImages.contains(key) ? png(64, 64, (key.hashCode() & 0x7f7f7f) | 0x404040) : null;
	}

	/** A solid-colour PNG. */
	public static byte[] png(int w, int h, int rgb) {
		int[] pixels = new int[w * h];
		java.util.Arrays.fill(pixels, rgb);
		return png(w, h, pixels);
	}

	/** A PNG of the given pixels (0xRRGGBB, row by row). */
	public static byte[] png(int w, int h, int[] pixels) {
		try {
			byte[] raw = new byte[h * (w * 3 + 1)];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int i = y * (w * 3 + 1) + 1 + x * 3;
					int rgb = pixels[y * w + x];
					raw[i] = (byte) (rgb >> 16);
					raw[i + 1] = (byte) (rgb >> 8);
					raw[i + 2] = (byte) rgb;
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream dh = new DataOutputStream(ihdr);
			dh.writeInt(w);
			dh.writeInt(h);
			dh.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
