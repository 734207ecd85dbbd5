/*
 * Integration tests for the school, district and student repositories, run in a full Spring Boot
 * context under the "test" profile. Before each test the database is cleared, so exact counts and
 * id lists can be asserted. Each test seeds rows through the helpers below, using raw SQL via
 * JdbcTemplate for accounts, students and access codes, and repository saves for schools and
 * districts. It then checks one group of repository queries against the rows it made.
 */
package com.fenvidor.focus.server.roster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenvidor.focus.server.DatabaseCleaner;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.repository.DistrictRepository;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class RosterRepositoriesTest {

	@Autowired SchoolRepository schoolRepository;
	@Autowired DistrictRepository districtRepository;
	@Autowired StudentRepository studentRepository;
	@Autowired JdbcTemplate jdbcTemplate;

	@BeforeEach
	void clean() {
		// Clearing before every test keeps totals such as 121 and 2 independent of rows left by
		// other tests.
		DatabaseCleaner.clean(jdbcTemplate);
	}

	private long account(String username, String createdAt) {
		// Reads back the generated key so callers can link students, schools and districts to this
		// account.
		jdbcTemplate.update("INSERT INTO account (username, created_at) VALUES (?, ?)", username, createdAt);
		return jdbcTemplate.queryForObject("SELECT LAST_INSERT_ID()", Long.class);
	}

	/**
	 * Every student gets the last name 'Doe'. A null status writes no access_code row, which the
	 * counting test uses to build a student without one.
	 */
	private long student(Long accountId, Long schoolId, String firstName, String os, String status, String registrationCode) {
		jdbcTemplate.update("INSERT INTO student (account_id, school_id, first_name, last_name, operating_system, registration_code) VALUES (?, ?, ?, 'Doe', ?, ?)",
				accountId, schoolId, firstName, os, registrationCode);
		long studentId = jdbcTemplate.queryForObject("SELECT LAST_INSERT_ID()", Long.class);
		if (status != null) {
			jdbcTemplate.update("INSERT INTO access_code (student_id, status) VALUES (?, ?)", studentId, status);
		}
		return studentId;
	}

	private School school(String name, Long accountId, Long districtId) {
		School school = new School();
		school.setSchool_name(name);
		school.setAccount_id(accountId);
		school.setDistrict_id(districtId);
		return schoolRepository.save(school);
	}

	@Test
	void looksUpARosterBySchoolDistrictAndStudent() {
		District district = new District();
		district.setDistrict_name("North");
		district.setClever_id("d-1");
		district = districtRepository.save(district);
		// Oak is inserted before Elm, yet the district lookup below expects Elm first. The list is
		// therefore ordered by name, not by insertion.
		School oak = school("Oak", null, district.getDistrict_id());
		school("Elm", null, district.getDistrict_id());
		long anna = student(null, oak.getSchool_id(), "Anna", null, null, null);
		student(null, oak.getSchool_id(), "Ben", null, null, null);

		assertEquals("Oak", schoolRepository.findBySchoolId(oak.getSchool_id()).getSchool_name());
		assertEquals(List.of("Elm", "Oak"), schoolRepository.findByDistrictId(district.getDistrict_id()).stream().map(School::getSchool_name).collect(Collectors.toList()));
		assertEquals("North", districtRepository.findByDistrictCleverId("d-1").getDistrict_name());
		assertEquals(2, studentRepository.getStudentsCountBySchoolId(oak.getSchool_id()));
		// "An%" matches Anna but not Ben, so exactly one id comes back from the first page of ten.
		assertEquals(List.of(anna), studentRepository.findByStudentByName("An%", PageRequest.of(0, 10)).map(Student::getStudent_id).getContent());
	}

	@Test
	void schoolNameMatchesOnlyWithTheCallersWildcards() {
		school("Oak Hill", null, null);
		// The repository adds no wildcards of its own. "Oak" finds nothing for "Oak Hill", while
		// "Oak%" finds it.
		assertEquals(0, schoolRepository.findBySchoolName("Oak", PageRequest.of(0, 10)).getTotalElements());
		assertEquals(1, schoolRepository.findBySchoolName("Oak%", PageRequest.of(0, 10)).getTotalElements());
	}

	@Test
	void allSchoolsAndDistrictsNeedAnAccountWithAUsername() {
		long named = account("admin@north.org", "2026-01-01 00:00:00");
		// An account with an empty username; the school and district linked to it must be left out
		// of the "all" lists below.
		long unnamed = account("", "2026-01-01 00:00:00");
		school("Oak", named, null);
		school("Elm", unnamed, null);
		for (long accountId : new long[] {named, unnamed}) {
			District district = new District();
			district.setAccount_id(accountId);
			districtRepository.save(district);
		}
		assertEquals(List.of("Oak"), schoolRepository.getAllSchools().stream().map(School::getSchool_name).collect(Collectors.toList()));
		assertEquals(List.of(named), districtRepository.getAllDistricts().stream().map(District::getAccount_id).collect(Collectors.toList()));
	}

	@Test
	void countsAndSharesOnlyAcceptedStudentsWithAUsername() {
		for (int i = 0; i < 120; i++) {
			String createdAt = (i < 60) ? "2026-03-10 10:00:00" : "2026-05-10 10:00:00";
			// Linux goes to indexes 0–29 and 60–74, so 45 of the 120 students are Linux users.
			// Indexes 0–59 are created inside the queried one-month window and 60–119 after it.
			student(account("s" + i, createdAt), null, "S" + i, (i < 30 || (i >= 60 && i < 75)) ? "Linux" : "Windows", "ACCEPTED", null);
		}
		// These three are each missing one thing: a username, an access code row, or an operating
		// system.
		student(account("", "2026-03-10 10:00:00"), null, "NoUsername", "Linux", "ACCEPTED", null);
		student(account("nocode", "2026-03-10 10:00:00"), null, "NoCode", "Linux", null, null);
		student(account("noos", "2026-03-10 10:00:00"), null, "NoOs", null, "ACCEPTED", null);

		// 120 plus NoOs gives 121. NoUsername and NoCode are excluded, and a missing operating
		// system does not stop a student from being counted.
		assertEquals(121L, studentRepository.getCount());
		// The first 60 students plus NoOs fall in the window, giving 61.
		assertEquals(61L, studentRepository.getCountByCreatedAtBetweenFromDateAndToDate("2026-03-01", "2026-04-01"));

		List<Object[]> rows = studentRepository.getStudentCountAndPercentageByUseOfOS();
		Object[] linux = rows.stream().filter(row -> "Linux".equals(row[0])).findFirst().orElseThrow();
		// Only Linux and Windows come back, so the null-OS student forms no group of its own.
		assertEquals(2, rows.size());
		assertEquals(45L, ((Number) linux[1]).longValue());
		// 45 / 120 = 37.50, so the percentage base is the 120 students that have an operating
		// system, not the 121 counted above.
		assertEquals(new BigDecimal("37.50"), linux[2]);

		rows = studentRepository.getStudentCountAndPercentageByUseOfOSCreatedAtBetweenFromDateAndToDate("2026-03-01", "2026-04-01");
		linux = rows.stream().filter(row -> "Linux".equals(row[0])).findFirst().orElseThrow();
		assertEquals(30L, ((Number) linux[1]).longValue());
		// Inside the window, 30 of the 60 students with an operating system use Linux, giving
		// 50.00.
		assertEquals(new BigDecimal("50.00"), linux[2]);
	}

	@Test
	void bulkUpdatesAndDeletesAndTheSharedRegistrationCode() {
		long first = student(null, null, "A", null, null, "CODE");
		long second = student(null, null, "B", null, null, "CODE");
		long third = student(null, null, "C", null, null, null);
		jdbcTemplate.update("INSERT INTO parent () VALUES ()");
		long parentId = jdbcTemplate.queryForObject("SELECT LAST_INSERT_ID()", Long.class);

		// Two students share "CODE", and the lookup is expected to return the one inserted first.
		assertEquals(first, studentRepository.findByRegistrationCode("CODE").getStudent_id());

		// The parent id comes first and the student id second. Only the second student is linked.
		studentRepository.updateParentIdByStudentId(parentId, second);
		assertEquals(List.of(second), studentRepository.findStudentsByParentId(parentId).stream().map(Student::getStudent_id).collect(Collectors.toList()));

		studentRepository.deleteByStudentIds(List.of(first, second));
		// A deleted id gives null rather than an exception, and the bulk delete leaves the third
		// student untouched.
		assertNull(studentRepository.findByStudentId(first));
		assertEquals(List.of(third), studentRepository.findAll().stream().map(Student::getStudent_id).collect(Collectors.toList()));
	}

}
