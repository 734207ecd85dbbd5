/*
 * JPA entity for one row of socio_emotional_test_answer, linking a test result, a question and a
 * chosen option by plain ids; the question and option ids are primitive longs, so they read 0 when
 * unset.
 */
package com.fenvidor.focus.server.socioemotionaltestanswer.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "socio_emotional_test_answer")
public class SocioEmotionalTestAnswer {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long socio_emotional_test_answer_id;

	private Long socio_emotional_test_result_id;

	private long socio_emotional_test_question_id;

	private long socio_emotional_test_question_option_id;

}
