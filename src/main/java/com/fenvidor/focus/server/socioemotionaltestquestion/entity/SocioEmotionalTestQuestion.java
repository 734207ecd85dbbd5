/*
 * JPA entity for one row of socio_emotional_test_question holding its generated id, the id of its
 * question type and a reversed flag; the id is a primitive long while the repository is keyed by
 * Long.
 */
package com.fenvidor.focus.server.socioemotionaltestquestion.entity;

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
@Table(name = "socio_emotional_test_question")
public class SocioEmotionalTestQuestion {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long socio_emotional_test_question_id;

	private Long socio_emotional_test_question_type_id;

	private boolean reversed;

}
