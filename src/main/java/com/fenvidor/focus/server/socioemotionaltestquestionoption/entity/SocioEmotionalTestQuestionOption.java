/*
 * JPA entity for one row of socio_emotional_test_question_option: a generated id with two nullable
 * Double weights, weight and reverse_weight, read straight from the table.
 */
package com.fenvidor.focus.server.socioemotionaltestquestionoption.entity;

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
@Table(name = "socio_emotional_test_question_option")
public class SocioEmotionalTestQuestionOption {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long socio_emotional_test_question_option_id;

	private Double weight;

	private Double reverse_weight;

}
