/*
 * Stand-in for the servers the app talks to, which can't be had: one small HTTP server on this machine (JDK
 * com.sun.net.httpserver) serving the app's REST backend (Backend), GS1's lookup service and web page (Gs1Service),
 * the version check, and the files under mssapp/ (images, APKs and plain pages). Its data is stubdata.txt and
 * files/ on the class path; its port comes from `server` in config.properties.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	/** table name -> rows (column -> value), from stubdata.txt plus what the app stores. Guarded by itself. */
	static final Map<String, List<Map<String, String>>> DATA = new HashMap<>();
	private static boolean started;

	public static synchronized void start() {
		if (started) return;
		try {
			Properties config = new Properties();
			try (InputStream in = BackendServer.class.getResourceAsStream("/config.properties")) {
				if (in != null) config.load(in);
			}
			int port = URI.create(System.getProperty("server", config.getProperty("server", "http://127.0.0.1:18080/")).trim()).getPort();
			load();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 0 ? 80 : port), 0);
			server.createContext("/", BackendServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			Thread starter = new Thread(server::start); // its HTTP dispatcher inherits daemon, so no JVM waits for it
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (BindException alreadyRunning) {
			// another class loader or process serves this port already
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server running; Ctrl-C stops it");
		Thread.currentThread().join();
	}

	static void load() throws IOException {
		Map<String, String[]> heads = new HashMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				BackendServer.class.getResourceAsStream("/stubdata.txt"), UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				if (f[0].startsWith("@")) {
					heads.put(f[0].substring(1), f);
					continue;
				}
				String[] head = heads.get(f[0]);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 1; i < head.length; i++) row.put(head[i], i < f.length ? f[i] : "");
				rows(f[0]).add(row);
			}
		}
		for (Map<String, String> scan : rows("scan"))
			scan.put("time", String.valueOf(System.currentTimeMillis() - Long.parseLong(scan.get("ago")) * 1000));
	}

	static List<Map<String, String>> rows(String table) {
		return DATA.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** The first row of table whose column equals value, or null. */
	public static Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> row : rows(table))
			if (value.equals(row.get(column))) return row;
		return null;
	}

	/** The row of table whose corpCode is the longest prefix of barcode, or null. */
	static Map<String, String> longestPrefix(String table, String barcode) {
		Map<String, String> best = null;
		for (Map<String, String> row : rows(table)) {
			String code = row.get("corpCode");
			if (!code.isEmpty() && barcode.startsWith(code)
					&& (best == null || code.length() > best.get("corpCode").length())) best = row;
		}
		return best;
	}

	static String noZeros(String code) {
		return code.replaceFirst("^0+", "");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Appends <tag> with one <field data="value"/> child for each listed field that has a value. */
	static void item(StringBuilder sb, String tag, Map<String, String> row, String fields) {
		sb.append('<').append(tag).append('>');
		for (String f : fields.split(",")) {
			String v = row.get(f);
			if (v != null && !v.isEmpty()) sb.append('<').append(f).append(" data=\"").append(esc(v)).append("\"/>");
		}
		sb.append("</").append(tag).append('>');
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String part : ((raw == null ? "" : raw) + "&" + body).split("&")) {
			if (part.isEmpty()) continue;
			int i = part.indexOf('=');
			String v = i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), UTF_8).trim();
			q.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), UTF_8), "null".equals(v) ? "" : v);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		String[] type = {"text/xml; charset=UTF-8"};
		byte[] reply;
		synchronized (DATA) {
			reply = answer(path, q, type);
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			if (type[0].startsWith("text/"))
				reply = new String(reply, UTF_8).replace("{host}", "http://" + (host == null ? "127.0.0.1" : host) + "/").getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", type[0]);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	private static byte[] answer(String path, Map<String, String> q, String[] type) throws IOException {
		String text = null;
		if (path.startsWith("/mssapp/rest/")) {
			text = Backend.answer(path.substring("/mssapp/rest/".length()), q);
			if (text != null && !text.startsWith("<")) type[0] = "text/plain; charset=UTF-8";
		} else if (path.equals("/mss_rest_cj_mall_app/rest/MainResource")) {
			text = Backend.mall(q);
		} else if (path.startsWith("/gs1service/")) {
			text = Gs1Service.lookup(path.substring("/gs1service/".length()), q, false);
		} else if (path.startsWith("/gs1web/")) {
			text = Gs1Service.lookup(path.substring("/gs1web/".length()), q, true);
			type[0] = "text/html; charset=UTF-8";
		} else if (path.equals("/version/check")) {
			text = Backend.versionCheck(q.getOrDefault("para", ""));
		} else if (path.startsWith("/mssapp/") && !path.contains("..")) {
			String rel = path.substring("/mssapp/".length());
			Map<String, String> p = find("page", "path", rel);
			type[0] = "text/html; charset=UTF-8";
			if (p != null) return page(p.get("title"), "<p>" + p.get("body") + "</p>").getBytes(UTF_8);
			if (rel.matches("mall/\\d+\\.html")) text = Backend.mallPage(Integer.parseInt(rel.replaceAll("\\D", "")));
			else try (InputStream in = BackendServer.class.getResourceAsStream("/files/" + rel)) {
				if (in == null) return null;
				type[0] = rel.endsWith(".png") ? "image/png"
						: rel.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
				return in.readAllBytes();
			}
		}
		return text == null ? null : text.getBytes(UTF_8);
	}
}
