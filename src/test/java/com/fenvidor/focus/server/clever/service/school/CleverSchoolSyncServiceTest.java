/*
 * Runs the Clever school sync inside a full Spring Boot server on a random port, against a local
 * HTTP stub that serves a roster from a temporary JSON file. Each test first restores the example
 * roster into that file, and tests that need other data rewrite it before calling the service.
 * Rows made here are tagged so clean() can find them: accounts end in @maple.example, and
 * districts, schools and standards carry the MARK code. Whole syncs go through the service proxy
 * and single steps through its target, while the Clever school service is a spy whose calls can be
 * counted.
 */
package com.fenvidor.focus.server.clever.service.school;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvidor.focus.server.clever.model.CleverName;
import com.fenvidor.focus.server.clever.model.CleverRoleStudent;
import com.fenvidor.focus.server.clever.model.CleverRoles;
import com.fenvidor.focus.server.clever.model.CleverStudent;
import com.fenvidor.focus.server.clever.service.CleverService;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.repository.DistrictRepository;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.standard.service.StandardService;
import com.sun.net.httpserver.HttpServer;

import cleverapi.CleverApiStub;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;
import org.springframework.test.util.AopTestUtils;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class CleverSchoolSyncServiceTest {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * Tag written into registration_code and standard_name_es of the rows this class creates;
	 * clean() deletes by it.
	 */
	private static final String MARK = "t3-test";
	private static final File ROSTER;
	private static final HttpServer STUB;

	static {
		// Static initialisers cannot throw checked exceptions, so file and stub failures are
		// wrapped; the stub is running before Spring reads the property source below.
		try {
			ROSTER = File.createTempFile("roster", ".json");
			ROSTER.deleteOnExit();
			// The stub gets the same client id and secret that cleverSettings registers for the
			// application.
			STUB = CleverApiStub.start(0, ROSTER, "test-client", "test-secret");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void cleverSettings(DynamicPropertyRegistry registry) {
		// The port is read back from the running stub, since 0 was passed when starting it.
		String url = "http://127.0.0.1:" + STUB.getAddress().getPort();
		registry.add("clever.oauth-url", () -> url);
		registry.add("clever.api-url", () -> url);
		registry.add("clever.client-id", () -> "test-client");
		registry.add("clever.client-secret", () -> "test-secret");
	}

	@AfterAll
	static void stopStub() {
		STUB.stop(0);
	}

	@Autowired CleverSchoolSyncService syncService;
	@Autowired CleverService cleverService;
	/**
	 * A spy keeps the real CleverSchoolService behaviour but records calls, which
	 * pagingStopsOnAShortOrEmptyPage counts with verify.
	 */
	@MockitoSpyBean CleverSchoolService cleverSchoolService;
	@Autowired StandardService standardService;
	@Autowired SchoolRepository schoolRepository;
	@Autowired DistrictRepository districtRepository;
	@Autowired JdbcTemplate jdbc;
	@LocalServerPort int port;

	@BeforeEach
	void serveExampleRoster() throws Exception {
		// Removes leftovers of an earlier run that stopped before @AfterEach ran.
		clean();
		// Tests rewrite the shared roster file, so the example in stubs/cleverapi is copied back
		// before every test; the path is relative to the working directory.
		MAPPER.writeValue(ROSTER, MAPPER.readTree(new File("stubs/cleverapi/roster.json")));
	}

	@AfterEach
	void clean() {
		// These SELECTs are pasted in as subqueries, so each DELETE below evaluates them again;
		// accounts and schools therefore go last, because deleting them first would make the
		// subqueries find nothing and leave dependent rows behind.
		String students = "SELECT s.student_id FROM student s JOIN account a ON s.account_id = a.account_id WHERE a.username LIKE '%@maple.example'";
		String instructors = "SELECT i.instructor_id FROM instructor i JOIN account a ON i.account_id = a.account_id WHERE a.username LIKE '%@maple.example'";
		String schools = "SELECT school_id FROM school WHERE registration_code = '" + MARK + "'";
		jdbc.update("DELETE FROM student_group WHERE student_id IN (" + students + ")");
		jdbc.update("DELETE FROM access_code WHERE student_id IN (" + students + ")");
		jdbc.update("DELETE FROM instructor_group WHERE instructor_id IN (" + instructors + ")");
		// Classes are found by school, not by member, so they must go while the tagged school
		// still exists.
		jdbc.update("DELETE FROM class WHERE school_id IN (" + schools + ")");
		jdbc.update("DELETE FROM student WHERE student_id IN (" + students + ")");
		jdbc.update("DELETE FROM instructor WHERE instructor_id IN (" + instructors + ")");
		jdbc.update("DELETE FROM account WHERE username LIKE '%@maple.example'");
		jdbc.update("DELETE FROM school WHERE registration_code = ?", MARK);
		jdbc.update("DELETE FROM district WHERE registration_code = ?", MARK);
		jdbc.update("DELETE FROM standard WHERE standard_name_es = ?", MARK);
	}

	@Test
	void syncSchoolNonAsyncBringsTheRosterAndDeletesGoneSections() throws Exception {
		ObjectNode roster = (ObjectNode) MAPPER.readTree(ROSTER);
		// The roster's grades K and 3 are matched to these standard names, as the student row
		// assertion shows.
		addStandards("K", "3");
		School school = school("d-maple", "sch-maple", false);
		CompletableFuture<String> received = new CompletableFuture<>();
		// The handler completes the future with the first text frame; get waits up to five seconds
		// for the handshake, so the session is open before the sync sends its notification.
		WebSocketSession session = new StandardWebSocketClient().execute(new TextWebSocketHandler() {
			@Override
			protected void handleTextMessage(WebSocketSession s, TextMessage message) {
				received.complete(message.getPayload());
			}
		}, "ws://127.0.0.1:" + port + "/ws/schools/" + school.getSchool_id()).get(5, TimeUnit.SECONDS);

		syncService.syncSchoolNonAsync(school.getSchool_id());

		// The notification reaches this client because RealTimeMessageServiceImpl registered the
		// session under the school id taken from the last path segment.
		assertEquals("{\"type\":\"NOTIFICATION\",\"message\":\"Sync completed for the school.\"}", received.get(5, TimeUnit.SECONDS));
		session.close();
		Map<String, Object> row = jdbc.queryForMap("SELECT school_name, address, sync_progressed, last_sync FROM school WHERE school_id = ?", school.getSchool_id());
		assertEquals("Maple Elementary", row.get("school_name"));
		assertEquals("12 Main St, Springfield, IL 62701", row.get("address"));
		assertEquals(false, row.get("sync_progressed"));
		assertEquals(List.of("st-cara", "t-ana", "t-ben"), jdbc.queryForList("SELECT clever_id FROM instructor WHERE school_id = ? ORDER BY clever_id", String.class, school.getSchool_id()));
		assertEquals(List.of("s-dan K Male 2020-04-12 ACCEPTED", "s-eva 3 Female 2017-09-30 ACCEPTED"), jdbc.queryForList(
				"SELECT CONCAT_WS(' ', s.clever_id, d.standard_name, s.gender, s.date_of_birth, c.status) FROM student s JOIN standard d ON s.standard_id = d.standard_id"
						+ " JOIN access_code c ON c.student_id = s.student_id WHERE s.school_id = ? ORDER BY s.clever_id", String.class, school.getSchool_id()));
		// Each class renders as its Clever id, its teacher, then comma lists of instructor and
		// student members; for example, sec-reading has teacher t-ana, instructors st-cara and
		// t-ana, and students s-dan and s-eva.
		String members = "SELECT CONCAT_WS(' ', c.clever_id, i.clever_id, (SELECT GROUP_CONCAT(x.clever_id ORDER BY x.clever_id) FROM instructor_group g JOIN instructor x ON g.instructor_id = x.instructor_id WHERE g.group_id = c.class_id),"
				+ " (SELECT GROUP_CONCAT(x.clever_id ORDER BY x.clever_id) FROM student_group g JOIN student x ON g.student_id = x.student_id WHERE g.group_id = c.class_id)) FROM class c JOIN instructor i ON c.instructor_id = i.instructor_id WHERE c.school_id = ? ORDER BY c.clever_id";
		assertEquals(List.of("sec-math t-ben t-ben s-eva", "sec-reading t-ana st-cara,t-ana s-dan,s-eva"), jdbc.queryForList(members, String.class, school.getSchool_id()));

		// Second run: sec-math is gone from Clever, so its class and membership rows go too.
		((ArrayNode) roster.get("sections")).remove(1);
		MAPPER.writeValue(ROSTER, roster);
		syncService.syncSchoolNonAsync(school.getSchool_id());
		assertEquals(List.of("sec-reading t-ana st-cara,t-ana s-dan,s-eva"), jdbc.queryForList(members, String.class, school.getSchool_id()));
		// Counts membership rows whose group has no class anywhere in the database; the sum must
		// be zero after the removal.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM student_group g LEFT JOIN class c ON g.group_id = c.class_id WHERE c.class_id IS NULL", Integer.class)
				+ jdbc.queryForObject("SELECT COUNT(*) FROM instructor_group g LEFT JOIN class c ON g.group_id = c.class_id WHERE c.class_id IS NULL", Integer.class));

		// Long.MAX_VALUE serves as an id that no saved school has, so the service answers with a
		// 404 exception.
		ResponseStatusException missing = assertThrows(ResponseStatusException.class, () -> syncService.syncSchoolNonAsync(Long.MAX_VALUE));
		assertEquals(404, missing.getStatusCode().value());
		assertEquals("School is not found.", missing.getReason());
	}

	@Test
	void pagingStopsOnAShortOrEmptyPage() throws Exception {
		// 250 teachers give pages of 100, 100 and 50, so the short third page ends the loop; 200
		// give 100, 100 and 0, so an empty third page ends it; either way exactly three requests
		// are made.
		for (int total : new int[] {250, 200}) {
			ObjectNode roster = MAPPER.createObjectNode().put("district", "d-paging");
			roster.putArray("schools").addObject().put("id", "sch-paging");
			ArrayNode users = roster.putArray("users");
			for (int i = 1; i <= total; i++) {
				// Ids run from t-1001 up with four digits, so the 100th teacher is t-1100 and the
				// 200th is t-1200.
				users.addObject().put("id", "t-" + (1000 + i)).putObject("roles").putObject("teacher").put("school", "sch-paging");
			}
			MAPPER.writeValue(ROSTER, roster);
			// Token from the stub for the paging district; the verifications expect this same
			// value in every request.
			String token = cleverService.getAccessTokenByDistrictCleverId("d-paging").getAccess_token();
			// Both loop rounds share one spy, so its recorded calls are reset before each round is
			// verified.
			clearInvocations(cleverSchoolService);

			LinkedHashSet<?> teachers = impl().getCleverInstructors("sch-paging", token, null);

			assertEquals(total, teachers.size());
			// The first request has no cursor; each later one starts after the last id of the
			// previous hundred.
			verify(cleverSchoolService).getCleverInstructorsByCleverSchool(eq(token), eq("sch-paging"), eq(100), isNull(), isNull(), eq("true"));
			verify(cleverSchoolService).getCleverInstructorsByCleverSchool(eq(token), eq("sch-paging"), eq(100), eq("t-1100"), isNull(), eq("true"));
			verify(cleverSchoolService).getCleverInstructorsByCleverSchool(eq(token), eq("sch-paging"), eq(100), eq("t-1200"), isNull(), eq("true"));
			verify(cleverSchoolService, times(3)).getCleverInstructorsByCleverSchool(any(), any(), anyInt(), any(), any(), any());
		}
	}

	@Test
	void studentsGetGradeGenderAndEthnicityRules() {
		addStandards("K", "3");
		School school = school("d-maple", "sch-maple", false);
		// The inputs cover a PreKindergarten and a Kindergarten grade that both end up as K, the
		// genders M, F, X and null, and a Hispanic flag of Y on an Asian student.
		LinkedHashSet<CleverStudent> students = new LinkedHashSet<>(List.of(
				student("r-1", "PreKindergarten", "M", "Caucasian", "N"),
				student("r-2", "3", "F", "American Indian", "N"),
				student("r-3", "Kindergarten", "X", "Black or African American", "N"),
				student("r-4", "3", "F", "Asian", "Y"),
				student("r-5", "3", null, "Asian", null)));
		// Each student renders as standard, then gender or '-' when null, then ethnicity and the
		// auto-show flag; adding 0 turns the flag into a number.
		String rows = "SELECT CONCAT_WS('|', d.standard_name, COALESCE(s.gender, '-'), s.ethnicity, s.should_auto_show_assessment + 0) FROM student s JOIN standard d ON s.standard_id = d.standard_id WHERE s.school_id = ? ORDER BY s.clever_id";

		impl().syncStudents(school.getSchool_id(), students, standardService.getAllStandardsOrderByStandardIdAsc());
		// New students keep the raw Clever race.
		assertEquals(List.of("K|Male|Caucasian|1", "3|Female|American Indian|1", "K|-|Black or African American|1", "3|Female|Asian|1", "3|-|Asian|1"),
				jdbc.queryForList(rows, String.class, school.getSchool_id()));

		// The same students again, now on the path for rows that already exist, where ethnicity is
		// relabelled.
		impl().syncStudents(school.getSchool_id(), students, standardService.getAllStandardsOrderByStandardIdAsc());
		// Existing students get the renamed labels; the Hispanic flag wins over race.
		assertEquals(List.of("K|Male|White European|1", "3|Female|Native Americans/Alaska Natives|1", "K|-|Black/African American|1", "3|Female|Hispanic, Latino, or Spanish origin|1", "3|-|Asian|1"),
				jdbc.queryForList(rows, String.class, school.getSchool_id()));
	}

	@Test
	void progressFlagSkipsARunningSyncAndIsClearedAfterAFailure() {
		// Starting with the flag set, the sync leaves both the flag and the empty school name
		// untouched, so a school already marked as syncing is skipped.
		School running = school("d-maple", "sch-maple", true);
		syncService.syncSchoolNonAsync(running.getSchool_id());
		assertTrue(schoolRepository.findBySchoolId(running.getSchool_id()).isSync_progressed());
		assertNull(schoolRepository.findBySchoolId(running.getSchool_id()).getSchool_name());

		// The stub has no token for this district, so the sync fails after setting the flag.
		School failing = school("d-unknown", "sch-maple", false);
		// The call returns normally; the failure shows only as the cleared flag and a name that
		// was never filled.
		syncService.syncSchoolNonAsync(failing.getSchool_id());
		School after = schoolRepository.findBySchoolId(failing.getSchool_id());
		assertFalse(after.isSync_progressed());
		assertNull(after.getSchool_name());
	}

	// The bean is an interface proxy for @Async; its public steps are called on the target.
	private CleverSchoolSyncServiceImpl impl() {
		return AopTestUtils.getUltimateTargetObject(syncService);
	}

	private void addStandards(String... names) {
		// Standards are tagged with MARK in standard_name_es so clean() removes them.
		Arrays.stream(names).forEach(name -> jdbc.update("INSERT INTO standard (standard_name, standard_name_es) VALUES (?, ?)", name, MARK));
	}

	/**
	 * Saves a tagged district first, since the school refers to its id, and returns the saved
	 * school whose id the tests pass to the service.
	 */
	private School school(String districtCleverId, String schoolCleverId, boolean syncProgressed) {
		District district = new District();
		district.setClever_id(districtCleverId);
		district.setRegistration_code(MARK);
		districtRepository.save(district);
		School school = new School();
		school.setClever_id(schoolCleverId);
		school.setDistrict_id(district.getDistrict_id());
		school.setRegistration_code(MARK);
		school.setSync_progressed(syncProgressed);
		return schoolRepository.save(school);
	}

	private static CleverStudent student(String id, String grade, String gender, String race, String hispanic) {
		CleverRoleStudent role = new CleverRoleStudent();
		role.setGrade(grade);
		role.setGender(gender);
		role.setRace(race);
		role.setHispanic_ethnicity(hispanic);
		role.setDob("01/15/2018");
		CleverRoles roles = new CleverRoles();
		roles.setStudent(role);
		CleverName name = new CleverName();
		name.setFirst("First " + id);
		name.setLast("Last " + id);
		CleverStudent student = new CleverStudent();
		student.setId(id);
		student.setEmail(id + "@maple.example");
		student.setName(name);
		student.setRoles(roles);
		return student;
	}

}
