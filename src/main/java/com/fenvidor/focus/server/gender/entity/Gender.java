/*
 * Maps the gender table, holding each gender's English label and, in gender_es, its Spanish label;
 * the id is assigned by the database on insert.
 */
package com.fenvidor.focus.server.gender.entity;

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
@Table(name = "gender")
public class Gender {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long gender_id;

	private String gender;

	private String gender_es;

}
