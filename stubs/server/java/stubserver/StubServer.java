/*
 * Stand-in for the app's real HTTP/JSON back end (http://203.0.113.10/longfor/service/*.action and
 * /app/service/*.action), which can't be had. A small HTTP server on 127.0.0.1 that the app reaches as
 * an HTTP proxy (http.proxyHost/http.proxyPort): requests arrive with absolute URIs and are routed on
 * their path. The services (Services.java) work for real on an in-memory copy of the seed data in
 * stubserver-data.json; images come from stubserver-images/.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final String DATA_DIR = "stubs/server/data";
	private static final Pattern SERVICE = Pattern.compile("/(?:longfor|app)/service/(\\w+)\\.action");
	private static final Pattern IMAGE = Pattern.compile("/(?:longfor|app)/images/([\\w-]+\\.png)");
	private static final Pattern AD_PAGE = Pattern.compile("/(?:longfor|app)(/ad/\\d+\\.html)");
	private static StubServer running;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final int port;
	private final HttpServer http;
	private Services services;

	private StubServer(int port) throws IOException {
		this.port = port;
		this.services = new Services(loadSeed());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StubServer");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server once per JVM; returns the running one if it already listens on that port. */
	public static synchronized StubServer start(int port) {
		if (running != null) {
			if (running.port == port) {
				return running;
			}
			throw new IllegalStateException("StubServer already runs on port " + running.port);
		}
		try {
			running = new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.out.println("[StubServer] listening on 127.0.0.1:" + port);
		return running;
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		Thread.currentThread().join();
	}

	/** Reloads the seed data; every change made since is lost. */
	public synchronized void reset() {
		services = new Services(loadSeed());
	}

	/** Runs service X with these parameters (key, value, key, value...), as an HTTP request would. */
	public synchronized JsonObject call(String service, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return services.run(service, params);
	}

	/** The live in-memory data. */
	public synchronized JsonObject db() {
		return services.db;
	}

	/** The last verification code "sent" to this phone, or null. */
	public synchronized String lastCode(String phone) {
		return services.codes.get(phone);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Matcher m;
			if ((m = SERVICE.matcher(path)).matches()) {
				Map<String, String> params = new HashMap<String, String>();
				parseForm(exchange.getRequestURI().getRawQuery(), params);
				parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
				JsonObject reply;
				synchronized (this) {
					reply = services.run(m.group(1), params);
				}
				send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if ((m = IMAGE.matcher(path)).matches()) {
				byte[] png = readImage(m.group(1));
				if (png == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "image/png", png);
				}
			} else if ((m = AD_PAGE.matcher(path)).matches()) {
				String html;
				synchronized (this) {
					html = services.adPage(m.group(1));
				}
				if (html == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static byte[] readImage(String name) throws IOException {
		try (InputStream in = open("stubserver-images/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static JsonObject loadSeed() {
		try (InputStream in = open("stubserver-data.json")) {
			if (in == null) {
				throw new IllegalStateException("stubserver-data.json is neither on the classpath nor in " + DATA_DIR);
			}
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A data file from the classpath, else from the data directory next to the sources; null if neither. */
	private static InputStream open(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/" + name);
		if (in != null) {
			return in;
		}
		File file = new File(DATA_DIR, name);
		return file.isFile() ? new FileInputStream(file) : null;
	}
}
