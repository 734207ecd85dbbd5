package com.fenvidor.focus.server.student.repository;

import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.TimeUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.TypedQuery;

/**
 * Students narrowed by the request's genders, ethnicities, grade (standard) ids and ages. Each
 * filter applies only when its list is not empty.
 */
@Repository
public class StudentCriteriaRepository {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * isCreatedInRange keeps students whose account was created between the request's dates;
	 * isCompletedFirstLogin keeps students whose account has a username and whose access code is
	 * ACCEPTED.
	 */
	public List<StudentDTO> getStudentsByDemographics(GetDataDashBoardRequest request, boolean isCreatedInRange, boolean isCompletedFirstLogin) {
		StringBuilder jpql = new StringBuilder("SELECT new com.fenvidor.focus.server.student.dto.StudentDTO(s.student_id, s.gender, s.ethnicity, st.standard_id, s.date_of_birth) FROM Student s LEFT JOIN s.standard st LEFT JOIN s.account a WHERE 1 = 1");
		Map<String, Object> parameters = new LinkedHashMap<>();
		addDemographicFilters(jpql, parameters, request);
		if (isCreatedInRange) {
			jpql.append(" AND a.created_at BETWEEN :fromDate AND :toDate");
			parameters.put("fromDate", request.getFromDate());
			parameters.put("toDate", request.getToDate());
		}
		if (isCompletedFirstLogin) {
			jpql.append(" AND a.username IS NOT NULL AND a.username <> '' AND EXISTS (SELECT ac FROM AccessCode ac WHERE ac.student = s AND ac.status = :accepted)");
			parameters.put("accepted", Status.ACCEPTED);
		}
		jpql.append(" ORDER BY s.student_id");
		TypedQuery<StudentDTO> query = entityManager.createQuery(jpql.toString(), StudentDTO.class);
		parameters.forEach(query::setParameter);
		return query.getResultList().stream().filter(student -> hasRequestedAge(request, student.getDate_of_birth())).collect(Collectors.toList());
	}

	/**
	 * Appends the request's gender, ethnicity and grade filters for a student aliased s whose
	 * standard is aliased st.
	 */
	public static void addDemographicFilters(StringBuilder jpql, Map<String, Object> parameters, GetDataDashBoardRequest request) {
		if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
			jpql.append(" AND s.gender IN :genders");
			parameters.put("genders", request.getGenders());
		}
		if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
			jpql.append(" AND s.ethnicity IN :ethnicity");
			parameters.put("ethnicity", request.getEthnicity());
		}
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			jpql.append(" AND st.standard_id IN :gradeIds");
			parameters.put("gradeIds", request.getGradeIds());
		}
	}

	/**
	 * Whether the date of birth gives one of the request's ages; any student passes when the
	 * request names no age.
	 */
	public static boolean hasRequestedAge(GetDataDashBoardRequest request, Date dateOfBirth) {
		return AppUtils.isNullOrEmpty(request.getAges()) || (dateOfBirth != null && request.getAges().contains(TimeUtils.getAge(dateOfBirth)));
	}

	public List<Long> getStudentIdsByDemographics(GetDataDashBoardRequest request, boolean isCreatedInRange, boolean isCompletedFirstLogin) {
		return getStudentsByDemographics(request, isCreatedInRange, isCompletedFirstLogin).stream().map(StudentDTO::getStudent_id).collect(Collectors.toList());
	}

}
