/*
 * Abstract Spring Boot test suite shared by the SEL area services: subclasses pass the area's
 * table prefix and map seven abstract hooks to their service. Each test starts from fixed rows
 * with ids from 9701, which deleteRows removes by id range, and the request helper fixes the dates
 * to 1 to 14 December 2026. Results are checked through their toString forms, for the en and es
 * entries where the service returns both. The analysis test also starts an HTTP stub on a port
 * chosen when the class loads and registered as sel-analytics.url.
 */
package com.fenvidor.focus.server.dashboard.selanalytics;

import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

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

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The jobs of one SEL area (social awareness, responsible decision-making) on the same rows: a
 * boy of 10 in grade 9701 with three updates in range and one before it, a girl of 12 in grade
 * 9702 with one, a student with no gender, grade, birth date or ethnicity and no updates, test
 * scores 70 and 85, Spanish locale.
 */
@SpringBootTest
@ActiveProfiles("test")
abstract class SelAreaDataServiceTests {

	/**
	 * Chosen once and static, so the URL registered below and the stub started in the analysis
	 * test use the same port.
	 */
	static final int STUB_PORT = freePort();

	@DynamicPropertySource
	static void selAnalyticsUrl(DynamicPropertyRegistry registry) {
		registry.add("sel-analytics.url", () -> "http://127.0.0.1:" + STUB_PORT);
	}

	@Autowired
	JdbcTemplate jdbc;

	@Value("${spring.datasource.url}")
	String dbUrl;

	/**
	 * Table prefix such as social_awareness, used to build the _text and _update table names.
	 */
	private final String area;

	SelAreaDataServiceTests(String area) {
		this.area = area;
	}

	abstract Object selfReporting(GetDataDashBoardRequest request);

	abstract Object selfReporting2(GetDataDashBoardRequest request);

	abstract Object demographicComparison(GetDataDashBoardRequest request);

	abstract Object analysis(GetDataDashBoardRequest request);

	abstract Object mostAndLeast(GetDataDashBoardRequest request);

	abstract Object mostAndLeast2(GetDataDashBoardRequest request);

	abstract Object analysisAndCompetencyScore(GetDataDashBoardRequest request);

	@BeforeEach
	void insertRows() {
		// Clears leftovers of an aborted run; this also resets the locale, which is then set to
		// Spanish.
		deleteRows();
		LocaleContextHolder.setLocale(new Locale("es"));
		jdbc.update("INSERT INTO standard (standard_id, standard_name, standard_name_es) VALUES (9701, 'Fifth', 'Quinto'), (9702, 'Seventh', 'Séptimo')");
		jdbc.update("INSERT INTO gender (gender_id, gender, gender_es) VALUES (9701, 'Male', 'Masculino'), (9702, 'Female', 'Femenino')");
		jdbc.update("INSERT INTO account (account_id, username) VALUES (9701, 'boy@school.test'), (9702, 'girl@school.test'), (9703, 'new@school.test')");
		// Birth dates are today minus the years and one more day, so each birthday has just passed
		// and the ages are exactly 10 and 12 whatever the run date.
		jdbc.update("INSERT INTO student (student_id, account_id, standard_id, gender, ethnicity, date_of_birth) VALUES (9701, 9701, 9701, 'Male', 'Asian', ?), (9702, 9702, 9702, 'Female', 'Asian', ?)",
				Date.valueOf(LocalDate.now().minusYears(10).minusDays(1)), Date.valueOf(LocalDate.now().minusYears(12).minusDays(1)));
		jdbc.update("INSERT INTO student (student_id, account_id) VALUES (9703, 9703)");
		jdbc.update("INSERT INTO ethnicity (ethnicity_id, ethnicity, ethnicity_es) VALUES (9701, 'Asian', 'Asiático')");
		jdbc.update("INSERT INTO access_code (access_code_id, student_id, status) VALUES (9701, 9701, 'ACCEPTED'), (9702, 9702, 'ACCEPTED'), (9703, 9703, 'ACCEPTED')");
		jdbc.update("INSERT INTO " + area + "_text (" + area + "_text_id, text, text_es) VALUES (9701, 'Listened', 'Escuché'), (9702, 'Helped', 'Ayudé'), (9703, 'Asked', 'Pregunté')");
		// Updates 9702 and 9703 fall on the same day, which the daily count shows as 2.
		jdbc.update("INSERT INTO " + area + "_update (" + area + "_update_id, student_id, text, created_at) VALUES (9701, 9701, 'Listened', '2026-12-01 10:00'), (9702, 9701, 'Helped', '2026-12-02 09:00'),"
				+ " (9703, 9701, 'Listened', '2026-12-02 15:00'), (9704, 9702, 'Listened', '2026-12-08 11:00'), (9705, 9701, 'Helped', '2026-11-20 11:00')");
		jdbc.update("INSERT INTO socio_emotional_test_result (socio_emotional_test_result_id, student_id, score, created_at) VALUES (9701, 9701, 70, '2026-12-03 10:00'), (9702, 9702, 85, '2026-12-09 10:00')");
	}

	@AfterEach
	void deleteRows() {
		LocaleContextHolder.resetLocaleContext();
		// Tables are listed from result and update rows down to students, accounts and lookups;
		// every key column is the table name plus _id.
		for (String table : new String[]{"socio_emotional_test_result", area + "_update", area + "_text", "access_code", "student", "account", "gender", "standard", "ethnicity"}) {
			jdbc.update("DELETE FROM " + table + " WHERE " + table + "_id BETWEEN 9701 AND 9799");
		}
	}

	private static GetDataDashBoardRequest request(List<String> genders, List<Integer> ages, List<Long> gradeIds) {
		GetDataDashBoardRequest request = new GetDataDashBoardRequest();
		request.getGenders().addAll(genders);
		request.getAges().addAll(ages);
		request.getGradeIds().addAll(gradeIds);
		// The range covers 14 whole days, which the per-day and per-week averages divide over.
		request.setFromDate(Timestamp.valueOf("2026-12-01 00:00:00"));
		request.setToDate(Timestamp.valueOf("2026-12-14 23:59:59"));
		return request;
	}

	private static Object get(Object map, String key) {
		return ((Map<?, ?>) map).get(key);
	}

	@Test
	void selfReportingAveragesUpdatesPerDayWeekMonthAndYear() {
		Object result = selfReporting(request(List.of("Male", "Female"), List.of(10, 11), List.of()));
		// The boy's three updates over 14 days give 0.21 a day, 1.50 a week over two weeks, and
		// 3.00 per month and per year; age 10 matches him alone, and no student is 11.
		assertEquals("{Gender={Male=[0.21, 1.50, 3.00, 3.00], Female=[0.07, 0.50, 1.00, 1.00]}, Age={10=[0.21, 1.50, 3.00, 3.00], 11=[0.00, 0.00, 0.00, 0.00]}}", get(result, "en").toString());
		assertEquals("{Género={Masculino=[0.21, 1.50, 3.00, 3.00], Femenino=[0.07, 0.50, 1.00, 1.00]}, Edad={10=[0.21, 1.50, 3.00, 3.00], 11=[0.00, 0.00, 0.00, 0.00]}}", get(result, "es").toString());
	}

	@Test
	void selfReporting2CountsUpdatesPerDay() {
		GetDataDashBoardRequest request = request(List.of(), List.of(), List.of(9701L, 9702L));
		request.setTimeLine(TimeLine.DAILY);
		Object result = selfReporting2(request);
		// 2 December holds two updates; 20 November lies outside the range and is absent.
		assertEquals("[Dec 01, 2026=1.0, Dec 02, 2026=2.0, Dec 08, 2026=1.0]", labels(get(result, "en")));
		assertEquals("[01 dic 2026=1.0, 02 dic 2026=2.0, 08 dic 2026=1.0]", labels(get(result, "es")));
		// A gender that no student has empties the list.
		request.getGenders().add("Nobody");
		assertEquals("[]", labels(get(selfReporting2(request), "en")));
	}

	private static String labels(Object values) {
		return ((List<?>) values).stream().map(value -> ((LabelAndValue) value).getxLabel() + "=" + ((LabelAndValue) value).getValue()).collect(Collectors.toList()).toString();
	}

	@Test
	void demographicComparisonAndAnalysisReturnTheServiceFigures() throws Exception {
		// The stub receives the test database URL with a user parameter appended.
		HttpServer stub = SelAnalyticsStub.start(STUB_PORT, dbUrl + "&user=root");
		try {
			GetDataDashBoardRequest request = request(List.of(), List.of(), List.of(9701L, 9702L));
			Object comparison = demographicComparison(request);
			// Listened has three updates in range over the two students of grades 9701 and 9702,
			// giving 1.5; Asked is still listed, with zero.
			assertEquals("[{text=Listened, text_es=Escuché, occurrence=3, occurrence_average=1.5}, {text=Helped, text_es=Ayudé, occurrence=1, occurrence_average=0.5},"
					+ " {text=Asked, text_es=Pregunté, occurrence=0, occurrence_average=0.0}]", comparison.toString());
			assertEquals(comparison, analysis(request));
		} finally {
			stub.stop(0);
		}
	}

	@Test
	void mostAndLeastReportedPerDemographicAndOverall() {
		// Student 9703 has no gender, date of birth or ethnicity: the groups leave it out.
		GetDataDashBoardRequest request = request(List.of("Male", "Female"), List.of(11), List.of());
		request.getEthnicity().add("Asian");
		Object result = mostAndLeast(request);
		// The girl's only text, Listened, is both her most and least reported; nobody is 11, so
		// both entries are empty; Asian covers both students, giving 3 Listened and 1 Helped.
		assertEquals("{Gender={Male=[Listened ( 2.0 ) , Helped ( 1.0 ) ], Female=[Listened ( 1.0 ) , Listened ( 1.0 ) ]}, Age={11=[, ]}, Ethnicity={Asian=[Listened ( 3.0 ) , Helped ( 1.0 ) ]}, Overall={Overall=[Listened ( 3.0 ) , Helped ( 1.0 ) ]}}", get(result, "en").toString());
		assertEquals("{Género={Masculino=[Escuché ( 2.0 ) , Ayudé ( 1.0 ) ], Femenino=[Escuché ( 1.0 ) , Escuché ( 1.0 ) ]}, Edad={11=[, ]}, Etnia={Asiático=[Escuché ( 3.0 ) , Ayudé ( 1.0 ) ]}, En total={En total=[Escuché ( 3.0 ) , Ayudé ( 1.0 ) ]}}", get(result, "es").toString());
		// Grade 9701 holds only the boy: Listened twice, Helped once.
		result = mostAndLeast2(request(List.of(), List.of(), List.of(9701L)));
		assertEquals("{en=[Listened : 2.0, Helped : 1.0], es=[Escuché : 2.0, Ayudé : 1.0]}", result.toString());
		assertEquals("{en=[], es=[]}", mostAndLeast2(request(List.of("Nobody"), List.of(), List.of())).toString());
	}

	@Test
	void analysisAndCompetencyScoreGivesCountAndAverageScorePerText() {
		Object result = analysisAndCompetencyScore(request(List.of(), List.of(), List.of(9701L, 9702L)));
		// Listened pairs its count 3 with 77.5, the mean of the boy's 70 and the girl's 85 taken
		// once per student rather than per update, which would give 75; Helped belongs to the boy
		// alone, so 70.
		assertEquals("{labels=[Listened, Helped, Asked], dataset=[{label=Grade, data=[[3.0, 77.5], [1.0, 70.0], [0.0, 0.0]]}]}", get(result, "en").toString());
		assertEquals("{labels=[Escuché, Ayudé, Pregunté], dataset=[{label=Grado, data=[[3.0, 77.5], [1.0, 70.0], [0.0, 0.0]]}]}", get(result, "es").toString());
	}

	private static int freePort() {
		// Binds port 0 so the system picks a free port, reads it, then closes the socket.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
