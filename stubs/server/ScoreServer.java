package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, for local play and tests; the real server is not part of
 * this project. It answers on a local port as the game's web site, reached through the JVM's HTTP
 * proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the URLs in the game stay:
 * - /leaderboard.php?postresult=HEX (GET query or POST body): a level score, "level,score,name,
 *   device,version" in hex; the game's CipherHelper stand-in passes bytes through, so the hex is
 *   plain text here. Answers "OK".
 * - /a.php?postresult=HEX: the session request; answered with the operator's command.
 * - /leaderboard.php: the high-score page, every score held, best first;
 *   /leaderboard.php?player=NAME: the personal page, the scores of that player.
 * - /: the site's home page.
 * Scores are kept in memory while it runs.
 *
 * Run: java stubs/server/ScoreServer.java [port] [command]  (port 8080, command "A" by default).
 * The command ("A", "B" or "C") can be changed while it runs by typing it on its console.
 */
public final class ScoreServer {

	private final HttpServer http;
	private final List<String[]> scores = new ArrayList<String[]>();
	private volatile String command = "A";

	public ScoreServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void setCommand(String command) {
		this.command = command;
	}

	/** The scores held, best first, each {level, score, name}; only those of player when not null. */
	public synchronized List<String[]> getScores(String player) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] s : scores) {
			if (player == null || s[2].equals(player)) list.add(s);
		}
		list.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String payload = param(body, "postresult");
		if (payload == null) payload = param(query, "postresult");
		String answer;
		String type = "text/plain";
		if (path.endsWith("/a.php")) {
			answer = command;
		} else if (path.endsWith("/leaderboard.php") && payload != null) {
			String[] f = fromHex(payload).split(",");
			synchronized (this) {
				scores.add(new String[] {f[0], f[1], f[2]});
			}
			System.out.println("score level " + f[0] + " " + f[1] + " by " + f[2]);
			answer = "OK";
		} else if (path.endsWith("/leaderboard.php")) {
			String player = exchange.getRequestURI().getQuery() == null ? null : param(exchange.getRequestURI().getQuery(), "player");
			answer = page(player);
			type = "text/html";
		} else if (path.equals("/")) {
			answer = "<html><body><h1>Mushroom Bounce</h1><p><a href=\"/leaderboard.php\">High Scores</a></p></body></html>";
			type = "text/html";
		} else {
			send(exchange, 404, "text/plain", "not found");
			return;
		}
		send(exchange, 200, type, answer);
	}

	private String page(String player) {
		StringBuilder html = new StringBuilder("<html><body><h1>");
		html.append(player == null ? "High Scores" : "Scores of " + escape(player)).append("</h1><table>");
		html.append("<tr><th>Player</th><th>Level</th><th>Score</th></tr>");
		for (String[] s : getScores(player)) {
			html.append("<tr><td>").append(escape(s[2])).append("</td><td>").append(escape(s[0]))
					.append("</td><td>").append(escape(s[1])).append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String param(String text, String name) {
		if (text == null) return null;
		for (String pair : text.split("&")) {
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		return null;
	}

	/** The payload is the hex of the bytes the game's CipherHelper stand-in hands back unchanged. */
	private static String fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) server.setCommand(args[1]);
		server.start();
		System.out.println("score server on 127.0.0.1:" + server.getPort() + ", command " + server.command
				+ "; type A, B or C and Enter to change the command");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null; ) {
			if (!line.trim().isEmpty()) {
				server.setCommand(line.trim());
				System.out.println("command " + line.trim());
			}
		}
	}
}
