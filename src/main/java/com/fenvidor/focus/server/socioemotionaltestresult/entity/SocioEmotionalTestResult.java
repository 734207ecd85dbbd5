/*
 * JPA entity for one row of socio_emotional_test_result: one test taken by a student, with its
 * nullable Double score and creation time; answers refer back to its id.
 */
package com.fenvidor.focus.server.socioemotionaltestresult.entity;

import java.util.Date;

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
@Table(name = "socio_emotional_test_result")
public class SocioEmotionalTestResult {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long socio_emotional_test_result_id;

	private Long student_id;

	private Double score;

	private Date createdAt;

}
