/*
 * Maps the self_management_text table; SelfManagementTextRepository reads every row in id order,
 * and the Spanish wording sits in text_es beside the English text.
 */
package com.fenvidor.focus.server.selfmanagement.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * A self-management text a student can report, in English and Spanish.
 */
@Getter
@Setter
@Entity
@Table(name = "self_management_text")
public class SelfManagementText {

	/**
	 * Assigned by the database identity column; the repository sorts on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long self_management_text_id;

	private String text;

	private String text_es;

}
