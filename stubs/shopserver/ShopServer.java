/*
 * 替代服务器：stands in for the shop server behind web/MyContacts, which cannot be had. It runs on
 * the JDK's own com.sun.net.httpserver, bound to 127.0.0.1 only, and answers every MyContacts
 * address the way the screens read it (the work itself is in Shop). Each start loads fresh state
 * from the class-path resource /shopserver/shop-data.json; the state lives in memory for one run.
 * Any path under /images/ answers a small plain placeholder PNG.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public class ShopServer {
	private static final byte[] PLACEHOLDER = placeholderPng(120, 120);
	private final HttpServer http;
	private final Shop shop;

	private ShopServer(HttpServer http, Shop shop) {
		this.http = http;
		this.shop = shop;
	}

	/** Starts a server with fresh state on 127.0.0.1:port (0 = any free port). */
	public static ShopServer start(int port) {
		try {
			Shop shop = new Shop(loadData());
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			ShopServer server = new ShopServer(http, shop);
			http.createContext("/", server::handle);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException("shop-data.json: " + e.getMessage(), e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("shop server running at http://127.0.0.1:" + server.port() + "/");
	}

	private static JSONObject loadData() throws IOException {
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/shop-data.json")) {
			if (in == null) {
				throw new IOException("resource /shopserver/shop-data.json is not on the class path");
			}
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("shop-data.json: " + e.getMessage(), e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		Req req = null;
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/images/")) {
				type = "image/png";
				body = PLACEHOLDER;
			} else {
				req = new Req(ex, port());
				Object out = shop.answer(path.substring(path.lastIndexOf('/') + 1), req);
				if (out == null) {
					status = 404;
					out = new JSONObject().put("result", "没有这个地址");
				} else if (out instanceof String) {
					type = "text/html;charset=UTF-8";
				}
				body = out.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain;charset=UTF-8";
			body = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
		}
		if (req != null && req.newSid != null) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + req.newSid + "; Path=/");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** One request: its parameters (query and form body, decoded once as UTF-8), host and session cookie. */
	static final class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final String host;
		final String sid;
		String newSid;

		Req(HttpExchange ex, int port) throws IOException {
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null || h.isEmpty() ? "127.0.0.1:" + port : h;
			sid = cookie(ex.getRequestHeaders().get("Cookie"), "JSESSIONID");
			parse(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && (ct == null || !ct.toLowerCase().startsWith("multipart/"))) {
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
		}

		/** The parameter, trimmed, or "" when absent. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		/** A parameter the client percent-encoded once more before sending. */
		String twice(String name) {
			return decode(p(name)).trim();
		}

		int num(String name, int absent) {
			try {
				return Integer.parseInt(p(name));
			} catch (NumberFormatException e) {
				return absent;
			}
		}

		// lenient: empty pieces (as in "?&a=1") are skipped, a piece without '=' is a name with value ""
		private void parse(String s) {
			if (s == null) {
				return;
			}
			for (String part : s.split("&")) {
				int eq = part.indexOf('=');
				String name = decode(eq < 0 ? part : part.substring(0, eq));
				if (!name.isEmpty()) {
					params.put(name, eq < 0 ? "" : decode(part.substring(eq + 1)));
				}
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s; // a stray '%' is kept as it is
			}
		}

		private static String cookie(List<String> headers, String name) {
			if (headers == null) {
				return null;
			}
			for (String header : headers) {
				for (String c : header.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						return kv[1];
					}
				}
			}
			return null;
		}
	}

	/** A light grey PNG of w x h pixels, built by hand (no AWT). */
	private static byte[] placeholderPng(int w, int h) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + w * 3];
				java.util.Arrays.fill(row, (byte) 0xDD);
				row[0] = 0; // filter: none
				for (int y = 0; y < h; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit RGB
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
