/*
 * Builds JPQL queries for activities of one type that started inside the request's date range and
 * projects each row into an ActivityDTO. The student method joins each student and their standard,
 * appends the demographic WHERE clauses through StudentCriteriaRepository, and then drops rows in
 * memory whose date of birth fails the age filter. The instructor method filters by grade with an
 * EXISTS subquery instead. Both pass their builder and named parameters to getResultList, which
 * appends the ordering and binds the type and date parameters that IN_RANGE declares.
 */
package com.fenvidor.focus.server.activity.repository;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.student.repository.StudentCriteriaRepository;
import com.fenvidor.focus.server.utils.AppUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.TypedQuery;

/**
 * Activities of one type that started in the request's date range, in start order. Each
 * demographic filter applies only when its list is not empty.
 */
@Repository
public class ActivityCriteriaRepository {

	/**
	 * The EntityManager is injected by the JPA container rather than through the constructor.
	 */
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Appended directly after the FROM and JOIN part, so every extra filter after it must begin
	 * with AND. BETWEEN includes both the from date and the to date.
	 */
	private static final String IN_RANGE = " WHERE a.activity_type_id = :type AND a.start_date_time BETWEEN :fromDate AND :toDate";

	/**
	 * Student activities narrowed by the student's gender, ethnicity, grade (standard) and age.
	 */
	public List<ActivityDTO> getAllStudentActivitiesByActivityType(GetDataDashBoardRequest request, long activity_type_id) {
		// The inner join to student drops instructor activities. The LEFT JOIN to standard keeps
		// students with no standard, and their grade_id comes back null.
		StringBuilder jpql = new StringBuilder("SELECT new com.fenvidor.focus.server.activity.dto.ActivityDTO(s.gender, s.ethnicity, st.standard_id, s.date_of_birth, a.entity_id, a.start_date_time, a.end_date_time) FROM Activity a JOIN a.student s LEFT JOIN s.standard st" + IN_RANGE);
		Map<String, Object> parameters = new LinkedHashMap<>();
		// Appends clauses to jpql and values to parameters. This must happen before getResultList
		// appends ORDER BY.
		StudentCriteriaRepository.addDemographicFilters(jpql, parameters, request);
		// Age is filtered in Java after the query runs, so the database still returns rows that
		// this step then drops.
		return getResultList(jpql, parameters, request, activity_type_id).stream()
				.filter(activity -> StudentCriteriaRepository.hasRequestedAge(request, activity.getDate_of_birth()))
				.collect(Collectors.toList());
	}

	/**
	 * Instructor activities narrowed by grade: a teacher's grades are the standards of that
	 * teacher's students.
	 */
	public List<ActivityDTO> getAllInstructorActivitiesByActivityType(GetDataDashBoardRequest request, long activity_type_id) {
		StringBuilder jpql = new StringBuilder("SELECT new com.fenvidor.focus.server.activity.dto.ActivityDTO(a.entity_id, a.start_date_time, a.end_date_time) FROM Activity a JOIN a.instructor i" + IN_RANGE);
		Map<String, Object> parameters = new LinkedHashMap<>();
		// With an empty or null grade list the subquery is skipped, and every instructor activity
		// in the range is returned.
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			// An instructor matches when at least one of their students has one of the listed
			// standards, so an instructor with no students never matches while grades are given.
			jpql.append(" AND EXISTS (SELECT s FROM Student s WHERE s.instructor = i AND s.standard.standard_id IN :gradeIds)");
			parameters.put("gradeIds", request.getGradeIds());
		}
		return getResultList(jpql, parameters, request, activity_type_id);
	}

	/**
	 * Finishes and runs the query. The parameter names the caller put in the map must match the
	 * placeholders it appended.
	 */
	private List<ActivityDTO> getResultList(StringBuilder jpql, Map<String, Object> parameters, GetDataDashBoardRequest request, long activity_type_id) {
		// ORDER BY has to be the last append, after every WHERE clause. activity_id breaks ties
		// between equal start times, so the order stays the same from call to call.
		jpql.append(" ORDER BY a.start_date_time, a.activity_id");
		TypedQuery<ActivityDTO> query = entityManager.createQuery(jpql.toString(), ActivityDTO.class);
		query.setParameter("type", activity_type_id);
		query.setParameter("fromDate", request.getFromDate());
		query.setParameter("toDate", request.getToDate());
		// Binds each extra parameter by name. A name that the JPQL does not contain makes
		// setParameter throw IllegalArgumentException.
		parameters.forEach(query::setParameter);
		return query.getResultList();
	}

}
