/*
 * Integration tests for the self-management dashboard service. The data is built as JPA entities:
 * a grade, two students ann (Female) and bob (Male), and three texts. put persists each entity in
 * its own transaction and records it at the head of made, so clean removes the newest first and
 * dependent rows go before the rows they point to. Updates are dated in 2031 and requests cover
 * set ranges within it. Two tests also start an HTTP stub of the analytics service on a port
 * picked when the class loads; the stub is shared by later tests and stopped after all of them.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.selfmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementText;
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
import com.fenvidor.focus.server.socioemotionaltestanswer.entity.SocioEmotionalTestAnswer;
import com.fenvidor.focus.server.socioemotionaltestquestion.entity.SocioEmotionalTestQuestion;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.entity.SocioEmotionalTestQuestionOption;
import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.student.entity.Student;

import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.env.Environment;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.transaction.support.TransactionTemplate;

import selanalytics.SelAnalyticsStub;

@SpringBootTest
@ActiveProfiles("test")
class SelfManagementDataServiceTest {

	/**
	 * Fixed at class load by freePort; the property method below reads it, so the URL is known
	 * before the Spring context starts.
	 */
	private static final int STUB_PORT = freePort();
	private static HttpServer stub;

	@DynamicPropertySource
	static void stubUrl(DynamicPropertyRegistry registry) {
		registry.add("sel-analytics.url", () -> "http://127.0.0.1:" + STUB_PORT);
	}

	@Autowired SelfManagementDataServiceImpl service;
	@Autowired GenderRepository genderRepository;
	@Autowired TransactionTemplate tx;
	@Autowired Environment env;
	@PersistenceContext EntityManager em;

	/**
	 * Newest first, since put inserts at index 0; clean walks it in that order.
	 */
	private final List<Object> made = new ArrayList<>();
	private Standard grade;
	private Student ann;
	private Student bob;

	@BeforeEach
	void world() {
		grade = put(standard());
		gender("Female", "Femenino");
		gender("Male", "Masculino");
		ann = student("Female");
		bob = student("Male");
		text("Set a goal", "Fijé una meta");
		text("Kept trying", "Seguí intentando");
		text("Took a break", "Tomé un descanso");
	}

	@AfterEach
	void clean() {
		// Each entity is detached after its own transaction, so merge brings back a managed copy
		// before remove; all removals share one transaction.
		tx.executeWithoutResult(s -> made.forEach(e -> em.remove(em.merge(e))));
		LocaleContextHolder.resetLocaleContext();
	}

	@AfterAll
	static void stopStub() {
		if (stub != null) {
			stub.stop(0);
		}
	}

	@Test
	void selfReportingAveragesPerDayWeekMonthYear() {
		// i / 3 spreads the 30 updates over days 1 to 10, and i % 3 gives hours 10, 11 and 12,
		// three per day; for example, i = 29 lands on 10 March at 12:00.
		for (int i = 0; i < 30; i++) {
			update(ann, "Set a goal", "2031-03-" + String.format("%02d", 1 + i / 3) + " 1" + i % 3 + ":00");
		}
		LocaleContextHolder.setLocale(new Locale("es"));
		GetDataDashBoardRequest request = request("2031-03-01 00:00", "2031-03-10 23:59");
		request.getGenders().addAll(List.of("Female", "Male"));
		request.getGradeIds().add(grade.getStandard_id());
		// 30 updates over 10 days, 2 weeks, 1 month and 1 year give 3, 15, 30 and 30; the grade
		// row matches Female because only ann reports.
		String fourAverages = "[3.00, 15.00, 30.00, 30.00]";
		assertEquals("{en={Gender={Female=" + fourAverages + ", Male=[0.00, 0.00, 0.00, 0.00]}, Grade={Grade 3=" + fourAverages + "}},"
				+ " es={Género={Femenino=" + fourAverages + ", Masculino=[0.00, 0.00, 0.00, 0.00]}, Grado={Tercero=" + fourAverages + "}}}",
				service.getSelfReportingData(request).toString());
	}

	@Test
	void selfReportingPerMonth() {
		update(ann, "Set a goal", "2031-01-05 10:00");
		update(bob, "Kept trying", "2031-03-02 10:00");
		update(ann, "Set a goal", "2031-01-20 10:00");
		LocaleContextHolder.setLocale(new Locale("es"));
		GetDataDashBoardRequest request = request("2031-01-01 00:00", "2031-03-31 23:59");
		request.getGradeIds().add(grade.getStandard_id());
		request.setTimeLine(TimeLine.MONTHLY);
		Map<?, ?> result = (Map<?, ?>) service.getSelfReportingData2(request);
		// Months with no update, such as February here, get no label.
		assertEquals("[Jan 2031=2.0, Mar 2031=1.0]", labels(result.get("en")));
		assertEquals("[ene 2031=2.0, mar 2031=1.0]", labels(result.get("es")));
	}

	@Test
	void demographicComparisonComesFromAnalyticsService() throws Exception {
		// Gives ann two March reports of "Set a goal" in differing case, and gives bob one March
		// and one April report of "Kept trying".
		reportsForAnalytics();
		GetDataDashBoardRequest request = request("2031-03-01 00:00", "2031-03-31 23:59");
		request.getGradeIds().add(grade.getStandard_id());
		// Averages divide by the grade's two students: 2 / 2 = 1.0 and 1 / 2 = 0.5; the April
		// report and the letter case change nothing.
		assertEquals("[{text=Set a goal, text_es=Fijé una meta, occurrence=2, occurrence_average=1.0},"
				+ " {text=Kept trying, text_es=Seguí intentando, occurrence=1, occurrence_average=0.5},"
				+ " {text=Took a break, text_es=Tomé un descanso, occurrence=0, occurrence_average=0.0}]",
				service.getSelfManagementDemographicComparisonGraphData(request).toString());
	}

	@Test
	void motivationAnalysisComesFromAnalyticsService() throws Exception {
		reportsForAnalytics();
		GetDataDashBoardRequest request = request("2031-03-01 00:00", "2031-03-31 23:59");
		request.getGradeIds().add(grade.getStandard_id());
		request.getGenders().add("Female");
		// Only ann is Female, so each average equals its count.
		assertEquals("[{text=Set a goal, text_es=Fijé una meta, occurrence=2, occurrence_average=2.0},"
				+ " {text=Kept trying, text_es=Seguí intentando, occurrence=0, occurrence_average=0.0},"
				+ " {text=Took a break, text_es=Tomé un descanso, occurrence=0, occurrence_average=0.0}]",
				service.getMotivationAnalysisGraphData(request).toString());
	}

	@Test
	void mostAndLeastReportedPerGroupAndOverall() {
		update(ann, "Set a goal", "2031-03-02 10:00");
		update(ann, "Kept trying", "2031-03-03 10:00");
		update(ann, "Set a goal", "2031-03-04 10:00");
		LocaleContextHolder.setLocale(new Locale("es"));
		GetDataDashBoardRequest request = request("2031-03-01 00:00", "2031-03-31 23:59");
		request.getGenders().addAll(List.of("Female", "Male"));
		// Neither student has a date of birth or an ethnicity: those groups stay empty.
		request.getAges().add(10);
		request.getEthnicity().add("Asian");
		// The Asian row is stored so its Spanish name "Asiático" can label the empty group.
		Ethnicity asian = new Ethnicity();
		asian.setEthnicity("Asian");
		asian.setEthnicity_es("Asiático");
		put(asian);
		String en = "[Set a goal ( 2.0 ) , Kept trying ( 1.0 ) ]";
		String es = "[Fijé una meta ( 2.0 ) , Seguí intentando ( 1.0 ) ]";
		// Groups without reports show two empty strings, and the "es" block uses Spanish group
		// names in place of the English ones.
		assertEquals("{en={Gender={Female=" + en + ", Male=[, ]}, Age={10=[, ]}, Ethnicity={Asian=[, ]}, Overall={Overall=" + en + "}},"
				+ " es={Género={Femenino=" + es + ", Masculino=[, ]}, Edad={10=[, ]}, Etnia={Asiático=[, ]}, En total={En total=" + es + "}}}",
				service.getMostAndLeastReportedData(request).toString());
	}

	@Test
	void mostAndLeastReportedOfOneGroup() {
		update(ann, "Took a break", "2031-03-02 10:00");
		update(ann, "Took a break", "2031-03-03 10:00");
		update(bob, "Set a goal", "2031-03-04 10:00");
		update(bob, "Set a goal", "2031-04-04 10:00");
		GetDataDashBoardRequest request = request("2031-03-01 00:00", "2031-03-31 23:59");
		request.getGradeIds().add(grade.getStandard_id());
		// No locale is set here, so the result has only the "en" key; bob's April report falls
		// outside the range.
		assertEquals("{en=[Took a break : 2.0, Set a goal : 1.0]}", service.getMostAndLeastReportedData2(request).toString());
	}

	@Test
	void motivationAnalysisWithMeanTestScore() {
		update(ann, "Set a goal", "2031-03-02 10:00");
		update(bob, "Set a goal", "2031-03-03 10:00");
		update(bob, "Kept trying", "2031-03-04 10:00");
		result(ann, 10.0);
		result(bob, 14.0);
		GetDataDashBoardRequest request = request("2031-03-01 00:00", "2031-03-31 23:59");
		request.getGenders().addAll(List.of("Female", "Male"));
		// Each pair is a count and the mean score of the reporting students: "Set a goal" from
		// ann's 10 and bob's 14 gives 12, and "Kept trying" has only bob's 14.
		assertEquals("{en={labels=[Set a goal, Kept trying, Took a break],"
				+ " dataset=[{label=Gender, data=[[2.0, 12.0], [1.0, 14.0], [0.0, 0.0]]}]}}",
				service.getMotivationAnalysisAndCompetencyScoreGraphData(request).toString());
	}

	@Test
	void timelineBucketsFollowFirstUpdateAndShareOneWeekNumber() throws Exception {
		// 13 Dec 2026 is a Sunday: its week is the week of Monday 14 Dec in both languages.
		List<SelfManagementUpdate> updates = List.of(upd(1L, "2026-12-13 10:00"), upd(2L, "2026-12-14 10:00"),
				upd(3L, "2027-01-02 10:00"), upd(4L, "2026-12-13 18:00"));
		// Each key pairs the English and Spanish label; the two 13 December updates share one
		// daily bucket.
		assertEquals("[Dec 13, 2026|13 dic 2026=2, Dec 14, 2026|14 dic 2026=1, Jan 02, 2027|02 ene 2027=1]", buckets(TimeLine.DAILY, updates, "es"));
		// Week 51 of 2026 takes both 13 December updates and the one of 14 December; 2 January
		// 2027 falls in week 1 of 2027.
		assertEquals("[Week 51, 2026|Semana 51, 2026=3, Week 1, 2027|Semana 1, 2027=1]", buckets(TimeLine.WEEKLY, updates, "es"));
		// With "en" as the language, the Spanish slot of each key is null.
		assertEquals("[Dec 2026|null=3, Jan 2027|null=1]", buckets(TimeLine.MONTHLY, updates, "en"));
		assertEquals("[2026|2026=3, 2027|2027=1]", buckets(TimeLine.YEARLY, updates, "es"));
	}

	@Test
	void questionTypeScoreUsesReverseWeightOfReversedQuestions() {
		long type = 770501L;
		SocioEmotionalTestQuestion plain = question(type, false);
		SocioEmotionalTestQuestion reversed = question(type, true);
		SocioEmotionalTestQuestion otherType = question(type + 1, false);
		// A plain question scores the option's weight and a reversed one its reverse weight, so
		// high on the plain question gives 2 and low on the reversed one gives 5.
		SocioEmotionalTestQuestionOption low = option(1.0, 5.0);
		SocioEmotionalTestQuestionOption high = option(2.0, 4.0);
		// Both results store 99, yet the expected score is 3.5, so with a question type set the
		// score comes from the answers alone.
		SocioEmotionalTestResult first = result(ann, 99.0);
		answer(first, plain, high);
		answer(first, reversed, low);
		answer(first, otherType, high);
		answer(result(ann, 99.0), otherType, low);
		update(ann, "Set a goal", "2031-03-02 10:00");
		GetDataDashBoardRequest request = request("2031-03-01 00:00", "2031-03-31 23:59");
		request.getGenders().add("Female");
		request.setSocio_emotional_test_question_type_id(type);
		// First result 2 + 5 = 7, the second answers no question of the type: (7 + 0) / 2.
		assertEquals("{Set a goal=[1.0, 3.5], Kept trying=[0.0, 0.0], Took a break=[0.0, 0.0]}",
				service.getMotivationAnalysisAndCompetencyScore(request).get("en").toString());
	}

	@Test
	void mostAndLeastSkipUnreportedTexts() {
		update(ann, "Kept trying", "2031-03-02 10:00");
		update(ann, "Took a break", "2031-03-02 11:00");
		update(ann, "Kept trying", "2031-03-03 10:00");
		update(bob, " set a GOAL ", "2031-03-03 10:00");
		Date from = date("2031-03-01 00:00");
		Date to = date("2031-03-31 23:59");
		// Texts a student never reported, like "Set a goal" for ann, are not picked as least.
		assertEquals("[Kept trying ( 2.0 ) , Took a break ( 1.0 ) ]", service.getMostAndLeast(List.of(ann.getStudent_id()), from, to).get("en").toString());
		// bob's " set a GOAL " is trimmed and matched regardless of case, then shown under its
		// stored spelling, as both most and least.
		assertEquals("[Set a goal ( 1.0 ) , Set a goal ( 1.0 ) ]", service.getMostAndLeast(List.of(bob.getStudent_id()), from, to).get("en").toString());
	}

	private void reportsForAnalytics() throws Exception {
		update(ann, "Set a goal", "2031-03-02 10:00");
		update(ann, "set a goal", "2031-03-05 10:00");
		update(bob, "Kept trying", "2031-03-06 10:00");
		update(bob, "Kept trying", "2031-04-06 10:00");
		// Started once; the configured user is appended to the JDBC URL, joined with "&" or "?"
		// depending on whether the URL already has a query.
		if (stub == null) {
			String url = env.getProperty("spring.datasource.url");
			stub = SelAnalyticsStub.start(STUB_PORT, url + (url.contains("?") ? "&" : "?") + "user=" + env.getProperty("spring.datasource.username"));
		}
	}

	private String buckets(TimeLine timeLine, List<SelfManagementUpdate> updates, String language) {
		// Prints each bucket as "English label|Spanish label=number of updates".
		return service.getMoodUpdateMapByTimeline(timeLine, updates, language).entrySet().stream()
				.map(e -> e.getKey()[0] + "|" + e.getKey()[1] + "=" + e.getValue().size()).collect(Collectors.toList()).toString();
	}

	private static String labels(Object values) {
		// Expects the service to return a LinkedList of LabelAndValue items.
		return ((LinkedList<?>) values).stream().map(v -> ((LabelAndValue) v).getxLabel() + "=" + ((LabelAndValue) v).getValue())
				.collect(Collectors.toList()).toString();
	}

	private GetDataDashBoardRequest request(String from, String to) {
		GetDataDashBoardRequest request = new GetDataDashBoardRequest();
		request.setFromDate(date(from));
		request.setToDate(date(to));
		return request;
	}

	private <T> T put(T entity) {
		// Committing in a transaction of its own assigns the id that later calls read, such as
		// student ids on updates and result ids on answers.
		tx.executeWithoutResult(s -> em.persist(entity));
		made.add(0, entity);
		return entity;
	}

	private Standard standard() {
		Standard standard = new Standard();
		standard.setStandard_name("Grade 3");
		standard.setStandard_name_es("Tercero");
		return standard;
	}

	private void gender(String name, String name_es) {
		// Genders already in the database are reused; since they do not pass through put, they are
		// never removed.
		if (genderRepository.findByGender(name) == null) {
			Gender gender = new Gender();
			gender.setGender(name);
			gender.setGender_es(name_es);
			put(gender);
		}
	}

	private Student student(String gender) {
		Account account = new Account();
		// Username "sm-Female" or "sm-Male", with one account per student.
		account.setUsername("sm-" + gender);
		put(account);
		Student student = new Student();
		student.setAccount(account);
		student.setStandard(grade);
		student.setGender(gender);
		put(student);
		AccessCode code = new AccessCode(student, null, null);
		code.setStatus(Status.ACCEPTED);
		put(code);
		return student;
	}

	private void text(String text, String text_es) {
		SelfManagementText row = new SelfManagementText();
		row.setText(text);
		row.setText_es(text_es);
		put(row);
	}

	private void update(Student student, String text, String at) {
		// A null id lets the database assign one when put persists the update.
		SelfManagementUpdate update = upd(null, at);
		update.setStudent_id(student.getStudent_id());
		update.setText(text);
		put(update);
	}

	/**
	 * Builds an unsaved update; the timeline test passes such updates, with fixed ids, straight to
	 * the service.
	 */
	private static SelfManagementUpdate upd(Long id, String at) {
		SelfManagementUpdate update = new SelfManagementUpdate();
		update.setSelf_management_update_id(id);
		update.setCreatedAt(date(at));
		return update;
	}

	private SocioEmotionalTestResult result(Student student, double score) {
		SocioEmotionalTestResult result = new SocioEmotionalTestResult();
		result.setStudent_id(student.getStudent_id());
		result.setScore(score);
		// 10 March 2031 lies inside the March ranges the tests request.
		result.setCreatedAt(date("2031-03-10 10:00"));
		return put(result);
	}

	private SocioEmotionalTestQuestion question(long type, boolean reversed) {
		SocioEmotionalTestQuestion question = new SocioEmotionalTestQuestion();
		question.setSocio_emotional_test_question_type_id(type);
		question.setReversed(reversed);
		return put(question);
	}

	private SocioEmotionalTestQuestionOption option(double weight, double reverseWeight) {
		SocioEmotionalTestQuestionOption option = new SocioEmotionalTestQuestionOption();
		option.setWeight(weight);
		option.setReverse_weight(reverseWeight);
		return put(option);
	}

	private void answer(SocioEmotionalTestResult result, SocioEmotionalTestQuestion question, SocioEmotionalTestQuestionOption option) {
		SocioEmotionalTestAnswer answer = new SocioEmotionalTestAnswer();
		answer.setSocio_emotional_test_result_id(result.getSocio_emotional_test_result_id());
		answer.setSocio_emotional_test_question_id(question.getSocio_emotional_test_question_id());
		answer.setSocio_emotional_test_question_option_id(option.getSocio_emotional_test_question_option_id());
		put(answer);
	}

	private static Date date(String at) {
		try {
			// Parsed in the JVM's default time zone; a malformed string becomes an
			// IllegalArgumentException.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(at);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static int freePort() {
		// Returns the first port from 9500 to 9599 that opens, closing the probe socket first; if
		// none opens, the class fails to load with IllegalStateException.
		for (int port = 9500; port < 9600; port++) {
			try (ServerSocket socket = new ServerSocket(port)) {
				return port;
			} catch (java.io.IOException busy) {
				// try the next port
			}
		}
		throw new IllegalStateException("no free port in 9500-9599");
	}

}
