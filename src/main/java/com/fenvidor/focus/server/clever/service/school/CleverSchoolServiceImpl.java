/*
 * Calls the Clever REST API and turns its JSON into the Clever model classes. Each method sends a
 * GET to the base URL from clever.api-url with the caller's token as a bearer header. It reads the
 * body as a JsonNode tree and converts the nested data nodes with the injected ObjectMapper. The
 * four listing methods all go through getPage and differ only in collection and role, so teachers
 * and staff both come back as CleverInstructor.
 */
package com.fenvidor.focus.server.clever.service.school;

import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverSchool;
import com.fenvidor.focus.server.clever.model.CleverSection;
import com.fenvidor.focus.server.clever.model.CleverStudent;

import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;
import org.springframework.web.util.UriBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads a school's records from the Clever API (v3.0) with a district-app bearer token.
 */
@Service
public class CleverSchoolServiceImpl implements CleverSchoolService {

	/**
	 * Built once with the base URL only. The token is a per-call argument, so each request sets it
	 * instead of a default header.
	 */
	private final RestClient restClient;
	/**
	 * The injected ObjectMapper bean, so field mapping follows the application's Jackson
	 * configuration.
	 */
	private final ObjectMapper objectMapper;

	public CleverSchoolServiceImpl(RestClient.Builder builder, ObjectMapper objectMapper, @Value("${clever.api-url}") String apiUrl) {
		this.restClient = builder.baseUrl(apiUrl).build();
		this.objectMapper = objectMapper;
	}

	@Override
	public CleverSchool getCleverSchoolById(String accessToken, String schoolCleverId) {
		JsonNode response = restClient.get()
				.uri("/v3.0/schools/{id}", schoolCleverId)
				.headers(headers -> headers.setBearerAuth(accessToken))
				.retrieve()
				.body(JsonNode.class);
		// The school is the top-level data object of this response, unlike list responses, where
		// each item nests its own data.
		return objectMapper.convertValue(response.path("data"), CleverSchool.class);
	}

	@Override
	public LinkedHashSet<CleverInstructor> getCleverInstructorsByCleverSchool(String access_token, String school_clever_id, int limit, String starting_after, String ending_before, String primary) {
		// Teachers come from the users collection filtered with role=teacher.
		return getPage(access_token, "users", school_clever_id, "teacher", limit, starting_after, ending_before, primary, CleverInstructor.class);
	}

	@Override
	public LinkedHashSet<CleverInstructor> getCleverStaffByCleverSchool(String access_token, String school_clever_id, int limit, String starting_after, String ending_before, String primary) {
		// Same collection and result type as teachers but with role=staff, so the two lists cannot
		// be told apart by type.
		return getPage(access_token, "users", school_clever_id, "staff", limit, starting_after, ending_before, primary, CleverInstructor.class);
	}

	@Override
	public LinkedHashSet<CleverStudent> getCleverStudentsByCleverSchool(String access_token, String school_clever_id, int limit, String starting_after, String ending_before, String primary) {
		return getPage(access_token, "users", school_clever_id, "student", limit, starting_after, ending_before, primary, CleverStudent.class);
	}

	@Override
	public LinkedHashSet<CleverSection> getCleverSectionsByCleverSchool(String access_token, String school_clever_id, int limit, String starting_after, String ending_before) {
		// Sections pass a null role and a null primary, so neither query parameter is sent.
		return getPage(access_token, "sections", school_clever_id, null, limit, starting_after, ending_before, null, CleverSection.class);
	}

	/**
	 * One page of /v3.0/schools/{id}/{collection}. Each element of the response's data list wraps
	 * the record in its own data field. Null parameters are left out of the query.
	 */
	private <T> LinkedHashSet<T> getPage(String accessToken, String collection, String schoolCleverId, String role, int limit, String startingAfter, String endingBefore, String primary, Class<T> type) {
		JsonNode response = restClient.get()
				.uri(uriBuilder -> {
					// The collection is joined into the path text, while the school id stays a
					// {id} template variable for build to expand and encode.
					UriBuilder builder = uriBuilder.path("/v3.0/schools/{id}/" + collection).queryParam("limit", limit);
					// Each optional filter is added only when it is non-null. For example, a first
					// teacher page with limit 100 and no cursors becomes
					// /v3.0/schools/S1/users?limit=100&role=teacher.
					if (role != null) {
						builder.queryParam("role", role);
					}
					if (startingAfter != null) {
						builder.queryParam("starting_after", startingAfter);
					}
					if (endingBefore != null) {
						builder.queryParam("ending_before", endingBefore);
					}
					if (primary != null) {
						builder.queryParam("primary", primary);
					}
					// Expands {id} with the school's Clever id and produces the final URI.
					return builder.build(schoolCleverId);
				})
				.headers(headers -> headers.setBearerAuth(accessToken))
				.retrieve()
				.body(JsonNode.class);
		// None of the model classes override equals, so records compare by identity and the set
		// never drops one as a duplicate.
		LinkedHashSet<T> records = new LinkedHashSet<>();
		// path returns a missing node instead of null, and iterating it yields nothing, so a
		// response with no data list gives an empty set.
		for (JsonNode item : response.path("data")) {
			records.add(objectMapper.convertValue(item.path("data"), type));
		}
		return records;
	}

}
