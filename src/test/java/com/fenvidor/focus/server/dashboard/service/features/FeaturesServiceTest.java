/*
 * Integration tests for the features dashboard service and the activity queries behind it, over
 * rows inserted with JdbcTemplate before each test and rolled back after it. Each activity row
 * stores a type, a screen id in entity_id, a student or an instructor, and a start and end time.
 * The assertions expect time totalled per screen, with the screens of most and least time listed
 * per group in English and, under the Spanish locale, in Spanish. Results are nested maps read
 * with get.
 */
package com.fenvidor.focus.server.dashboard.service.features;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.repository.ActivityCriteriaRepository;
import com.fenvidor.focus.server.dashboard.model.PageAndPerformance;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.screen.repository.ScreenRepository;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

/**
 * Screens A, B, C (ids 9401-9403); a Male grade-1 student of teacher 9401 and a Female grade-2
 * student without a teacher. January 2030 holds the counted type-3 activities; one in February
 * and one of type 5 must never count. Every test rolls back.
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class FeaturesServiceTest {

	@Autowired
	FeaturesServiceImpl service;
	@Autowired
	ActivityCriteriaRepository activityCriteriaRepository;
	@Autowired
	ScreenRepository screenRepository;
	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Age of student 9401, born 1 June 2015, counted one year less before 1 June; on 15 March 2030
	 * it is 2030 − 2015 − 1 = 14.
	 */
	int age1 = LocalDate.now().getYear() - 2015 - (LocalDate.now().getDayOfYear() < LocalDate.of(LocalDate.now().getYear(), 6, 1).getDayOfYear() ? 1 : 0);

	@BeforeEach
	void data() {
		// Under the Spanish locale, results carry an "es" block as well as "en".
		LocaleContextHolder.setLocale(Locale.forLanguageTag("es"));
		// Inserts each gender and ethnicity only when its name is missing, since the rows may
		// already exist; each table and its name column share one name.
		for (String[] row : new String[][] { { "gender", "Male", "Masculino" }, { "gender", "Female", "Femenino" },
				{ "ethnicity", "Hispanic", "Hispano" }, { "ethnicity", "Asian", "Asiático" } }) {
			jdbc.update("INSERT INTO " + row[0] + " (" + row[0] + ", " + row[0] + "_es) SELECT ?, ? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM "
					+ row[0] + " WHERE " + row[0] + " = ?)", row[1], row[2], row[1]);
		}
		jdbc.update("INSERT INTO standard (standard_id, standard_name, standard_name_es) VALUES (9401, 'Grade 1', 'Grado 1'), (9402, 'Grade 2', 'Grado 2')");
		jdbc.update("INSERT INTO screen (screen_id, name, name_es) VALUES (9401, 'Screen A', 'Pantalla A'), (9402, 'Screen B', 'Pantalla B'), (9403, 'Screen C', 'Pantalla C')");
		jdbc.update("INSERT INTO instructor (instructor_id, auto_approve_wall_posts) VALUES (9401, 0)");
		// Student 9402 is "White", outside the filtered ethnicities, so "Asian" has no student.
		jdbc.update("INSERT INTO student (student_id, gender, ethnicity, date_of_birth, standard_id, instructor_id) VALUES "
				+ "(9401, 'Male', 'Hispanic', '2015-06-01', 9401, 9401), (9402, 'Female', 'White', '2014-03-01', 9402, NULL)");
		// type, screen, student, instructor, start, seconds
		Object[][] activities = { { 3, 9401, 9401, null, "2030-01-02 10:00:00", 60 }, { 3, 9403, 9401, null, "2030-01-03 10:00:00", 30 },
				{ 3, 9401, 9401, null, "2030-01-04 10:00:00", 60 }, { 3, 9402, 9402, null, "2030-01-05 10:00:00", 90 },
				{ 3, 9401, 9402, null, "2030-01-06 10:00:00", 45 }, { 3, 9402, null, 9401, "2030-01-07 10:00:00", 300 },
				{ 3, 9403, null, 9401, "2030-01-08 10:00:00", 10 }, { 3, 9403, 9401, null, "2030-02-01 10:00:00", 1000 },
				{ 5, 9403, 9402, null, "2030-01-09 10:00:00", 1000 }, { 5, 9403, null, 9401, "2030-01-09 10:00:00", 1000 } };
		// The counted type-3 January totals are: student 9401 Screen A 60 + 60 = 120 s and Screen
		// C 30 s; student 9402 Screen B 90 s and Screen A 45 s; instructor 9401 Screen B 300 s and
		// Screen C 10 s.
		for (Object[] a : activities) {
			Timestamp start = Timestamp.valueOf((String) a[4]);
			// The end time is the start plus the seconds column, so each duration equals that many
			// seconds.
			jdbc.update("INSERT INTO activity (activity_type_id, entity_id, student_id, instructor_id, start_date_time, end_date_time) VALUES (?, ?, ?, ?, ?, ?)",
					a[0], a[1], a[2], a[3], start, new Timestamp(start.getTime() + 1000L * (Integer) a[5]));
		}
	}

	@AfterEach
	void resetLocale() {
		LocaleContextHolder.resetLocaleContext();
	}

	GetDataDashBoardRequest january() {
		GetDataDashBoardRequest request = new GetDataDashBoardRequest();
		request.setFromDate(Timestamp.valueOf("2030-01-01 00:00:00"));
		request.setToDate(Timestamp.valueOf("2030-01-31 23:59:59"));
		return request;
	}

	@Test
	void byStudentsDemographics() {
		GetDataDashBoardRequest request = january();
		request.getGenders().addAll(List.of("Male", "Female"));
		request.getAges().add(age1);
		request.getEthnicity().addAll(List.of("Hispanic", "Asian"));
		request.getGradeIds().addAll(List.of(9401L, 9402L));
		Map<?, ?> result = (Map<?, ?>) service.getByStudentsDemographicsData(request);
		List<String> male = List.of("Screen A (2m 0s)", "Screen C (30s)");
		// Each list is most then least; Male is student 9401 alone.
		assertEquals(Map.of("Male", male, "Female", List.of("Screen B (1m 30s)", "Screen A (45s)")), get(result, "en", "Gender"));
		assertEquals(Map.of(String.valueOf(age1), male), get(result, "en", "Age"));
		assertEquals(Map.of("Hispanic", male, "Asian", List.of("", "")), get(result, "en", "Ethnicity"));
		assertEquals(Map.of("Grade 1", male, "Grade 2", List.of("Screen B (1m 30s)", "Screen A (45s)")), get(result, "en", "Grade"));
		// Overall, Screen A totals 120 + 45 = 165 s, shown as "2m 45s", and Screen C's 30 s is the
		// least.
		assertEquals(List.of("Screen A (2m 45s)", "Screen C (30s)"), get(result, "en", "Overall", "Overall"));
		assertEquals(List.of("Pantalla A (2m 0s)", "Pantalla C (30s)"), get(result, "es", "Género", "Masculino"));
		assertEquals(List.of("", ""), get(result, "es", "Etnia", "Asiático"));
		assertEquals(List.of("Pantalla A (2m 45s)", "Pantalla C (30s)"), get(result, "es", "En total", "En total"));

		// All filters together: Female students of grade 1 do not exist.
		request.getGenders().remove("Male");
		request.getAges().clear();
		request.getEthnicity().clear();
		// Passing a Long removes the value 9401, not an index, leaving Female students of grade
		// 9402.
		request.getGradeIds().remove(9401L);
		assertEquals(Map.of("en", List.of(Map.of("feature", "Screen B", "time", "1m 30s"), Map.of("feature", "Screen A", "time", "45s")),
				"es", List.of(Map.of("feature", "Pantalla B", "time", "1m 30s"), Map.of("feature", "Pantalla A", "time", "45s"))),
				service.getByStudentsDemographicsData2(request));
		// Replaces the remaining grade with 9401, which has no Female student.
		request.getGradeIds().set(0, 9401L);
		LocaleContextHolder.setLocale(Locale.ENGLISH);
		// Under the English locale, only the "en" key is returned.
		assertEquals(Map.of("en", List.of()), service.getByStudentsDemographicsData2(request));
	}

	@Test
	void byTeachersGrades() {
		GetDataDashBoardRequest request = january();
		request.getGradeIds().addAll(List.of(9401L, 9402L));
		Map<?, ?> result = (Map<?, ?>) service.getByTeachersGradesData(request);
		List<String> teacher = List.of("Screen B (5m 0s)", "Screen C (10s)");
		// The instructor's time is grouped under Grade 1, the grade of that instructor's only
		// student; Grade 2 has none.
		assertEquals(Map.of("Grade 1", teacher, "Grade 2", List.of("", "")), get(result, "en", "Grade"));
		assertEquals(teacher, get(result, "en", "Overall", "Overall"));
		assertEquals(List.of("Pantalla B (5m 0s)", "Pantalla C (10s)"), get(result, "es", "Grado", "Grado 1"));

		request.getGradeIds().remove(9402L);
		assertEquals(List.of(Map.of("feature", "Screen B", "time", "5m 0s"), Map.of("feature", "Screen C", "time", "10s")),
				((Map<?, ?>) service.getByTeachersGradesData2(request)).get("en"));
	}

	@Test
	void pagePerformance() {
		@SuppressWarnings("unchecked")
		List<PageAndPerformance> rows = (List<PageAndPerformance>) service.getPagePerformanceAnalyticsOrderByScreenId(january());
		// Views and time sum student and instructor type-3 activities: Screen B is 90 + 300 = 390
		// s over 2 views, an average of 195.00, and Screen A is 165 s over 3 views, an average of
		// 55.00.
		assertEquals(List.of("Screen A|Pantalla A|3|165|55.00", "Screen B|Pantalla B|2|390|195.00", "Screen C|Pantalla C|2|40|20.00"),
				rows.stream().map(r -> r.getPage_name() + "|" + r.getPage_name_es() + "|" + r.getViews() + "|" + r.getTime() + "|" + r.getAvg_time()).toList());
	}

	@Test
	void rules() {
		// Only the asked type and only activities that started inside the range.
		GetDataDashBoardRequest request = january();
		// The instructor's type-5 activity is left out because this query reads only student
		// activities.
		assertEquals(List.of(9403L), activityCriteriaRepository.getAllStudentActivitiesByActivityType(request, 5L).stream().map(ActivityDTO::getEntity_id).toList());
		request.setFromDate(Timestamp.valueOf("2030-01-31 00:00:00"));
		request.setToDate(Timestamp.valueOf("2030-02-28 00:00:00"));
		// The range holds only the February activity of 1000 s, which comes back as 1000000 ms.
		assertEquals(List.of(1000000L), activityCriteriaRepository.getAllStudentActivitiesByActivityType(request, 3L).stream()
				.map(a -> a.getEnd_date_time().getTime() - a.getStart_date_time().getTime()).toList());
		assertEquals(List.of(), activityCriteriaRepository.getAllInstructorActivitiesByActivityType(request, 3L));

		// Equal totals keep first-seen order; screen 9999 has no screen and is dropped.
		Timestamp t = Timestamp.valueOf("2030-01-02 10:00:00");
		Timestamp minute = new Timestamp(t.getTime() + 60000);
		List<ActivityDTO> activities = List.of(new ActivityDTO(9999L, t, new Timestamp(t.getTime() + 600000)),
				new ActivityDTO(9403L, t, minute), new ActivityDTO(9401L, t, minute), new ActivityDTO(9402L, t, new Timestamp(t.getTime() + 30000)),
				new ActivityDTO(9402L, t, new Timestamp(t.getTime() + 30000)));
		// The three known screens each total 60 s; Screen C is seen first and Screen B last, so
		// they are most and least.
		assertEquals(List.of("Screen C (1m 0s)", "Screen B (1m 0s)"), service.getFeatureAndTimeMostAndLeast(activities, screenRepository.getAllScreenList()).get("en"));
	}

	/**
	 * Walks nested maps by key; a missing key gives null, and a further key after it fails with a
	 * NullPointerException.
	 */
	static Object get(Object map, String... keys) {
		for (String key : keys) {
			map = ((Map<?, ?>) map).get(key);
		}
		return map;
	}

}
