// Stand-in for the app's backend, the AppHandler.ashx web service: a small HTTP server on the JDK's
// com.sun.net.httpserver. Port 8000 answers /api/AppHandler.ashx, dispatching on `action` to the actions each area
// class registers; port 80 serves the images stored by Store.saveImage.
package com.my.remote.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {
	public interface Action {
		Object run(Map<String, String> p) throws Exception;
	}

	/** A reply: a JSON object whose scalars are all strings. */
	public static class Reply extends LinkedHashMap<String, Object> {
		public Reply with(String key, Object value) {
			put(key, value instanceof List || value instanceof Map ? value : value == null ? "" : String.valueOf(value));
			return this;
		}
	}

	private static final Map<String, Action> actions = new HashMap<>();
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static boolean started;

	private static void areas() {
		Accounts.register();
		Profile.register();
		Messages.register();
		Services.register();
		Tasks.register();
		Wallet.register();
		MyTasks.register();
		Helpers.register();
		Search.register();
	}

	static Action action(String name) {
		return actions.get(name);
	}

	public static void on(String action, Action a) {
		actions.put(action, a);
	}

	public static Reply reply(String status, String msg) {
		return new Reply().with("status", status).with("msg", msg);
	}

	public static Reply ok(String msg) {
		return reply("1", msg);
	}

	public static Reply fail(String msg) {
		return reply("0", msg);
	}

	/** The given keys of a row, "" where it has none: a list entry or the fields of a reply. */
	public static Map<String, String> pick(Map<String, String> row, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys)
			m.put(k, row.getOrDefault(k, ""));
		return m;
	}

	/** The start_page-th page of size rows. */
	public static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p, int size) {
		int from = Math.min(rows.size(), size * Integer.parseInt(p.getOrDefault("start_page", "0")));
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** The given keys of each row: a "list". */
	public static List<Map<String, String>> rows(List<Map<String, String>> rows, String... keys) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : rows)
			l.add(pick(r, keys));
		return l;
	}

	/** Starts the server once; when another copy (another class loader) already has the ports, does nothing. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		areas();
		Store.reset();
		try {
			InetAddress host = InetAddress.getByName("localhost");
			HttpServer api = HttpServer.create(new InetSocketAddress(host, 8000), 0);
			api.createContext("/api/AppHandler.ashx", Server::api);
			api.setExecutor(Executors.newCachedThreadPool());
			api.start();
			HttpServer img = HttpServer.create(new InetSocketAddress(host, 80), 0);
			img.createContext("/", Server::image);
			img.setExecutor(Executors.newCachedThreadPool());
			img.start();
		} catch (BindException e) {
			// already serving
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static Map<String, String> params(String query, String body) {
		Map<String, String> p = new HashMap<>();
		for (String s : new String[] { query, body }) {
			if (s == null || s.isEmpty())
				continue;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void api(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = params(ex.getRequestURI().getRawQuery(), body);
		String name = p.getOrDefault("action", "");
		Object out;
		int code = 200;
		synchronized (Store.class) {
			Action a = actions.get(name);
			try {
				out = a == null ? fail("未知的action: " + name) : a.run(p);
			} catch (Exception e) {
				e.printStackTrace();
				out = fail(String.valueOf(e));
				code = 500;
			}
		}
		if (!actions.containsKey(name))
			System.err.println("server: unknown action " + p);
		String text = out instanceof String ? (String) out : gson.toJson(out);
		send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void image(HttpExchange ex) throws IOException {
		byte[] b = Store.image(ex.getRequestURI().getPath().substring(1));
		if (b == null)
			send(ex, 404, "text/plain", new byte[0]);
		else
			send(ex, 200, "image/jpeg", b);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
