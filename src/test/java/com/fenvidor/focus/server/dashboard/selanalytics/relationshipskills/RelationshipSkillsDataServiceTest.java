/*
 * Integration tests for the relationship-skills dashboard service, run against the test-profile
 * database and, for two of them, a local HTTP stub of the analytics service. Before each test,
 * fixed rows with ids from 6001 are inserted through JdbcTemplate and the Spanish locale is set;
 * after it, the rows in that id range are deleted and the locale is reset. The stub port is probed
 * before the Spring context starts and published as sel-analytics.url. The stub itself starts on
 * first use, is shared by later tests and is stopped once after all of them. Results are nested
 * maps, read with get and flattened to strings for comparison.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.relationshipskills;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;
import com.fenvidor.focus.server.relationshipskills.service.RelationshipSkillsUpdateService;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import selanalytics.SelAnalyticsStub;

@SpringBootTest
@ActiveProfiles("test")
class RelationshipSkillsDataServiceTest {

	/**
	 * Tables cleared after each test; clean builds each key column as the table name plus "_id",
	 * so every table listed must follow that naming.
	 */
	private static final String[] TABLES = { "access_code", "student", "account", "standard", "gender", "ethnicity",
			"relationship_skills_text", "relationship_skills_update", "socio_emotional_test_result" };

	/**
	 * Static because the static property method sets it before any test instance exists; startStub
	 * later binds the stub to this same port.
	 */
	private static int stubPort;

	/**
	 * One stub for the whole class: null until the first analytics test calls startStub, and
	 * stopped in stopStub.
	 */
	private static HttpServer stub;

	@Autowired
	RelationshipSkillsDataServiceImpl service;

	@Autowired
	RelationshipSkillsUpdateService updateService;

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Read so the stub can open a connection to the same database the service reads.
	 */
	@Value("${spring.datasource.url}")
	String jdbcUrl;

	@DynamicPropertySource
	static void selAnalyticsUrl(DynamicPropertyRegistry registry) {
		// Probes 9600 to 9699 by opening and at once closing a socket; the first port that opens
		// ends the loop and stays in stubPort.
		for (stubPort = 9600; stubPort < 9700; stubPort++) {
			try (ServerSocket socket = new ServerSocket(stubPort)) {
				break;
			} catch (Exception busy) {
			}
		}
		// The supplier builds the URL from the port chosen above, so the service's analytics calls
		// reach the stub.
		registry.add("sel-analytics.url", () -> "http://127.0.0.1:" + stubPort);
	}

	@BeforeEach
	void rows() {
		jdbc.update("INSERT INTO standard (standard_id, standard_name, standard_name_es) VALUES (6001, 'Grade 1', 'Primer grado'), (6002, 'Grade 2', 'Segundo grado')");
		jdbc.update("INSERT INTO gender (gender_id, gender, gender_es) VALUES (6001, 'Female', 'Femenino'), (6002, 'Male', 'Masculino')");
		jdbc.update("INSERT INTO account (account_id, username, created_at) VALUES (6001, 'rs1', '2026-03-01'), (6002, 'rs2', '2026-03-01'), (6003, 'rs3', '2026-03-01')");
		// Student 6003 has no gender, grade or birth date, so it falls out of every group filtered
		// on those.
		jdbc.update("INSERT INTO student (student_id, account_id, gender, standard_id, date_of_birth) VALUES (6001, 6001, 'Female', 6001, '2015-01-01'), (6002, 6002, 'Male', 6002, '2014-01-01'), (6003, 6003, NULL, NULL, NULL)");
		jdbc.update("INSERT INTO ethnicity (ethnicity_id, ethnicity, ethnicity_es) VALUES (6001, 'Asian', 'Asiático')");
		jdbc.update("INSERT INTO access_code (access_code_id, student_id, status) VALUES (6001, 6001, 'ACCEPTED'), (6002, 6002, 'ACCEPTED'), (6003, 6003, 'ACCEPTED')");
		jdbc.update("INSERT INTO relationship_skills_text (relationship_skills_text_id, text, text_es, assessment_child_category) VALUES "
				+ "(6001, 'Sharing', 'Compartir', 'Friendship'), (6002, 'Listening', 'Escuchar', 'Friendship'), (6003, 'Teamwork', 'Trabajo en equipo', 'Cooperation')");
		// Update 6001 holds two options in one text; student 6001 has two updates and student 6002
		// one, all on 2 and 3 March.
		jdbc.update("INSERT INTO relationship_skills_update (relationship_skills_update_id, student_id, text, created_at) VALUES "
				+ "(6001, 6001, 'Sharing, Listening', '2026-03-02 10:00:00'), (6002, 6001, 'Sharing', '2026-03-03 10:00:00'), (6003, 6002, 'Teamwork', '2026-03-03 11:00:00')");
		// Only student 6001 has test results, 12 and 18, whose mean 15 is the competency score the
		// friendship tests expect.
		jdbc.update("INSERT INTO socio_emotional_test_result (socio_emotional_test_result_id, student_id, score, created_at) VALUES (6001, 6001, 12, '2026-03-02'), (6002, 6001, 18, '2026-03-03')");
		// Under the Spanish locale the service is expected to return an "es" block next to "en",
		// and the assertions read both.
		LocaleContextHolder.setLocale(new Locale("es"));
	}

	@AfterEach
	void clean() {
		// The locale is bound to the thread, so it is cleared before later tests run on that
		// thread.
		LocaleContextHolder.resetLocaleContext();
		for (String table : TABLES) {
			jdbc.update("DELETE FROM " + table + " WHERE " + table + "_id BETWEEN 6001 AND 6099");
		}
	}

	@AfterAll
	static void stopStub() {
		// Null when no test in the class needed the analytics service.
		if (stub != null) {
			stub.stop(0);
		}
	}

	/**
	 * The range 1 to 10 March 2026 covers every seeded update and test result.
	 */
	private GetDataDashBoardRequest request() {
		GetDataDashBoardRequest request = new GetDataDashBoardRequest();
		request.setFromDate(Timestamp.valueOf("2026-03-01 00:00:00"));
		request.setToDate(Timestamp.valueOf("2026-03-10 23:59:59"));
		return request;
	}

	private static AssessmentChildCategory category(String name) {
		AssessmentChildCategory category = new AssessmentChildCategory();
		category.setName(name);
		return category;
	}

	/**
	 * Follows the keys one level at a time through nested maps; a missing key gives null, and any
	 * further key after it fails with a NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T get(Object map, String... keys) {
		for (String key : keys) {
			map = ((Map<String, Object>) map).get(key);
		}
		return (T) map;
	}

	@SuppressWarnings("unchecked")
	private static Object fromStub(Object rows) {
		return ((List<Map<String, Object>>) rows).stream()
				.map(row -> row.get("text") + "/" + row.get("text_es") + " " + row.get("occurrence") + " " + row.get("occurrence_average"))
				.collect(Collectors.toList());
	}

	private void startStub() throws Exception {
		if (stub == null) {
			stub = SelAnalyticsStub.start(stubPort, jdbcUrl + (jdbcUrl.contains("?") ? "&" : "?") + "user=root");
		}
	}

	@Test
	void selfReportingAveragesPerDayWeekMonthYearByGender() {
		GetDataDashBoardRequest request = request();
		request.getGenders().addAll(List.of("Female", "Male"));
		Object data = service.getSelfReportingData(request);
		assertEquals("[0.20, 1.00, 2.00, 2.00]", get(data, "en", "Gender", "Female").toString());
		assertEquals("[0.10, 0.50, 1.00, 1.00]", get(data, "en", "Gender", "Male").toString());
		assertEquals("[0.20, 1.00, 2.00, 2.00]", get(data, "es", "Género", "Femenino").toString());
	}

	@Test
	void selfReportingCountsUpdatesPerDay() {
		GetDataDashBoardRequest request = request();
		request.setTimeLine(TimeLine.DAILY);
		// Daily buckets hold one update on 2 March and two, from students 6001 and 6002, on 3
		// March; each language uses its own date format for the labels.
		Object data = service.getSelfReportingData2(request);
		assertEquals("[Mar 02, 2026=1.0, Mar 03, 2026=2.0]", labels(get(data, "en")));
		assertEquals("[02 mar 2026=1.0, 03 mar 2026=2.0]", labels(get(data, "es")));
	}

	private static String labels(List<LabelAndValue> values) {
		return values.stream().map(value -> value.getxLabel() + "=" + value.getValue()).collect(Collectors.toList()).toString();
	}

	@Test
	void demographicComparisonComesFromTheAnalyticsService() throws Exception {
		startStub();
		GetDataDashBoardRequest request = request();
		request.getGenders().add("Female");
		// Only student 6001 is Female, so each average equals its count: Sharing appears in both
		// updates, Listening in one and Teamwork in none.
		assertEquals("[Sharing/Compartir 2 2.0, Listening/Escuchar 1 1.0, Teamwork/Trabajo en equipo 0 0.0]",
				fromStub(service.getRelationshipSkillsDemographicComparisonGraphData(request)).toString());
	}

	@Test
	void friendshipAnalysisComesFromTheAnalyticsServiceForTheCategory() throws Exception {
		startStub();
		GetDataDashBoardRequest request = request();
		request.getGradeIds().addAll(List.of(6001L, 6002L));
		request.setAssessmentChildCategory(category("Cooperation"));
		// The category narrows the texts to Teamwork; one report spread over the two students of
		// grades 6001 and 6002 gives 1 / 2 = 0.5.
		assertEquals("[Teamwork/Trabajo en equipo 1 0.5]", fromStub(service.getFriendshipAnalysisGraphData(request)).toString());
	}

	@Test
	void mostAndLeastReportedPerGradeAndOverall() {
		GetDataDashBoardRequest request = request();
		request.getGradeIds().addAll(List.of(6001L, 6002L));
		// Student 6003 has no date of birth or ethnicity: those groups leave it out.
		int age = LocalDate.now().getYear() - 2014;
		// The age comes from the year alone and matches student 6002, born in 2014.
		request.getAges().add(age);
		request.getEthnicity().add("Asian");
		Object data = service.getMostAndLeastReportedData(request);
		// A group with one reported text shows it as both most and least; a group with no reports
		// shows two empty strings.
		assertEquals("[Teamwork ( 1.0 ) , Teamwork ( 1.0 ) ]", get(data, "en", "Age", String.valueOf(age)).toString());
		assertEquals("[, ]", get(data, "en", "Ethnicity", "Asian").toString());
		assertEquals("[Sharing ( 2.0 ) , Listening ( 1.0 ) ]", get(data, "en", "Grade", "Grade 1").toString());
		assertEquals("[Teamwork ( 1.0 ) , Teamwork ( 1.0 ) ]", get(data, "en", "Grade", "Grade 2").toString());
		// Overall, Sharing leads with 2, and Teamwork is expected as least although Listening also
		// has 1.
		assertEquals("[Sharing ( 2.0 ) , Teamwork ( 1.0 ) ]", get(data, "en", "Overall", "Overall").toString());
		assertEquals("[Compartir ( 2.0 ) , Escuchar ( 1.0 ) ]", get(data, "es", "Grado", "Primer grado").toString());
	}

	@Test
	void mostAndLeastReportedOverall() {
		Object data = service.getMostAndLeastReportedData2(request());
		assertEquals("[Sharing : 2.0, Teamwork : 1.0]", get(data, "en").toString());
		assertEquals("[Compartir : 2.0, Trabajo en equipo : 1.0]", get(data, "es").toString());
	}

	@Test
	void friendshipAnalysisWithCompetencyScore() {
		GetDataDashBoardRequest request = request();
		request.getGenders().addAll(List.of("Female", "Male"));
		Object data = service.getFriendshipAnalysisAndCompetencyScoreGraphData(request);
		assertEquals("[Sharing, Listening, Teamwork]", get(data, "en", "labels").toString());
		// Each pair is a count and the mean test score of the reporting students. Sharing is [2,
		// 15] from student 6001 with scores 12 and 18; Teamwork is [1, 0] because student 6002 has
		// no result.
		assertEquals("[{label=Gender, data=[[2.0, 15.0], [1.0, 15.0], [1.0, 0.0]]}]", get(data, "en", "dataset").toString());
		assertEquals("[Compartir, Escuchar, Trabajo en equipo]", get(data, "es", "labels").toString());
	}

	@Test
	void multiOptionTextsSplitAndCategoryNarrowsTexts() {
		// Each option of a comma-separated text counts once, whatever the spacing and case.
		List<RelationshipSkillsUpdateDTO> updates = List.of(new RelationshipSkillsUpdateDTO(1L, 6001L, " sharing ,LISTENING", null),
				new RelationshipSkillsUpdateDTO(2L, 6001L, "Sharing, Sharing", null));
		// " sharing ,LISTENING" adds Sharing and Listening after trimming and ignoring case, and
		// "Sharing, Sharing" adds Sharing twice, so Sharing reaches 3.
		assertEquals("[Sharing 3.0, Listening 1.0, Teamwork 0.0]", service.getFriendshipAnalysis(updates, false, null, updateService.getTextList())
				.stream().map(o -> o.getText_to_display() + " " + o.getCount()).collect(Collectors.toList()).toString());

		// The text list for a category keeps only that category's texts, each as an English and
		// Spanish pair.
		assertEquals("[[Teamwork, Trabajo en equipo]]", updateService.getTextList(category("Cooperation")).stream()
				.map(List::of).collect(Collectors.toList()).toString());
		GetDataDashBoardRequest request = request();
		request.getGenders().add("Female");
		request.setAssessmentChildCategory(category("Friendship"));
		Object data = service.getFriendshipAnalysisAndCompetencyScoreGraphData(request);
		assertEquals("[Sharing, Listening]", get(data, "en", "labels").toString());
		// With the Friendship category, the labels and data keep only Sharing and Listening.
		assertEquals("[{label=Gender, data=[[2.0, 15.0], [1.0, 15.0]]}]", get(data, "en", "dataset").toString());
	}

}
