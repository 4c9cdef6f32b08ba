package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement for the servers the app reads from, which can't be had here (their host names end in
 * {@code .example}). One program, answering by Host header and path on 127.0.0.1:80 (http) and :443 (https);
 * surefire's argLine points every host name the code requests at 127.0.0.1 ({@code -Djdk.net.hosts.file=stubs/data/hosts})
 * and trusts the https key ({@code -Djavax.net.ssl.trustStore=stubs/data/truststore.p12}).
 * <ul>
 * <li>{@link ScoresFeed}: the scores feed (feeds.scores-data.example, scores-api.example, files.scores-api.example),
 * from {@code replacement/scores.xml}.</li>
 * <li>{@link Forum}: the message board (forum.example) and the election / bitcoin stories and team boards
 * (feeds.forum.example), from {@code replacement/forum.xml}.</li>
 * <li>{@link LicenceServer}: api.example/api/applications.auth, which always refuses (403).</li>
 * <li>{@link AppDataServer}: https://appdata.example/electionRepData.xml, from {@code replacement/appdata.xml}.</li>
 * <li>{@link AdServer}: adserver.example and www.adserver.example, from {@code replacement/ads.xml}.</li>
 * <li>{@link RatesServer}: rates.example/ticker?currency=CUR, the bitcoin rates, from {@code replacement/rates.xml}.</li>
 * </ul>
 * Tests use it through:
 * <pre>
 *   ReplacementServers.start();       // in a test's setup: starts all servers once per JVM (later calls do nothing)
 *   ReplacementServers.resetForum();  // puts the forum back to its seeded state (users, sessions, topics, posts, mails)
 *   ReplacementServers.mails();       // the e-mails the forum has sent (confirmation links, recovered passwords)
 *   ReplacementServers.adCount(id, "click"|"impression");  // how often the ad server counted an ad
 *   ReplacementServers.ratesDown(true|false);  // the rates server down (503 to every request) or back up
 * </pre>
 * Robolectric loads this class once per sandbox; the running servers and their state are shared through
 * {@link System#getProperties()}, so every sandbox reaches the same ones.
 */
public class ReplacementServers {
	private static final String STATE = "replacement.servers";

	/** Starts all the servers once per JVM; later calls return at once. */
	@SuppressWarnings("unchecked")
	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(STATE) != null)
				return;
			try {
				Map<String, Object> state = new ConcurrentHashMap<String, Object>();
				Map<String, Handler> hosts = new LinkedHashMap<String, Handler>();
				ScoresFeed scores = new ScoresFeed(load("scores.xml"));
				for (String host : new String[] { "feeds.scores-data.example", "scores-api.example", "files.scores-api.example" })
					hosts.put(host, scores);
				Forum forum = new Forum(load("forum.xml"));
				for (String host : new String[] { "forum.example", "feeds.forum.example" })
					hosts.put(host, forum);
				hosts.put("api.example", new LicenceServer());
				hosts.put("appdata.example", new AppDataServer(load("appdata.xml")));
				AdServer ads = new AdServer(load("ads.xml"));
				hosts.put("adserver.example", ads);
				hosts.put("www.adserver.example", ads);
				RatesServer rates = new RatesServer(load("rates.xml"));
				hosts.put("rates.example", rates);
				HttpHandler handler = exchange -> dispatch(hosts, exchange);

				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				http.createContext("/", handler);
				http.setExecutor(Executors.newCachedThreadPool(daemon()));
				http.start();
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(serverSsl()));
				https.createContext("/", handler);
				https.setExecutor(Executors.newCachedThreadPool(daemon()));
				https.start();

				state.put("forum.reset", (Runnable) forum::reset);
				state.put("mails", forum.mails);
				state.put("adCounts", ads.counts);
				state.put("rates.down", rates.down);
				System.getProperties().put(STATE, state);
			} catch (Exception e) {
				throw new IllegalStateException("The replacement servers did not start", e);
			}
		}
	}

	/** Puts the forum back to the state its data file seeds (users, sessions, boards, topics, posts, mails). */
	public static void resetForum() {
		((Runnable) state().get("forum.reset")).run();
	}

	/** The e-mails the forum has sent, oldest first: "to\nsubject\ntext". */
	@SuppressWarnings("unchecked")
	public static List<String> mails() {
		return new ArrayList<String>((List<String>) state().get("mails"));
	}

	/** How often the ad server counted the ad with this id: kind "click" or "impression". */
	@SuppressWarnings("unchecked")
	public static int adCount(String adId, String kind) {
		Integer n = ((Map<String, Integer>) state().get("adCounts")).get(adId + "/" + kind);
		return n == null ? 0 : n;
	}

	/** Takes the rates server down (it answers 503 to every request) or brings it back up. */
	public static void ratesDown(boolean down) {
		((AtomicBoolean) state().get("rates.down")).set(down);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> state() {
		start();
		return (Map<String, Object>) System.getProperties().get(STATE);
	}

	private static java.util.concurrent.ThreadFactory daemon() {
		return r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		};
	}

	private static SSLContext serverSsl() throws Exception {
		char[] pass = "replacement".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/data/server.p12")) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	static Document load(String name) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setIgnoringComments(true);
		try (InputStream in = ReplacementServers.class.getResourceAsStream("/replacement/" + name)) {
			return f.newDocumentBuilder().parse(in);
		}
	}

	private static void dispatch(Map<String, Handler> hosts, HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			Handler h = hosts.get(host);
			Request req = new Request(exchange);
			Response res = h == null ? null : h.handle(req);
			if (res == null)
				res = new Response(404, "text/plain", "Not found: " + host + req.path);
			for (Map.Entry<String, String> e : res.headers.entrySet())
				exchange.getResponseHeaders().add(e.getKey(), e.getValue());
			exchange.getResponseHeaders().set("Content-Type", res.type);
			exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(res.body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			byte[] msg = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, msg.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(msg);
			}
		} finally {
			exchange.close();
		}
	}

	/** One server behind a host name. */
	interface Handler {
		/** The answer to the request, or null for 404. */
		Response handle(Request req) throws Exception;
	}

	/** A request: method, path, query and form parameters (decoded), cookies. */
	static class Request {
		final String method, path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, String> cookies = new LinkedHashMap<String, String>();

		Request(HttpExchange ex) throws IOException {
			this.method = ex.getRequestMethod();
			this.path = ex.getRequestURI().getRawPath();
			parse(ex.getRequestURI().getRawQuery());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(body.toString(StandardCharsets.UTF_8));
			List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
			for (String header : cookieHeaders == null ? Collections.<String>emptyList() : cookieHeaders)
				for (String c : header.split(";")) {
					int eq = c.indexOf('=');
					cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
				}
		}

		private void parse(String raw) {
			if (raw == null || raw.isEmpty())
				return;
			for (String pair : raw.split("&")) {
				pair = pair.contains("=") ? pair : pair + "=";
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** An answer: status, content type, body and extra headers. */
	static class Response {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Response(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		static Response xml(int status, CharSequence body) {
			return new Response(status, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
		}

		static Response xml(CharSequence body) {
			return xml(200, body);
		}
	}

	/** Escapes text for an XML element or attribute. */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A PNG image of this size in one colour (RRGGBB), for the pictures the data files name. */
	static Response png(int width, int height, String color) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(Integer.parseInt(color, 16)));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return new Response(200, "image/png", out.toByteArray());
	}

	/** An element's attribute as an int (0 when absent). */
	static int intAttr(Element e, String name) {
		String v = e.getAttribute(name);
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** The elements of a data file with this tag name. */
	static List<Element> elements(Document doc, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}
}
