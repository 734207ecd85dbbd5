/*
 * Spring Data repository for socio_emotional_test_answer, adding one native query that lists the
 * answers of a single test result.
 */
package com.fenvidor.focus.server.socioemotionaltestanswer.repository;

import com.fenvidor.focus.server.socioemotionaltestanswer.entity.SocioEmotionalTestAnswer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SocioEmotionalTestAnswerRepository extends JpaRepository<SocioEmotionalTestAnswer, Long> {

	/**
	 * Answers come back in ascending id order; a result id with no answers gives an empty list.
	 */
	@Query(value = "SELECT * FROM socio_emotional_test_answer WHERE socio_emotional_test_result_id = ?1 ORDER BY socio_emotional_test_answer_id ASC", nativeQuery = true)
	List<SocioEmotionalTestAnswer> findBySocioEmotionalTestResultId(Long socioEmotionalTestResultId);

}
