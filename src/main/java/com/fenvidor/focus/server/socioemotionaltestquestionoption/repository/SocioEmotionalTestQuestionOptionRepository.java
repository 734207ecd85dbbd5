/*
 * Spring Data repository for socio_emotional_test_question_option that adds nothing to the
 * inherited CRUD and lookup-by-id methods.
 */
package com.fenvidor.focus.server.socioemotionaltestquestionoption.repository;

import com.fenvidor.focus.server.socioemotionaltestquestionoption.entity.SocioEmotionalTestQuestionOption;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SocioEmotionalTestQuestionOptionRepository extends JpaRepository<SocioEmotionalTestQuestionOption, Long> {

}
