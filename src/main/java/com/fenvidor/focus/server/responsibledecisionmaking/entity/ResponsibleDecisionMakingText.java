/*
 * Maps the responsible_decision_making_text table; ResponsibleDecisionMakingUpdateServiceImpl
 * reads every row in id order and pairs text with text_es, so callers rely on that pair order.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * A text students can report, in English and Spanish.
 */
@Getter
@Setter
@Entity
@Table(name = "responsible_decision_making_text")
public class ResponsibleDecisionMakingText {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long responsible_decision_making_text_id;

	private String text;

	private String text_es;

}
