// Stand-in replacement of the organisation's server: HTTP on 127.0.0.1, path -> handler dispatch, file downloads.
package ssc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process answers both the platform paths (ReqUrl.homeUrl) and the organisation paths (the tenants' host,
 * which is this same server). Every JSON request is a POST; the reply always carries retcode (0 = success)
 * and, on failure, explanation.
 */
public class Server {

	public interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	/** Thrown by a handler to answer {retcode: code, explanation: message}. */
	public static class Fail extends Exception {
		public final int code;

		public Fail(int code, String explanation) {
			super(explanation);
			this.code = code;
		}
	}

	/** One request: its JSON body, its query (the app's identity "?deviceid=..&tenantid=.."), its caller. */
	public static class Req {
		public final Server server;
		public final State st;
		public final JSONObject body;
		public final Map<String, String> query = new HashMap<>();
		public final HttpExchange ex;

		Req(Server server, HttpExchange ex, JSONObject body) {
			this.server = server;
			this.st = server.state;
			this.ex = ex;
			this.body = body;
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String kv : q.split("&")) {
					String[] p = kv.split("=", 2);
					// setTenant appends on every login, so the last tenantid is the current one.
					query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
							p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
				}
			}
		}

		/** "http://host:port" as the app reached this server. */
		public String base() {
			return "http://" + host();
		}

		public String host() {
			String h = ex.getRequestHeaders().getFirst("Host");
			return h != null ? h : "127.0.0.1:" + server.port();
		}

		public String deviceid() {
			String d = query.get("deviceid");
			return d == null || d.isEmpty() || d.equals("null") ? null : d;
		}

		/** The tenant named by the query's tenantid, else by the cookie inst. */
		public State.Tenant tenant() throws Fail {
			State.Tenant t = st.tenants.get(query.get("tenantid"));
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			for (String kv : cookie == null || t != null ? new String[0] : cookie.split(";")) {
				for (State.Tenant c : st.tenants.values()) {
					if (kv.trim().equals("inst=" + c.inst)) t = c;
				}
			}
			if (t == null) throw new Fail(105, "未找到您所在的单位，请重新登录");
			return t;
		}

		/** The staff record of the bound device's phone in the request's tenant (101 when the device is not bound). */
		public State.Staff caller() throws Fail {
			String phone = deviceid() == null ? null : st.devices.get(deviceid());
			if (phone == null) throw new Fail(101, "该设备尚未绑定，请重新绑定手机号");
			State.Staff s = tenant().staffByPhone(phone);
			if (s == null) throw new Fail(105, "您在该单位中没有角色");
			return s;
		}
	}

	public final State state;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private boolean log;

	private Server(int port, State state) throws IOException {
		this.state = state;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
	}

	/** Starts on 127.0.0.1 (port 0 = a free port), seeded from stubs/server/seed.json under the working directory. */
	public static Server start(int port) throws Exception {
		Server s = new Server(port, State.load(Paths.get("stubs/server/seed.json")));
		HomeHandlers.register(s);
		AddressBookHandlers.register(s);
		MessageHandlers.register(s);
		AccountHandlers.register(s);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public interface Maker {
		byte[] make() throws Exception;
	}

	/** Serves the bytes at path (GET, with Range) from now on, made once; returns the full URL for this request's host. */
	public String publish(Req r, String path, Maker maker) throws Exception {
		if (!files.containsKey(path)) files.put(path, maker.make());
		return r.base() + path;
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] file = files.get(path);
			if (file != null) {
				sendFile(ex, file);
				return;
			}
			JSONObject out;
			Handler h = routes.get(path);
			if (h == null) {
				out = error(404, "接口不存在：" + path);
			} else {
				String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				try {
					JSONObject body = text.isBlank() ? new JSONObject() : new JSONObject(text);
					synchronized (state) {
						out = h.handle(new Req(this, ex, body));
					}
					if (out == null) out = new JSONObject();
					if (!out.has("retcode")) out.put("retcode", 0);
				} catch (Fail f) {
					out = error(f.code, f.getMessage());
				} catch (JSONException e) {
					out = error(102, "请求数据格式错误");
				} catch (Exception e) {
					e.printStackTrace();
					out = error(500, "服务器内部错误");
				}
			}
			if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + out.opt("retcode"));
			byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.getResponseHeaders().set("Cam-Charset", "utf-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static JSONObject error(int code, String explanation) {
		try {
			return new JSONObject().put("retcode", code).put("explanation", explanation);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whole file (200) or, for "Range: bytes=a-b" / "bytes=a-" / "bytes=-n", the part asked for (206), so a download resumes. */
	private void sendFile(HttpExchange ex, byte[] f) throws IOException {
		int len = f.length, start = 0, end = len - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] p = range.substring(6).split(",")[0].trim().split("-", 2);
			try {
				if (p[0].isEmpty()) {
					start = Math.max(0, len - Integer.parseInt(p[1]));
				} else {
					start = Integer.parseInt(p[0]);
					if (p.length > 1 && !p[1].isEmpty()) end = Math.min(Integer.parseInt(p[1]), len - 1);
				}
			} catch (NumberFormatException e) {
				start = len;
			}
			if (start >= len || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
		}
		if (log) System.out.println("GET " + ex.getRequestURI() + (range != null ? " " + range : "") + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(code, end - start + 1);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(f, start, end - start + 1);
		}
	}

	public static void main(String[] args) throws Exception {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.log = true;
		System.out.println("ssc server on http://127.0.0.1:" + s.port() + "  (app: ReqUrl.homeUrl = \"127.0.0.1:" + s.port() + "\")");
	}
}
