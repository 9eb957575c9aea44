/*
 * Stand-in for the services a shared take goes through: karaoke.example (UploadRec stores the take's
 * MP3 and score logs, GetPlayUrl names the page and MP3 it then serves under /play/ and /mp3/,
 * UpdateWeiboId, ReleaseWangyiWeibo), contest.example (public_kgedaren checks and stores the entry)
 * and the social site weibo.example: a plain OAuth sign-in that grants a token to the user it is
 * given (the page asks for a name), user name, follow and posts (a repeated text is refused).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShareService {
	private static final String APP_KEY = "APP_KEY_PLACEHOLDER", APP_SECRET = "APP_SECRET_PLACEHOLDER";
	private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER", KARAOKE = "http://karaoke.example/";
	/** Uploaded takes by singId: "songId", "songName", "score", "singer", "weiboId" ... and the files. */
	public static final Map<String, Map<String, Object>> takes = new ConcurrentHashMap<>();
	/** Contest entries: the request's fields. */
	public static final List<Map<String, String>> entries = new CopyOnWriteArrayList<>();
	/** Posts: {user, text, id}; follows: "user>followed". */
	public static final List<String[]> posts = new CopyOnWriteArrayList<>();
	public static final List<String> follows = new CopyOnWriteArrayList<>();
	/** While a test holds it closed, take uploads wait for it. */
	public static volatile CountDownLatch gate;
	/** Tokens (request and access): {secret, callback, user, verifier}. */
	private static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
	private static final AtomicInteger ids = new AtomicInteger(5000);

	static boolean serve(HttpExchange ex, String host, String path) throws IOException {
		if (!host.equals("karaoke.example") && !host.equals("contest.example") && !host.equals("weibo.example")) {
			return false;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String query = ex.getRequestURI().getRawQuery();
		boolean binary = path.endsWith("/UploadRec") || path.endsWith("/ReleaseWangyiWeibo");
		Map<String, String> q = form(query != null ? query : binary ? "" : new String(body, StandardCharsets.UTF_8));
		String id = path.substring(path.lastIndexOf('/') + 1).replace(".mp3", "");
		if (path.endsWith("/UploadRec")) {
			try {
				if (gate != null) gate.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			StandInServer.reply(ex, 200, upload(body));
		} else if (path.endsWith("/GetPlayUrl")) {
			String s = q.get("singId");
			StandInServer.reply(ex, 200, takes.containsKey(s) ? "0|" + s + "|" + KARAOKE + "play/" + s + "|" + KARAOKE + "mp3/" + s + ".mp3" : "1|no such take");
		} else if (path.startsWith("/mp3/") && takes.containsKey(id)) {
			StandInServer.reply(ex, 200, (byte[]) takes.get(id).get("mp3"));
		} else if (path.startsWith("/play/") && takes.containsKey(id)) {
			StandInServer.reply(ex, 200, "<html><body>" + takes.get(id).get("songName") + "<audio src=\"/mp3/" + id + ".mp3\"/></body></html>");
		} else if (path.endsWith("/UpdateWeiboId")) {
			Map<String, Object> take = takes.get(q.get("singId"));
			boolean known = take != null && posts.stream().anyMatch(p -> p[2].equals(q.get("weiboId")));
			if (known) take.put("weiboId", q.get("weiboId"));
			StandInServer.reply(ex, 200, known ? "0|ok" : "1|unknown take or post");
		} else if (path.endsWith("/ReleaseWangyiWeibo")) {
			ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
			String user = text(in);
			text(in);
			StandInServer.reply(ex, 200, "0|ok|" + post(user, text(in)) + "|0");
		} else if (path.endsWith("/public_kgedaren")) {
			StandInServer.reply(ex, 200, contest(q));
		} else if (host.equals("weibo.example")) {
			weibo(ex, path, q);
		} else {
			StandInServer.reply(ex, 404, "not found");
		}
		return true;
	}

	/** The take's upload packet: ints LE, strings and files as length + bytes; the three score logs checked. */
	private static String upload(byte[] body) {
		try {
			ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
			Map<String, Object> t = new HashMap<>();
			t.put("seconds", in.getInt());
			t.put("songName", text(in));
			byte[] mp3 = bytes(in);
			t.put("mp3", mp3);
			t.put("songId", in.getInt());
			String[] logs = { "tone", "total", "word" };
			int[] sizes = { 8, 8, 5 };
			for (int i = 0; i < 3; i++) {
				byte[] log = bytes(in);
				ByteBuffer h = ByteBuffer.wrap(log).order(ByteOrder.LITTLE_ENDIAN);
				int n = log.length - 10;
				if (h.getShort() != -1 || h.getInt() != n || n <= 0 || n % sizes[i] != 0) return "1|bad " + logs[i] + " log";
				t.put(logs[i], log);
			}
			t.put("channel", in.getInt());
			t.put("score", in.getInt());
			for (String name : new String[] { "singer", "album", "icon", "bgMusic", "lyric", "kr" }) t.put(name, text(in));
			boolean isMp3 = mp3.length > 3 && (mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3' || (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
			if (in.hasRemaining() || !isMp3) return "1|bad packet";
			String singId = String.valueOf(ids.incrementAndGet());
			takes.put(singId, t);
			return "0|ok|" + singId;
		} catch (RuntimeException e) {
			return "1|bad packet";
		}
	}

	private static String contest(Map<String, String> q) throws IOException {
		String time = q.getOrDefault("cansaishijian", ""), mp3 = q.getOrDefault("mp3url", "");
		String user = q.getOrDefault("weibo_username", "");
		boolean ok = time.matches("\\d{4}(,\\d{2}){5}") && md5(time + mp3 + SIGN_KEY).equals(q.get("key"))
				&& "1".equals(q.get("cansaileixing")) && q.getOrDefault("fenshu", "").matches("\\d+") && Integer.parseInt(q.get("fenshu")) >= 60
				&& !user.isEmpty() && !q.getOrDefault("gequ", "").isEmpty() && !q.getOrDefault("saiqu", "").isEmpty()
				&& mp3.startsWith(KARAOKE + "mp3/") && takes.containsKey(mp3.substring(mp3.lastIndexOf('/') + 1).replace(".mp3", ""));
		if (!ok) return "{\"number\":\"100001\",\"msg\":\"bad entry\"}";
		entries.add(q);
		return "{\"number\":\"100000\",\"url\":\"http://contest.example/musicdoer/u/" + URLEncoder.encode(user, "UTF-8") + "\"}";
	}

	private static void weibo(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String token = q.get("oauth_token");
		String[] t = token == null ? null : tokens.get(token);
		if (path.equals("/oauth/authorize") && t != null) {
			String user = q.get("user");
			if (user == null) {
				StandInServer.reply(ex, 200, "<html><body><form action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
						+ token + "\"/>Name <input name=\"user\"/><input type=\"submit\"/></form></body></html>");
				return;
			}
			t[2] = user;
			t[3] = "v" + ids.incrementAndGet();
			ex.getResponseHeaders().set("Location", t[1] + "?oauth_token=" + token + "&oauth_verifier=" + t[3]);
			StandInServer.reply(ex, 302, "");
			return;
		}
		// Only the OAuth 1.0 PLAINTEXT form of signature passes, the app secret and the token
		// secret joined by "&", and the nonce and timestamp that OAuth 1.0 requires are not
		// checked, so an HMAC-SHA1 signature as a real OAuth 1.0 provider would accept it gets 401
		// here.
		boolean signed = APP_KEY.equals(q.get("oauth_consumer_key")) && (APP_SECRET + "&" + (t == null ? "" : t[0])).equals(q.get("oauth_signature"));
		if (!signed || (t == null) != path.equals("/oauth/request_token")) {
			StandInServer.reply(ex, 401, "1|bad signature or token");
		} else if (path.equals("/oauth/request_token")) {
			String rt = "rt" + ids.incrementAndGet();
			tokens.put(rt, new String[] { "rs" + ids.incrementAndGet(), q.get("oauth_callback"), null, null });
			StandInServer.reply(ex, 200, "oauth_token=" + rt + "&oauth_token_secret=" + tokens.get(rt)[0]);
		} else if (path.equals("/oauth/access_token") && t[3] != null && t[3].equals(q.get("oauth_verifier"))) {
			tokens.remove(token);
			String at = "at" + ids.incrementAndGet();
			tokens.put(at, new String[] { "as" + ids.incrementAndGet(), null, t[2], null });
			StandInServer.reply(ex, 200, "oauth_token=" + at + "&oauth_token_secret=" + tokens.get(at)[0] + "&user_id=" + Math.abs(t[2].hashCode()));
		} else if (t[2] == null || t[1] != null) {
			StandInServer.reply(ex, 401, "1|not signed in");
		} else if (path.equals("/users/show")) {
			StandInServer.reply(ex, 200, t[2]);
		} else if (path.equals("/friendships/create")) {
			follows.add(t[2] + ">" + q.get("screen_name"));
			StandInServer.reply(ex, 200, "0|ok");
		} else if (path.equals("/statuses/update") || path.equals("/statuses/upload")) {
			String text = q.getOrDefault("status", "");
			boolean repeated = posts.stream().anyMatch(p -> p[0].equals(t[2]) && p[1].equals(text));
			StandInServer.reply(ex, 200, repeated ? "1|内容重复" : "0|" + post(t[2], text));
		} else {
			StandInServer.reply(ex, 404, "not found");
		}
	}

	private static String post(String user, String text) {
		String id = String.valueOf(ids.incrementAndGet());
		posts.add(new String[] { user, text, id });
		return id;
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static byte[] bytes(ByteBuffer in) {
		byte[] b = new byte[in.getInt()];
		in.get(b);
		return b;
	}

	private static String text(ByteBuffer in) {
		return new String(bytes(in), StandardCharsets.UTF_8);
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
