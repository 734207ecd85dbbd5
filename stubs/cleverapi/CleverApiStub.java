/*
 * Stand-in for the Clever API, for running and testing on this machine. It serves one district's
 * roster from a JSON file (read again on every request, so edits show at once):
 *   {"district": "<id>", "schools": [...], "users": [...], "sections": [...]}
 * with users carrying roles.teacher / roles.staff / roles.student (each with "school" and
 * "schools"), and sections carrying "school", "teacher", "teachers" and "students".
 *
 * Endpoints, as the server's CleverService and CleverSchoolService call them:
 *   GET /oauth/tokens?owner_type=district&district=<id>   (Basic auth: client id and secret)
 *   GET /v3.0/schools/{id}
 *   GET /v3.0/schools/{id}/users?role=teacher|staff|student&primary=true
 *   GET /v3.0/schools/{id}/sections
 * The /v3.0 calls need "Authorization: Bearer <the district's token>". Lists page in file order
 * with limit (default 100), starting_after and ending_before.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=cleverapi.CleverApiStub -Dexec.args="8093 stubs/cleverapi/roster.json local-client local-secret"
 */
package cleverapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public class CleverApiStub {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		String roster = args.length > 1 ? args[1] : "stubs/cleverapi/roster.json";
		HttpServer server = start(port, new File(roster), args.length > 2 ? args[2] : "local-client", args.length > 3 ? args[3] : "local-secret");
		System.out.println("Clever API stub listening on port " + server.getAddress().getPort() + ", roster " + roster);
	}

	/**
	 * Port 0 picks a free port; read it from the returned server's address.
	 */
	public static HttpServer start(int port, File roster, String clientId, String clientSecret) throws IOException {
		byte[] random = new byte[20];
		new SecureRandom().nextBytes(random);
		String token = HexFormat.of().formatHex(random);
		String basic = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth/tokens", exchange -> answer(exchange, () -> {
			if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				return error(401, "invalid client credentials");
			}
			String district = MAPPER.readTree(roster).path("district").asText();
			String asked = query(exchange).get("district");
			ArrayNode data = MAPPER.createArrayNode();
			if (asked == null || asked.equals(district)) {
				ObjectNode entry = data.addObject();
				entry.put("id", "token-" + district);
				entry.putObject("owner").put("type", "district").put("id", district);
				entry.put("access_token", token);
			}
			return reply(200, MAPPER.createObjectNode().set("data", data));
		}));
		server.createContext("/v3.0/schools/", exchange -> answer(exchange, () -> {
			if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				return error(401, "invalid token");
			}
			JsonNode file = MAPPER.readTree(roster);
			String[] path = exchange.getRequestURI().getPath().substring("/v3.0/schools/".length()).split("/");
			JsonNode school = null;
			for (JsonNode candidate : file.path("schools")) {
				if (candidate.path("id").asText().equals(path[0])) {
					school = candidate;
				}
			}
			if (school == null || path.length > 2) {
				return error(404, "not found");
			}
			if (path.length == 1) {
				return reply(200, MAPPER.createObjectNode().set("data", school));
			}
			Map<String, String> query = query(exchange);
			List<JsonNode> records = new ArrayList<>();
			if (path[1].equals("users")) {
				for (JsonNode user : file.path("users")) {
					if (hasRole(user, path[0], query.get("role"), "true".equals(query.get("primary")))) {
						records.add(user);
					}
				}
			} else if (path[1].equals("sections")) {
				for (JsonNode section : file.path("sections")) {
					if (section.path("school").asText().equals(path[0])) {
						records.add(section);
					}
				}
			} else {
				return error(404, "not found");
			}
			return reply(200, page(records, path[1], query));
		}));
		server.start();
		return server;
	}

	/**
	 * A user belongs to the school through the asked role (any role when none is asked): as its
	 * primary school, or, unless primary=true, also as one of its schools.
	 */
	private static boolean hasRole(JsonNode user, String schoolId, String role, boolean primary) {
		List<JsonNode> roles = new ArrayList<>();
		user.path("roles").fields().forEachRemaining(entry -> {
			if (role == null || entry.getKey().equals(role)) {
				roles.add(entry.getValue());
			}
		});
		for (JsonNode value : roles) {
			if (value.path("school").asText().equals(schoolId)) {
				return true;
			}
			if (!primary) {
				for (JsonNode school : value.path("schools")) {
					if (school.asText().equals(schoolId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The records after starting_after (or the last ones before ending_before), at most limit of
	 * them, each wrapped as {"data": record, "uri": ...}.
	 */
	private static JsonNode page(List<JsonNode> records, String kind, Map<String, String> query) {
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
		int from = 0;
		int to = records.size();
		if (query.containsKey("starting_after")) {
			from = indexOf(records, query.get("starting_after")) + 1;
			to = Math.min(records.size(), from + limit);
		} else if (query.containsKey("ending_before")) {
			to = Math.max(0, indexOf(records, query.get("ending_before")));
			from = Math.max(0, to - limit);
		} else {
			to = Math.min(records.size(), limit);
		}
		ArrayNode data = MAPPER.createArrayNode();
		for (JsonNode record : records.subList(from, Math.max(from, to))) {
			ObjectNode item = data.addObject();
			item.set("data", record);
			item.put("uri", "/v3.0/" + kind + "/" + record.path("id").asText());
		}
		return MAPPER.createObjectNode().set("data", data);
	}

	/**
	 * An unknown id gives -1, so starting_after it starts at the beginning and ending_before it
	 * returns nothing.
	 */
	private static int indexOf(List<JsonNode> records, String id) {
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).path("id").asText().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private interface Handler {
		Reply handle() throws IOException;
	}

	private record Reply(int status, JsonNode body) {
	}

	private static Reply reply(int status, JsonNode body) {
		return new Reply(status, body);
	}

	private static Reply error(int status, String message) {
		return reply(status, MAPPER.createObjectNode().put("error", message));
	}

	private static void answer(HttpExchange exchange, Handler handler) throws IOException {
		Reply result;
		try {
			result = handler.handle();
		} catch (Exception e) {
			result = error(500, String.valueOf(e.getMessage()));
		}
		byte[] body = MAPPER.writeValueAsBytes(result.body());
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(result.status(), body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

}
