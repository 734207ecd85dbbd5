/*
 * Stand-in for the outside SEL analytics service, for running and testing on this machine.
 * It answers the four *UpdateClient calls ("occurrence and occurrence average by student ids and
 * dates") by reading the update rows and the text table of each area from the server's own
 * database: for every text, how often the given students reported it between the two dates, and
 * that count per student. A relationship-skills update may hold several texts separated by commas.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=selanalytics.SelAnalyticsStub -Dexec.args="8091 jdbc:mariadb://127.0.0.1:3306/app?user=root"
 */
package selanalytics;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelAnalyticsStub {

	private static final String PATH_END = "/occurrence-and-occurrence-average";
	private static final String[] AREAS = {"self-management", "relationship-skills", "social-awareness", "responsible-decision-making"};
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		String jdbcUrl = args.length > 1 ? args[1] : "jdbc:mariadb://127.0.0.1:3306/app?user=root";
		start(port, jdbcUrl);
		System.out.println("SEL analytics stub listening on port " + port);
	}

	public static HttpServer start(int port, String jdbcUrl) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		for (String area : AREAS) {
			server.createContext("/" + area + PATH_END, exchange -> answer(exchange, area.replace('-', '_'), jdbcUrl));
		}
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String table, String jdbcUrl) throws IOException {
		int status = 200;
		byte[] body;
		try {
			JsonNode request = MAPPER.readTree(exchange.getRequestBody());
			body = MAPPER.writeValueAsBytes(occurrences(request, table, jdbcUrl));
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e.getMessage()).getBytes();
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static List<Map<String, Object>> occurrences(JsonNode request, String table, String jdbcUrl) throws SQLException, java.text.ParseException {
		List<Long> studentIds = new ArrayList<>();
		request.path("student_ids").forEach(id -> studentIds.add(id.asLong()));
		String category = request.path("assessmentChildCategory").path("name").asText(null);
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Connection connection = DriverManager.getConnection(jdbcUrl)) {
			Map<String, String> texts = texts(connection, table, category);
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (String reported : reportedTexts(connection, table, studentIds, date(request, "from_date"), date(request, "to_date"))) {
				for (String text : reported.split("\\s*,\\s*")) {
					counts.merge(text.trim().toLowerCase(), 1, Integer::sum);
				}
			}
			for (Map.Entry<String, String> text : texts.entrySet()) {
				int occurrence = counts.getOrDefault(text.getKey().trim().toLowerCase(), 0);
				double average = studentIds.isEmpty() ? 0.0 : (double) occurrence / studentIds.size();
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("text", text.getKey());
				row.put("text_es", text.getValue());
				row.put("occurrence", occurrence);
				row.put("occurrence_average", BigDecimal.valueOf(average).setScale(2, RoundingMode.HALF_UP));
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, String> texts(Connection connection, String table, String category) throws SQLException {
		String sql = "SELECT text, text_es FROM " + table + "_text" + (category == null ? "" : " WHERE assessment_child_category = ?") + " ORDER BY " + table + "_text_id";
		Map<String, String> texts = new LinkedHashMap<>();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			if (category != null) {
				statement.setString(1, category);
			}
			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					texts.put(resultSet.getString(1), resultSet.getString(2));
				}
			}
		}
		return texts;
	}

	private static List<String> reportedTexts(Connection connection, String table, List<Long> studentIds, Timestamp from, Timestamp to) throws SQLException {
		if (studentIds.isEmpty()) {
			return Collections.emptyList();
		}
		String sql = "SELECT text FROM " + table + "_update WHERE student_id IN (" + String.join(",", Collections.nCopies(studentIds.size(), "?")) + ") AND created_at BETWEEN ? AND ?";
		List<String> reported = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			int index = 1;
			for (Long studentId : studentIds) {
				statement.setLong(index++, studentId);
			}
			statement.setTimestamp(index++, from);
			statement.setTimestamp(index, to);
			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					reported.add(resultSet.getString(1));
				}
			}
		}
		return reported;
	}

	private static Timestamp date(JsonNode request, String field) throws java.text.ParseException {
		JsonNode value = request.path(field);
		if (value.isNumber()) {
			return new Timestamp(value.asLong());
		}
		return value.isTextual() ? new Timestamp(new StdDateFormat().parse(value.asText()).getTime()) : null;
	}

}
