package replacement;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import replacement.ReplacementServers.Request;
import replacement.ReplacementServers.Response;

/**
 * Replacement for the message board (forum.example) and for the team boards and the election and bitcoin story
 * feeds (feeds.forum.example: teams.xml, categories 300 and 318). State is kept in memory,
 * seeded from {@code replacement/forum.xml}; {@link #reset()} puts it back. Users register with status "registered"
 * and become "active" through the link of their confirmation e-mail (the e-mails go to {@link #mails}); login starts a
 * session kept in the cookie "session". Writes need the session ("Session is expired." otherwise) and an active user
 * ("you need to verify your email address" otherwise); a user edits only his own topics.
 */
class Forum implements ReplacementServers.Handler {
	static final String EXPIRED = "Session is expired.";
	static final String VERIFY = "you need to verify your email address";
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Document data;
	/** The e-mails sent: "to\nsubject\ntext". */
	final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> topics = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> posts = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Ratings per item ("topic:5", "post:7"): user id to +1 or -1. */
	private final Map<String, Map<String, Integer>> ratings = new HashMap<String, Map<String, Integer>>();
	private int nextId;

	Forum(Document data) {
		this.data = data;
		reset();
	}

	/** Back to the seeded state: the data file's users, topics and posts; no sessions, ratings or mails. */
	synchronized void reset() {
		users.clear();
		topics.clear();
		posts.clear();
		sessions.clear();
		ratings.clear();
		mails.clear();
		nextId = 1000;
		LocalDateTime now = LocalDateTime.now(ScoresFeed.ZONE);
		for (Element e : ReplacementServers.elements(data, "user"))
			users.put(e.getAttribute("id"), attributes(e));
		for (Element e : ReplacementServers.elements(data, "topic")) {
			Map<String, String> t = attributes(e);
			t.put("text", e.getTextContent().trim());
			t.put("create_time", STAMP.format(now.minusMinutes(ReplacementServers.intAttr(e, "minutesAgo"))));
			t.put("update_time", t.get("create_time"));
			t.put("offences_count", "0");
			topics.put(t.get("id"), t);
		}
		for (Element e : ReplacementServers.elements(data, "post")) {
			Map<String, String> p = attributes(e);
			p.put("text", e.getTextContent().trim());
			p.put("create_time", STAMP.format(now.minusMinutes(ReplacementServers.intAttr(e, "minutesAgo"))));
			p.put("update_time", p.get("create_time"));
			p.put("offences_count", "0");
			posts.put(p.get("id"), p);
			Map<String, Integer> votes = new HashMap<String, Integer>();
			for (int i = 0; i < ReplacementServers.intAttr(e, "like"); i++)
				votes.put("seed+" + i, 1);
			for (int i = 0; i < ReplacementServers.intAttr(e, "unlike"); i++)
				votes.put("seed-" + i, -1);
			ratings.put("post:" + p.get("id"), votes);
		}
	}

	private static Map<String, String> attributes(Element e) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < e.getAttributes().getLength(); i++)
			map.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
		return map;
	}

	@Override
	public synchronized Response handle(Request req) throws Exception {
		String p = req.path;
		Matcher m;
		if ((m = Pattern.compile("/sports/(\\d)/conferences/([^/]+)/teams.xml").matcher(p)).matches())
			return teams(m.group(1), m.group(2));
		if ((m = Pattern.compile("/sports/categories/(\\d+)/stories.xml").matcher(p)).matches())
			return stories(m.group(1));
		if ((m = Pattern.compile("/images/([\\w-]+).png").matcher(p)).matches())
			for (Element img : ReplacementServers.elements(data, "image"))
				if (img.getAttribute("name").equals(m.group(1)))
					return ReplacementServers.png(ReplacementServers.intAttr(img, "width"), ReplacementServers.intAttr(img, "height"),
							img.getAttribute("color"));
		switch (req.method + " " + p) {
		case "POST /api/auth.login":
			return login(req);
		case "POST /api/users.user":
			return register(req);
		case "PUT /api/users.user":
			return editAccount(req);
		case "GET /api/users.user.verify":
			return verify(req.param("code"));
		case "POST /api/users.user.recover":
			return recover(req);
		case "POST /api/users.user.resend-email":
			return resend(req);
		case "GET /api/dcboard.categories":
			return categories(req.param("parent_id"));
		case "GET /api/dcboard.topics":
			return topicList(req.param("category_id"));
		case "PUT /api/dcboard.topics.topic":
			return writeTopic(req);
		case "GET /api/dcboard.posts":
			return postList(req.param("topic_id"));
		case "PUT /api/dcboard.posts.post":
			return writePost(req);
		case "DELETE /api/dcboard.posts.post":
			return deletePost(req);
		case "PUT /api/dcboard.topics.rate":
			return rate(req, "topic");
		case "PUT /api/dcboard.posts.rate":
			return rate(req, "post");
		case "POST /api/dcboard.offences.offence":
			return report(req);
		default:
			return null;
		}
	}

	// ---- answers ----

	private static Response error(int status, String message) {
		return Response.xml(status, "<response><error-message>" + ReplacementServers.esc(message) + "</error-message></response>");
	}

	private static Response ack(String id) {
		return Response.xml("<response><resource>" + id + "</resource></response>");
	}

	private static String now() {
		return STAMP.format(LocalDateTime.now(ScoresFeed.ZONE));
	}

	private String newId() {
		return String.valueOf(++nextId);
	}

	// ---- users and sessions ----

	private Map<String, String> userByLogin(String login) {
		for (Map<String, String> u : users.values())
			if (u.get("login").equalsIgnoreCase(login))
				return u;
		return null;
	}

	private Response startSession(Response res, Map<String, String> user) {
		String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		sessions.put(token, user.get("id"));
		res.headers.put("Set-Cookie", "session=" + token + "; Path=/");
		return res;
	}

	/** The user of the request's session, or null. */
	private Map<String, String> sessionUser(Request req) {
		String id = sessions.get(req.cookies.get("session"));
		return id == null ? null : users.get(id);
	}

	/** The error for a write without a session or by a user who has not verified his e-mail, else null. */
	private Response writeRefused(Map<String, String> user) {
		if (user == null)
			return error(401, EXPIRED);
		if (!"active".equals(user.get("status")))
			return error(403, VERIFY);
		return null;
	}

	private static String userXml(Map<String, String> u) {
		return "<user><id>" + u.get("id") + "</id><login>" + ReplacementServers.esc(u.get("login")) + "</login><screen_name>"
				+ ReplacementServers.esc(u.get("screen_name")) + "</screen_name><email>" + ReplacementServers.esc(u.get("email"))
				+ "</email><user_status>" + u.get("status") + "</user_status><register_date>" + u.get("register_date")
				+ "</register_date></user>";
	}

	private Response login(Request req) {
		Map<String, String> u = userByLogin(req.param("user_login"));
		if (u == null || !u.get("pass").equals(req.param("user_pass")))
			return error(401, "Invalid login or password.");
		return startSession(Response.xml(userXml(u)), u);
	}

	private void sendConfirmation(Map<String, String> u) {
		u.put("code", Long.toHexString(RANDOM.nextLong()));
		mails.add(u.get("email") + "\nPlease confirm your e-mail address\nTap this link to complete your registration: "
				+ "http://forum.example/api/users.user.verify?code=" + u.get("code"));
	}

	private static final String[] ACCOUNT_FIELDS = { "login", "screen_name", "pass", "email" };

	private Response register(Request req) {
		if (userByLogin(req.param("login")) != null)
			return error(409, "This login name is already taken.");
		for (Map<String, String> other : users.values())
			if (other.get("email").equalsIgnoreCase(req.param("email")))
				return error(409, "This e-mail address is already registered.");
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("id", newId());
		for (String f : ACCOUNT_FIELDS)
			u.put(f, req.param(f));
		u.put("status", "registered");
		u.put("register_date", now().substring(0, 10));
		users.put(u.get("id"), u);
		sendConfirmation(u);
		return startSession(Response.xml(201, "<user><id>" + u.get("id") + "</id><user_status>registered</user_status></user>"), u);
	}

	private Response editAccount(Request req) {
		Map<String, String> u = sessionUser(req);
		if (u == null)
			return error(401, EXPIRED);
		for (String f : ACCOUNT_FIELDS)
			if (!f.equals("login"))
				u.put(f, req.param(f));
		return ack(u.get("id"));
	}

	/** The confirmation link: its user becomes active; an unknown code is not found. */
	private Response verify(String code) {
		for (Map<String, String> u : users.values())
			if (code.equals(u.get("code"))) {
				u.put("status", "active");
				return new Response(200, "text/html", "<html><body>Your e-mail address is confirmed.</body></html>");
			}
		return null;
	}

	private Response recover(Request req) {
		for (Map<String, String> u : users.values())
			if (u.get("email").equalsIgnoreCase(req.param("email"))) {
				u.put("pass", Long.toString(RANDOM.nextLong() & 0xffffffffL, 36));
				mails.add(u.get("email") + "\nYour new password\nLogin: " + u.get("login") + "\nPassword: " + u.get("pass"));
				return ack(u.get("id"));
			}
		return error(404, "No account has this e-mail address.");
	}

	private Response resend(Request req) {
		Map<String, String> u = sessionUser(req);
		if (u == null)
			return error(401, EXPIRED);
		sendConfirmation(u);
		return ack(u.get("id"));
	}

	// ---- boards, topics, posts ----

	private Response teams(String sport, String conf) {
		StringBuilder sb = new StringBuilder("<teams>");
		for (Element c : ReplacementServers.elements(data, "category"))
			if (c.getAttribute("sport").equals(sport) && c.getAttribute("conf").equals(conf))
				sb.append("<team><id>").append(c.getAttribute("college")).append("</id><dcboardId>").append(c.getAttribute("id"))
						.append("</dcboardId><name>").append(ReplacementServers.esc(c.getAttribute("title"))).append("</name><college id=\"")
						.append(c.getAttribute("college")).append("\"/></team>");
		return Response.xml(sb.append("</teams>"));
	}

	private Response categories(String parent) {
		StringBuilder sb = new StringBuilder("<categories>");
		for (Element c : ReplacementServers.elements(data, "category"))
			if (c.getAttribute("parent").equals(parent))
				sb.append("<category><id>").append(c.getAttribute("id")).append("</id><title>").append(ReplacementServers.esc(c.getAttribute("title")))
						.append("</title><create_time>2012-01-01 00:00:00</create_time><update_time>2012-01-01 00:00:00</update_time><parent_category_id>")
						.append(c.getAttribute("parent")).append("</parent_category_id><status>active</status></category>");
		return Response.xml(sb.append("</categories>"));
	}

	private String author(Map<String, String> item) {
		Map<String, String> u = users.get(item.get("author"));
		return "<author id=\"" + item.get("author") + "\" name=\"" + ReplacementServers.esc(u == null ? "" : u.get("screen_name")) + "\" image=\"\"/>";
	}

	private int[] votes(String key) {
		int[] n = new int[2];
		Map<String, Integer> votes = ratings.get(key);
		if (votes != null)
			for (int v : votes.values())
				n[v > 0 ? 0 : 1]++;
		return n;
	}

	private Response topicList(String category) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : topics.values())
			if (t.get("category").equals(category))
				list.add(t);
		list.sort(Comparator.comparing((Map<String, String> t) -> t.get("update_time")).reversed());
		StringBuilder sb = new StringBuilder("<topics>");
		for (Map<String, String> t : list) {
			int count = 0;
			for (Map<String, String> p : posts.values())
				if (p.get("topic").equals(t.get("id")))
					count++;
			int[] v = votes("topic:" + t.get("id"));
			sb.append("<topic><id>").append(t.get("id")).append("</id><title>").append(ReplacementServers.esc(t.get("title")))
					.append("</title><create_time>").append(t.get("create_time")).append("</create_time><update_time>")
					.append(t.get("update_time")).append("</update_time><category_id>").append(t.get("category"))
					.append("</category_id><posts_count>").append(count).append("</posts_count><text>")
					.append(ReplacementServers.esc(t.get("text"))).append("</text><offences_count>").append(t.get("offences_count"))
					.append("</offences_count><like>").append(v[0]).append("</like><unlike>").append(v[1]).append("</unlike>")
					.append(author(t)).append("</topic>");
		}
		return Response.xml(sb.append("</topics>"));
	}

	private Response writeTopic(Request req) {
		Map<String, String> u = sessionUser(req);
		Response refused = writeRefused(u);
		if (refused != null)
			return refused;
		if (!req.param("id").isEmpty()) {
			Map<String, String> t = topics.get(req.param("id"));
			if (!t.get("author").equals(u.get("id")))
				return error(403, "You can only edit your own topics.");
			t.put("title", req.param("title"));
			t.put("text", req.param("text"));
			t.put("update_time", now());
			return ack(t.get("id"));
		}
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("id", newId());
		t.put("category", req.param("category_id"));
		t.put("author", u.get("id"));
		t.put("title", req.param("title"));
		t.put("text", req.param("text"));
		t.put("create_time", now());
		t.put("update_time", t.get("create_time"));
		t.put("offences_count", "0");
		topics.put(t.get("id"), t);
		return Response.xml("<topic><id>" + t.get("id") + "</id></topic>");
	}

	private Response postList(String topic) {
		StringBuilder sb = new StringBuilder("<posts>");
		for (Map<String, String> p : posts.values()) {
			if (!p.get("topic").equals(topic))
				continue;
			int[] v = votes("post:" + p.get("id"));
			sb.append("<post><id>").append(p.get("id")).append("</id><category_id>").append(topics.get(topic).get("category"))
					.append("</category_id><topic_id>").append(topic).append("</topic_id><reply_on>").append(p.get("reply_on"))
					.append("</reply_on><text>").append(ReplacementServers.esc(p.get("text"))).append("</text><create_time>")
					.append(p.get("create_time")).append("</create_time><update_time>").append(p.get("update_time"))
					.append("</update_time><offences_count>").append(p.get("offences_count")).append("</offences_count><like>")
					.append(v[0]).append("</like><unlike>").append(v[1]).append("</unlike>").append(author(p)).append("</post>");
		}
		return Response.xml(sb.append("</posts>"));
	}

	private Response writePost(Request req) {
		Map<String, String> u = sessionUser(req);
		Response refused = writeRefused(u);
		if (refused != null)
			return refused;
		if (!req.param("post_id").isEmpty()) {
			Map<String, String> p = posts.get(req.param("post_id"));
			p.put("text", req.param("text"));
			p.put("update_time", now());
			return ack(p.get("id"));
		}
		Map<String, String> t = topics.get(req.param("topic_id"));
		String replyOn = req.param("reply_on").isEmpty() ? "0" : req.param("reply_on");
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("id", newId());
		p.put("topic", t.get("id"));
		p.put("reply_on", replyOn);
		p.put("author", u.get("id"));
		p.put("text", req.param("text"));
		p.put("create_time", now());
		p.put("update_time", p.get("create_time"));
		p.put("offences_count", "0");
		posts.put(p.get("id"), p);
		t.put("update_time", p.get("create_time"));
		return Response.xml("<post><id>" + p.get("id") + "</id></post>");
	}

	private Response deletePost(Request req) {
		Map<String, String> u = sessionUser(req);
		Response refused = writeRefused(u);
		if (refused != null)
			return refused;
		posts.remove(req.param("id"));
		return ack(req.param("id"));
	}

	private Response rate(Request req, String kind) {
		Map<String, String> u = sessionUser(req);
		Response refused = writeRefused(u);
		if (refused != null)
			return refused;
		ratings.computeIfAbsent(kind + ":" + req.param("id"), k -> new HashMap<String, Integer>()).put(u.get("id"),
				Integer.parseInt(req.param("value")));
		return ack(req.param("id"));
	}

	private Response report(Request req) {
		Map<String, String> u = sessionUser(req);
		Response refused = writeRefused(u);
		if (refused != null)
			return refused;
		Map<String, String> item = !req.param("topic_id").isEmpty() ? topics.get(req.param("topic_id")) : posts.get(req.param("post_id"));
		item.put("offences_count", String.valueOf(Integer.parseInt(item.get("offences_count")) + 1));
		return Response.xml("<offence><id>" + newId() + "</id></offence>");
	}

	// ---- election and bitcoin stories ----

	private Response stories(String category) {
		LocalDateTime now = LocalDateTime.now(ScoresFeed.ZONE);
		StringBuilder sb = new StringBuilder("<stories>");
		for (Element e : ReplacementServers.elements(data, "story")) {
			if (!e.getAttribute("category").equals(category))
				continue;
			String time = STAMP.format(now.minusMinutes(ReplacementServers.intAttr(e, "minutesAgo")));
			sb.append("<story><id>").append(e.getAttribute("id")).append("</id><published>true</published><addTime>").append(time)
					.append("</addTime><modificationTime>").append(time).append("</modificationTime><publishTime>").append(time)
					.append("</publishTime><title>").append(ReplacementServers.esc(e.getAttribute("title"))).append("</title><content>")
					.append(ReplacementServers.esc(e.getTextContent().trim())).append("</content><source title=\"")
					.append(ReplacementServers.esc(e.getAttribute("source"))).append("\" author=\"\" url=\"")
					.append(ReplacementServers.esc(e.getAttribute("url"))).append("\" feedId=\"").append(category).append("\"/><images>");
			if (!e.getAttribute("image").isEmpty())
				sb.append("<image id=\"").append(e.getAttribute("image")).append("\" url=\"http://feeds.forum.example/images/")
						.append(e.getAttribute("image")).append(".png\" caption=\"\"/>");
			sb.append("</images></story>");
		}
		return Response.xml(sb.append("</stories>"));
	}
}
