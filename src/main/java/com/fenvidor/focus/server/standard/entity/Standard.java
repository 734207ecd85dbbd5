package com.fenvidor.focus.server.standard.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * A grade. The dashboards read it as grade_name / grade_name_es through GradeRepository.
 */
@Getter
@Setter
@Entity
@Table(name = "standard")
public class Standard {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long standard_id;

	private String standard_name;

	private String standard_name_es;

}
