/*
 * Stand-in for the app's web server (UrlKeyWordConfig.Login_url and Note_url), on loopback at the
 * address UrlKeyWordConfig.Server_base names. It keeps accounts and notes in memory, checks
 * passwords, hands out ids, keeps uploaded sounds and serves them back by URL, and serves a
 * generated avatar picture under /avatar/. Every answer is JSON {"code":N,"data":...}; 200 is
 * success, 400/401/404/409 are refusals.
 *
 * Start: mvn -q compile && java -cp target/classes webserver.WebServer
 */
package webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velbevo.tools.UrlKeyWordConfig;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class WebServer {
	private static HttpServer server;
	private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // key -> {id, username, password}
	private final Map<Integer, String[]> notes = new LinkedHashMap<Integer, String[]>(); // id -> {uid, title, content, logtime, soundUrl}
	private final Map<Integer, byte[]> sounds = new HashMap<Integer, byte[]>();
	private int nextId = 1;

	public static void main(String[] args) {
		start();
		System.out.println("server stand-in on " + UrlKeyWordConfig.Server_base);
	}

	/** Starts the server once; a server already on the port is left as it is. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			URI uri = URI.create(UrlKeyWordConfig.Server_base);
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		final WebServer ws = new WebServer();
		server.createContext("/", exchange -> {
			try {
				ws.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", new byte[0]);
			}
		});
		server.start();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/sound/")) {
			byte[] sound = sounds.get(Integer.valueOf(path.substring(7)));
			send(ex, sound == null ? 404 : 200, "audio/amr", sound == null ? new byte[0] : sound);
			return;
		}
		if (path.startsWith("/avatar/")) {
			send(ex, 200, "image/png", avatar(path));
			return;
		}
		Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String answer = path.equals("/login") ? login(p) : path.equals("/note") ? note(p, ex) : answer(404, "\"no such page\"");
		send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private String login(Map<String, String> p) {
		String platform = p.get("platform");
		String key = platform + ":" + p.get("accounts");
		String[] account = accounts.get(key);
		String password = p.get("password");
		String username = p.get("username");
		switch (String.valueOf(p.get("type"))) {
		case "register":
			if (account != null) {
				return answer(409, "\"account exists\"");
			}
			account = new String[] { String.valueOf(nextId++), given(username) ? username : p.get("accounts"), password };
			accounts.put(key, account);
			break;
		case "login":
			if (!UrlKeyWordConfig.SELF_USER_PLATFORM.equals(platform)) {
				// a third-party platform signs up on first use
				if (account == null) {
					account = new String[] { String.valueOf(nextId++), username, null };
					accounts.put(key, account);
				} else if (given(username)) {
					account[1] = username;
				}
			} else if (account == null || !account[2].equals(password)) {
				return answer(401, "\"wrong account or password\"");
			}
			break;
		case "super":
			// login with the temporary password sent by SMS, which becomes the password
			if (account == null || !given(password)) {
				return answer(404, "\"no such account\"");
			}
			account[2] = password;
			break;
		case "update":
			// the client posts its stored uid as "self"; the account may have signed up on any platform
			for (Map.Entry<String, String[]> e : accounts.entrySet()) {
				if (account == null && e.getKey().substring(e.getKey().indexOf(':') + 1).equals(p.get("accounts"))) {
					account = e.getValue();
				}
			}
			if (account == null) {
				return answer(404, "\"no such account\"");
			}
			if (given(username)) {
				account[1] = username;
			}
			if (given(password) && password.length() >= 6) {
				account[2] = password;
			}
			break;
		default:
			return answer(400, "\"unknown type\"");
		}
		return answer(200, "{\"id\":\"" + account[0] + "\",\"username\":" + json(account[1]) + "}");
	}

	private String note(Map<String, String> p, HttpExchange ex) {
		String uid = p.get("uid");
		String type = String.valueOf(p.get("type"));
		if (type.equals("sel")) {
			StringBuilder sb = new StringBuilder("[");
			for (Map.Entry<Integer, String[]> e : notes.entrySet()) {
				String[] n = e.getValue();
				if (n[0].equals(uid)) {
					sb.append(sb.length() > 1 ? "," : "").append("{\"id\":\"").append(e.getKey())
							.append("\",\"note_title\":").append(json(n[1])).append(",\"note_content\":").append(json(n[2]))
							.append(",\"user_id\":").append(json(n[0])).append(",\"logtime\":").append(json(n[3]))
							.append(",\"note_sound\":").append(json(n[4])).append("}");
				}
			}
			return answer(200, sb.append("]").toString());
		}
		Integer id = type.equals("upload") ? Integer.valueOf(nextId++) : parseId(p.get("id"));
		String[] n = notes.get(id);
		if (!type.equals("upload") && (n == null || !n[0].equals(uid))) {
			return answer(404, "\"no such note\"");
		}
		if (type.equals("del")) {
			notes.remove(id);
			sounds.remove(id);
			return answer(200, "{\"id\":\"" + id + "\"}");
		}
		if (!type.equals("upload") && !type.equals("modify")) {
			return answer(400, "\"unknown type\"");
		}
		String soundUrl = n == null ? "" : n[4];
		if (p.containsKey("sound")) {
			sounds.put(id, Base64.getMimeDecoder().decode(p.get("sound")));
			soundUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/sound/" + id;
		}
		notes.put(id, new String[] { uid, p.get("title"), p.get("content"), p.get("date"), soundUrl });
		return answer(200, "{\"id\":\"" + id + "\"}");
	}

	private static Integer parseId(String id) {
		try {
			return Integer.valueOf(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean given(String value) {
		return value != null && !value.isEmpty() && !value.equals("null");
	}

	/** The form body; a sound comes last, after "&sound=", as raw Base64 lines. */
	private static Map<String, String> form(String body) {
		Map<String, String> map = new HashMap<String, String>();
		int sound = body.indexOf("sound=");
		if (sound == 0 || sound > 0 && body.charAt(sound - 1) == '&') {
			map.put("sound", body.substring(sound + 6));
			body = body.substring(0, Math.max(0, sound - 1));
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String answer(int code, String data) {
		return "{\"code\":" + code + ",\"data\":" + data + "}";
	}

	private static String json(String s) {
		if (s == null) {
			return "\"\"";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** A solid square whose colour comes from the picture's name. */
	private static byte[] avatar(String name) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
