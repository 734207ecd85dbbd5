/*
 * Maps the ethnicity table, holding each ethnicity's English label and, in ethnicity_es, its
 * Spanish label; the id is assigned by the database on insert.
 */
package com.fenvidor.focus.server.ethnicity.entity;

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
@Table(name = "ethnicity")
public class Ethnicity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ethnicity_id;

	private String ethnicity;

	private String ethnicity_es;

}
