/*
 * Spring Data repository for socio_emotional_test_question with one native query that lists the
 * questions of one question type.
 */
package com.fenvidor.focus.server.socioemotionaltestquestion.repository;

import com.fenvidor.focus.server.socioemotionaltestquestion.entity.SocioEmotionalTestQuestion;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SocioEmotionalTestQuestionRepository extends JpaRepository<SocioEmotionalTestQuestion, Long> {

	/**
	 * Questions come sorted by ascending id, so callers get the same question order on every call.
	 */
	@Query(value = "SELECT * FROM socio_emotional_test_question WHERE socio_emotional_test_question_type_id = ?1 ORDER BY socio_emotional_test_question_id ASC", nativeQuery = true)
	List<SocioEmotionalTestQuestion> findBySocioEmotionalTestQuestionTypeId(Long socioEmotionalTestQuestionTypeId);

}
