/*
 * Spring Data repository for socio_emotional_test_result with one native query that selects
 * results by student ids and creation time.
 */
package com.fenvidor.focus.server.socioemotionaltestresult.repository;

import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SocioEmotionalTestResultRepository extends JpaRepository<SocioEmotionalTestResult, Long> {

	/**
	 * Both dates are included by BETWEEN; results are sorted by id, not by created_at, and any
	 * Collection of ids binds to the IN list.
	 */
	@Query(value = "SELECT * FROM socio_emotional_test_result WHERE student_id IN(?1) AND created_at BETWEEN ?2 AND ?3 ORDER BY socio_emotional_test_result_id ASC", nativeQuery = true)
	List<SocioEmotionalTestResult> findByStudentIdsAndCreatedAtBetween(Collection<Long> studentIds, Date fromDate, Date toDate);

}
