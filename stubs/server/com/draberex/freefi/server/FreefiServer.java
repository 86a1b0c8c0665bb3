/* Small replacement of the freefi backend, for running and testing the app on this machine: the HTTP server. */
package com.draberex.freefi.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small replacement of the freefi backend, for running and testing the app on this machine.
 * It serves http://127.0.0.1:18086/freefi/app?action=NAME (GET or POST; query, form and multipart
 * parameters merged) from the data in {@link Store}, plus the pictures under /freefi/img/, the
 * uploaded avatars under /freefi/upload/ and the carousel pages under /freefi/page/.
 * {@link #main} runs it on its own; tests call {@link #start()} (idempotent) and {@link #reset()}.
 */
public class FreefiServer {

	public static final int PORT = 18086;
	public static final String BASE = "http://127.0.0.1:" + PORT + "/freefi/";
	/** The thread that owns the port; a start from another class loader (a Robolectric sandbox) stops it first. */
	static final String OWNER = "freefi-server-" + PORT;
	private static FreefiServer running;

	public final Store store = new Store();
	private final Actions actions = new Actions(store);
	private HttpServer http;
	private Thread owner;

	/** The file part of a multipart body. */
	static class Part {
		String filename;
		byte[] data;

		String ext() {
			String e = filename.toLowerCase().replaceAll(".*\\.", "");
			return e.matches("png|gif|webp|bmp|jpg") ? e : "jpg";
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("freefi server at " + BASE + "app?action=…  (seed " + Store.SEED + ")");
	}

	/** Starts the server once per JVM and returns it; later calls return the same one. */
	public static synchronized FreefiServer start() {
		if (running != null && running.owner.isAlive())
			return running;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (OWNER.equals(t.getName())) {
				t.interrupt();
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		FreefiServer f = new FreefiServer();
		try {
			f.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (IOException e) {
			throw new IllegalStateException("port " + PORT + " is taken by another process", e);
		}
		f.http.createContext("/", f::handle);
		f.http.start();
		f.owner = new Thread(() -> {
			try {
				new CountDownLatch(1).await();
			} catch (InterruptedException e) {
				// asked to stop
			}
			f.http.stop(0);
		}, OWNER);
		f.owner.setDaemon(true);
		f.owner.start();
		return running = f;
	}

	/** Back to the seed state (see {@link Store#reset()}). */
	public void reset() {
		store.reset();
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), rest = path.startsWith("/freefi/") ? path.substring(8) : path;
			if (rest.equals("app")) {
				Map<String, String> q = new LinkedHashMap<>();
				form(x.getRequestURI().getRawQuery(), q);
				byte[] body = x.getRequestBody().readAllBytes();
				String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
				Part file = null;
				if (ct.startsWith("multipart/"))
					file = multipart(body, ct, q);
				else
					form(new String(body, StandardCharsets.UTF_8), q);
				Map<String, Object> r;
				synchronized (store) {
					r = actions.run(q.get("action"), q, file);
				}
				send(x, 200, "application/json; charset=UTF-8", JSON.toJSONString(r, SerializerFeature.WriteMapNullValue,
						SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] f;
			synchronized (store) {
				f = store.files.get(rest);
			}
			if (f != null) {
				String e = rest.replaceAll(".*\\.", "");
				send(x, 200, e.equals("png") ? "image/png" : e.equals("jpg") ? "image/jpeg" : "image/" + e, f);
			} else if (rest.startsWith("page/")) {
				Store.Picture p = store.pictures.stream().filter(i -> rest.equals("page/" + i.id)).findFirst().orElse(null);
				if (p == null)
					send(x, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(x, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + p.title + "</title></head><body>"
							+ "<img src=\"" + BASE + "img/" + p.name + "\" width=\"100%\"><h2>" + p.title + "</h2><p>" + p.text
							+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else
				send(x, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "application/json; charset=UTF-8", JSON.toJSONString(Actions.reply("0", "服务器错误：" + e, null),
					SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** Adds the pairs of a query string or form body (UTF-8) to q. */
	private static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Puts the text fields into q and returns the first file part (one with a filename). */
	private static Part multipart(byte[] body, String ct, Map<String, String> q) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		Part file = null;
		if (!b.find())
			return null;
		// ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into bytes.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), value = part.substring(h + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			byte[] data = value.getBytes(StandardCharsets.ISO_8859_1);
			if (fn.find()) {
				if (file == null) {
					file = new Part();
					file.filename = fn.group(1);
					file.data = data;
				}
			} else if (n.find())
				q.put(n.group(1), new String(data, StandardCharsets.UTF_8));
		}
		return file;
	}
}
