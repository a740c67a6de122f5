import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the train and traffic servers at app.citytimes.example, which can't be had here.
 * The MIDlets reach it through the JVM proxy setting (http.proxyHost/http.proxyPort); requests
 * are routed by their path.
 * <ul>
 * <li>TrainServlet?method=nextTrain&route=&from=&to=[&date=ms]: hands the route's inbound and
 * outbound tables from the timetable file to the project's TrainRoute and writes its getRoutes
 * answer, one "start - end" line a train.</li>
 * <li>TrafficServlet?method=listTimes&street=&direction=: writes the travel-times file's lines for
 * that street and direction, or 404 when the file has none.</li>
 * </ul>
 * Timetable lines: route|inbound or outbound|station|time of train 1|time of train 2|..., "HH:mm"
 * or empty where the train doesn't stop; each table's rows in its own order. Travel-times lines:
 * street|direction|text. Lines starting with # are comments.
 * Usage: StandInServer PORT TIMETABLE_FILE TRAVEL_TIMES_FILE
 */
public class StandInServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
		System.out.println("Stand-in server on port " + server.getAddress().getPort());
	}

	/** Port 0 picks a free port; the server listens on this machine only. */
	public static HttpServer start(int port, Path timetable, Path travelTimes) throws IOException {
		Map<String, List<String[]>> tables = read(timetable);
		Map<String, List<String[]>> times = read(travelTimes);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/chicago/servlet/TrainServlet", exchange -> answer(exchange, query -> {
			String route = query.get("route");
			TrainRoute trainRoute = TrainRoute.getTrainRoute(route);
			trainRoute.setInboundStations(table(tables, route + "|inbound"));
			trainRoute.setOutboundStations(table(tables, route + "|outbound"));
			String date = query.get("date");
			Route[] routes = trainRoute.getRoutes(query.get("from"), query.get("to"),
					date == null ? new Date() : new Date(Long.parseLong(date)));
			StringBuilder lines = new StringBuilder();
			for (Route r : routes) {
				lines.append(r.getDisplayStartTime()).append(" - ").append(r.getDisplayEndTime()).append('\n');
			}
			return lines.toString();
		}));
		server.createContext("/chicago/servlet/TrafficServlet", exchange -> answer(exchange, query -> {
			List<String[]> rows = times.get(query.get("street") + "|" + query.get("direction"));
			if (rows == null) {
				return null;
			}
			StringBuilder lines = new StringBuilder();
			for (String[] row : rows) {
				lines.append(row[0]).append('\n');
			}
			return lines.toString();
		}));
		server.start();
		return server;
	}

	/** Groups the file's rows by their first two fields, in file order; empty fields become null. */
	private static Map<String, List<String[]>> read(Path file) throws IOException {
		Map<String, List<String[]>> groups = new HashMap<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\\|", -1);
			String[] row = new String[fields.length - 2];
			for (int i = 0; i < row.length; i++) {
				row[i] = fields[i + 2].isBlank() ? null : fields[i + 2].trim();
			}
			groups.computeIfAbsent(fields[0] + "|" + fields[1], k -> new ArrayList<>()).add(row);
		}
		return groups;
	}

	private static String[][] table(Map<String, List<String[]>> tables, String key) {
		List<String[]> rows = tables.get(key);
		return rows == null ? null : rows.toArray(new String[0][]);
	}

	interface Answer {
		String lines(Map<String, String> query);
	}

	/** Writes the answer as text: 404 when the data holds nothing for it, 500 when it fails. */
	private static void answer(HttpExchange exchange, Answer answer) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		String body;
		try {
			body = answer.lines(query);
			if (body == null) {
				status = 404;
				body = "nothing for " + query + "\n";
			}
		} catch (RuntimeException e) {
			status = 500;
			body = e + "\n";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
