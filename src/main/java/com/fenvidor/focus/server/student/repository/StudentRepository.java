/*
 * Reads and changes student rows with native SQL: lookups by id, account, instructor, parent,
 * school, clever_id, registration code and name, bulk updates and deletes, and counts. Many
 * queries share one filter, joining student to account and access_code and keeping only rows whose
 * account username is non-null and non-empty and whose access code status is ACCEPTED. Methods
 * returning StudentView map the same SELECT * rows to that view type instead of the full Student
 * entity. Each modifying method carries its own @Transactional, so it runs in a transaction even
 * when the caller has none.
 */
package com.fenvidor.focus.server.student.repository;

import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.view.StudentView;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface StudentRepository extends JpaRepository<Student, Long>{

	@Query(value = "SELECT * FROM student WHERE account_id = ?1", nativeQuery=true)
	Student findByAccountId(Long accountId);

	@Query(value = "SELECT * FROM student WHERE student_id = ?1", nativeQuery=true)
	Student findByStudentId(Long studentId);

	@Query(value = "SELECT * FROM student WHERE clever_id = ?1", nativeQuery=true)
	Student findByStudentCleverId(String cleverId);

	/**
	 * Same query as findFullStudentByInstructorId, mapped to StudentView instead of the entity.
	 */
	@Query(value = "SELECT * FROM student WHERE instructor_id = ?1 ORDER BY first_name", nativeQuery=true)
	List<StudentView> findByInstructorId(Long instructorId);
	

	@Query(value = "SELECT * FROM student WHERE instructor_id = ?1 ORDER BY first_name", nativeQuery=true)
	List<Student> findFullStudentByInstructorId(Long instructorId);

	@Query(value = "SELECT * FROM student WHERE standard_id = ?1 ORDER BY first_name", nativeQuery=true)
	List<StudentView> findByStandardId(Long standardId);
	
	/**
	 * Counts every student of the instructor, with no username or access code filter.
	 */
	@Query(value = "SELECT COUNT(*) FROM student WHERE instructor_id = ?1", nativeQuery=true)
	long getStudentsCountByInstructorId(long instructorId);

	@Query(value = "SELECT * FROM student ORDER BY student_id", nativeQuery=true)
	List<StudentView> findAllOrderById();

	/**
	 * Takes the lowest student_id among students whose account has a username and returns that
	 * account's created_at; LIMIT 0,1 keeps it to one row, and no row gives null.
	 */
	@Query(value="SELECT ac.created_at FROM student stu JOIN account ac ON stu.account_id = ac.account_id WHERE ac.username IS NOT NULL AND ac.username != '' ORDER BY student_id ASC LIMIT 0,1", nativeQuery=true)
	Date getFirstStudentCreatedDate();
	
	/**
	 * The named list parameter expands into the IN list, one bind value per id.
	 */
	@Query(value="SELECT * FROM student WHERE student_id in :ids ORDER BY student_id", nativeQuery = true)
	List<StudentView> findByStudentIds(@Param("ids") List<Long> studentIds);
	
	@Query(value="SELECT * FROM student WHERE student_id IN(?1) ORDER BY student_id ASC", nativeQuery = true)
	List<Student> findByStudentIdIn(List<Long> studentIds);

	/**
	 * Each Object[] holds the OS name, its student count and its share of the subquery total
	 * rounded to two places; e.g. 30 of 120 qualifying students gives 30 * 100 / 120 = 25.00. The
	 * subquery repeats the outer filter, so the shares add up to about 100.
	 */
	@Query(value="SELECT COALESCE(stu.operating_system, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM student stud JOIN account acco ON stud.account_id = acco.account_id JOIN access_code acce ON stud.student_id = acce.student_id WHERE acco.username IS NOT NULL AND acco.username != '' AND acce.status = 'ACCEPTED' AND COALESCE (stud.operating_system, '') <> '')),2) as percentage FROM student stu JOIN account acc ON stu.account_id = acc.account_id JOIN access_code acces ON stu.student_id = acces.student_id WHERE acc.username IS NOT NULL AND acc.username != '' AND acces.status = 'ACCEPTED' AND COALESCE (stu.operating_system, '') <> '' group by stu.operating_system", nativeQuery=true)
	List<Object[]> getStudentCountAndPercentageByUseOfOS();
	
	/**
	 * Both the outer query and the subquery restrict account created_at to the range, so each
	 * percentage is a share of students created in that range; BETWEEN includes both bounds.
	 */
	@Query(value="SELECT COALESCE(stu.operating_system, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM student stud JOIN account acco ON stud.account_id = acco.account_id JOIN access_code acce ON stud.student_id = acce.student_id WHERE acco.username IS NOT NULL AND acco.username != '' AND acce.status = 'ACCEPTED' AND COALESCE (stud.operating_system, '') <> '' AND acco.created_at BETWEEN ?1 AND ?2)),2) as percentage FROM student stu JOIN account acc ON stu.account_id = acc.account_id JOIN access_code acces ON stu.student_id = acces.student_id WHERE acc.username IS NOT NULL AND acc.username != '' AND acces.status = 'ACCEPTED' AND COALESCE (stu.operating_system, '') <> '' AND acc.created_at BETWEEN ?1 AND ?2 group by stu.operating_system", nativeQuery=true)
	List<Object[]> getStudentCountAndPercentageByUseOfOSCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);
	
	/**
	 * Same shape as the OS breakdown, grouped by browser: name, count and rounded percentage per
	 * row.
	 */
	@Query(value="SELECT COALESCE(stu.browser, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM student stud JOIN account acco ON stud.account_id = acco.account_id JOIN access_code acce ON stud.student_id = acce.student_id WHERE acco.username IS NOT NULL AND acco.username != '' AND acce.status = 'ACCEPTED' AND COALESCE (stud.browser, '') <> '')),2) as percentage FROM student stu JOIN account acc ON stu.account_id = acc.account_id JOIN access_code acces ON stu.student_id = acces.student_id WHERE acc.username IS NOT NULL AND acc.username != '' AND acces.status = 'ACCEPTED' AND COALESCE (stu.browser, '') <> '' group by stu.browser", nativeQuery=true)
	List<Object[]> getStudentCountAndPercentageByUseOfBrowser();
	
	/**
	 * Browser breakdown limited to accounts created within the inclusive range, in both the outer
	 * query and the total.
	 */
	@Query(value="SELECT COALESCE(stu.browser, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM student stud JOIN account acco ON stud.account_id = acco.account_id JOIN access_code acce ON stud.student_id = acce.student_id WHERE acco.username IS NOT NULL AND acco.username != '' AND acce.status = 'ACCEPTED' AND COALESCE (stud.browser, '') <> '' AND acco.created_at BETWEEN ?1 AND ?2)),2) as percentage FROM student stu JOIN account acc ON stu.account_id = acc.account_id JOIN access_code acces ON stu.student_id = acces.student_id WHERE acc.username IS NOT NULL AND acc.username != '' AND acces.status = 'ACCEPTED' AND COALESCE (stu.browser, '') <> '' AND acc.created_at BETWEEN ?1 AND ?2 group by stu.browser", nativeQuery=true)
	List<Object[]> getStudentCountAndPercentageByUseOfBrowserCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);

	/**
	 * Exact match on both names, so differing case or spacing depends on the column collation.
	 */
	@Query(value="SELECT * FROM student stu WHERE stu.first_name = ?1 AND stu.last_name = ?2 ORDER BY student_id ASC",nativeQuery = true)
	List<Student> findStudentByFirstNameAndLastName(String firstName, String lastName);
	
	/**
	 * Counts joined rows, so a student counts once for each ACCEPTED access_code row, within
	 * accounts created between the two bounds.
	 */
	@Query(value = "SELECT COUNT(*) FROM student stu JOIN account ac ON stu.account_id = ac.account_id join access_code acc on stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND ac.created_at BETWEEN ?1 AND ?2 AND acc.status = 'ACCEPTED'",nativeQuery=true)
	Long getCountByCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);
	
	/**
	 * Same count as the date-range version without the created_at limit.
	 */
	@Query(value = "SELECT COUNT(*) FROM student stu JOIN account ac ON stu.account_id = ac.account_id join access_code acc on stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED'",nativeQuery=true)
	Long getCount();
	
	/**
	 * Unlike getFirstStudentCreatedDate, this applies no username filter: it reads the account of
	 * the lowest student_id overall.
	 */
	@Query(value="SELECT created_at FROM account acc WHERE acc.account_id = (SELECT account_id FROM student ORDER BY student_id ASC LIMIT 0,1)",nativeQuery=true)
	Date getDateOfFirstRegistredStudent();
	
	/**
	 * Sets parent_id on the one student; a missing student_id updates nothing and raises no error.
	 */
	@Transactional
	@Modifying
	@Query(value="UPDATE student SET parent_id = ?1 WHERE student_id = ?2",nativeQuery=true)
	void updateParentIdByStudentId(long parentId, long studentId);
	
	@Query(value = "SELECT * FROM student stu WHERE stu.parent_id = ?1 ORDER BY student_id ASC", nativeQuery = true)
	List<Student> findStudentsByParentId(long parentId);
	
	/**
	 * Returns the same rows as findAllOrderById.
	 */
	@Query(value = "SELECT * FROM student ORDER BY student_id asc", nativeQuery=true)
	List<StudentView> findAllOrderByIdAsc();
	
	/**
	 * The native delete bypasses the persistence context, so loaded Student instances are not
	 * updated and JPA cascades do not run.
	 */
	@Modifying
	@Transactional
	@Query(value = "DELETE FROM student WHERE student_id = ?1", nativeQuery = true)
	void deleteByStudentId(long studentId);
	
	/**
	 * Moves every listed student to the instructor in one statement; ids that match no row are
	 * ignored.
	 */
	@Transactional
	@Modifying
	@Query(value="UPDATE student SET instructor_id = ?1 WHERE student_id IN(?2)",nativeQuery=true)
	void updateUpdateInstructorId(long instructorId, List<Long> studentIds);
	
	/**
	 * Deletes all listed students in one statement, with the same bypass of entity lifecycle as
	 * deleteByStudentId.
	 */
	@Modifying
	@Transactional
	@Query(value = "DELETE FROM student WHERE student_id IN(?1)", nativeQuery = true)
	void deleteByStudentIds(List<Long> studentIds);

	/**
	 * Applies the shared username and ACCEPTED filter to one instructor's students, sorted by
	 * first name.
	 */
	@Query(value = "SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' AND stu.instructor_id = ?1 ORDER BY stu.first_name ASC", nativeQuery=true)
	List<Student> findByInstructorIdWhichCompletedFirstLoginAndAccessCodeAcceptedOrderByFirstNameASC(Long instructorId);
	
	/**
	 * Same filter as the instructor version, keyed on parent_id.
	 */
	@Query(value = "SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' AND stu.parent_id = ?1 ORDER BY stu.first_name ASC", nativeQuery=true)
	List<Student> findByParentIdWhichCompletedFirstLoginAndAccessCodeAcceptedOrderByFirstNameASC(Long parentId);

	/**
	 * Returns the student only when the shared filter holds, so a student without a username or an
	 * ACCEPTED code gives null.
	 */
	@Query(value = "SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' AND stu.student_id = ?1", nativeQuery=true)
	Student findByStudentIdWhichCompletedFirstLoginAndAccessCodeAcceptedOrderByFirstNameASC(Long studentId);
	
	/**
	 * Matches any of the listed clever ids; the result may hold fewer students than ids.
	 */
	@Query(value = "SELECT * FROM student WHERE clever_id IN(?1) ORDER BY student_id ASC", nativeQuery=true)
	List<Student> findByCleverId(List<String> cleverIds);
	
	/**
	 * Returns a list, so several students sharing one clever_id come back together instead of
	 * causing an error.
	 */
	@Query(value = "SELECT * FROM student WHERE clever_id = ?1 ORDER BY student_id ASC", nativeQuery=true)
	List<Student> findByCleverId2(String cleverId);
	
	@Query(value = "SELECT * FROM student WHERE school_id = ?1 ORDER BY student_id ASC", nativeQuery=true)
	List<Student> findBySchoolIdOrderByStudentIdASC(Long schoolId);
	
	@Query(value = "SELECT COUNT(*) FROM student WHERE school_id = ?1", nativeQuery=true)
	long getStudentsCountBySchoolId(long schoolId);

	/**
	 * All students passing the shared filter, across every instructor and school.
	 */
	@Query(value = "SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' ORDER BY stu.first_name ASC", nativeQuery=true)
	List<Student> findAllWhoCompletedFirstLogin();
	
	/**
	 * AND binds tighter than OR, so a row matches when the username is non-empty and clever_id
	 * equals the first argument, or when the username equals the second argument.
	 */
	@Query(value = "SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id WHERE ac.username IS NOT NULL AND ac.username != '' AND stu.clever_id = ?1 OR ac.username = ?2 ORDER BY stu.student_id ASC", nativeQuery=true)
	List<Student> findStudentsByCleverIdOrUserName(String cleverId, String userName);
	
	/**
	 * LIMIT 0,1 with ORDER BY student_id returns the lowest-id student when several share the
	 * code, so this never fails on duplicates.
	 */
	@Query(value = "SELECT * FROM student WHERE registration_code = ?1 ORDER BY student_id ASC LIMIT 0,1", nativeQuery=true)
	Student findByRegistrationCode(String registrationCode);
	
	/**
	 * Same single-row pick as findByRegistrationCode, mapped to StudentView.
	 */
	@Query(value = "SELECT * FROM student WHERE registration_code = ?1 ORDER BY student_id ASC LIMIT 0,1", nativeQuery=true)
	StudentView findStudentViewByRegistrationCode(String registrationCode);

	/**
	 * View form of the instructor query with the shared filter, sorted by first name.
	 */
	@Query(value = "SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE stu.instructor_id = ?1 AND ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' ORDER BY stu.first_name ASC", nativeQuery=true)
	List<StudentView> findAllWhoCompletedFirstLoginByInstructorId(long instructorId);
	
	@Query(value = "SELECT * FROM student WHERE student_id = ?1 LIMIT 0,1", nativeQuery=true)
	StudentView findStudentViewByStudentId(Long studentId);

	@Query(value = "SELECT * FROM student", nativeQuery = true)
	Page<Student> findAllStudents(Pageable pageable);
	
	/**
	 * The same pattern is checked against first and last name, so "%an%" matches either field;
	 * callers supply the wildcards.
	 */
	@Query(value = "SELECT * FROM student WHERE first_name LIKE ?1 or last_name LIKE ?1", nativeQuery = true)
	Page<Student> findByStudentByName(String name, Pageable pageable);

	/**
	 * Returns full students, not ids, for any status in the set; each student appears once per
	 * matching access_code row.
	 */
	@Query(value = "SELECT s.* FROM student s JOIN access_code a ON s.student_id = a.student_id WHERE s.instructor_id = ?1 AND a.status IN(?2) ORDER BY s.student_id ASC ", nativeQuery = true)
	List<Student> findIdsByInstructorIdAndStatus(long instructorId, Set<String> status);

}
