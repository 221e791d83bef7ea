// Stand-in for the results server that Sync fetches get_all.php from, which cannot be reached
// here. Start: java stubs/SyncServer.java PORT DATAFILE, then point the app at it with the JDK's
// proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Answers GET /api3/get_all.php?last=MILLIS with {"matches":[...],"teams":[...]}: the rows of the data
 * file changed after last. The file is read on every request. One row a line, # starts a comment:
 * CHANGED_MILLIS match _id team_a team_b date points_a points_b stage
 * CHANGED_MILLIS team flag won drawn lost points
 */
public class SyncServer {

	private static final String[] MATCH_FIELDS = {"_id", "team_a", "team_b", "date", "points_a", "points_b", "stage"};
	private static final String[] TEAM_FIELDS = {"flag", "won", "drawn", "lost", "points"};

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Results server on port " + args[0] + ", serving " + args[1]);
	}

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api3/get_all.php", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		if (!exchange.getRequestMethod().equals("GET")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		long last = 0;
		String query = exchange.getRequestURI().getQuery();
		if (query != null && query.startsWith("last=")) {
			last = Long.parseLong(query.substring(5));
		}
		StringBuilder matches = new StringBuilder();
		StringBuilder teams = new StringBuilder();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] cells = line.trim().split("\\s+");
			if (line.trim().isEmpty() || cells[0].startsWith("#") || Long.parseLong(cells[0]) <= last) {
				continue;
			}
			boolean match = cells[1].equals("match");
			StringBuilder into = match ? matches : teams;
			String[] fields = match ? MATCH_FIELDS : TEAM_FIELDS;
			into.append(into.length() == 0 ? "{" : ",{");
			for (int i = 0; i < fields.length; i++) {
				into.append(i == 0 ? "" : ",").append('"').append(fields[i]).append("\":").append(Long.parseLong(cells[i + 2]));
			}
			into.append('}');
		}
		byte[] body = ("{\"matches\":[" + matches + "],\"teams\":[" + teams + "]}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
