/*
 * Maps self_management_update rows, one per reported text; the native repository query filters on
 * student_id and created_at, the column createdAt maps to.
 */
package com.fenvidor.focus.server.selfmanagement.entity;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * One self-management text a student reported.
 */
@Getter
@Setter
@Entity
@Table(name = "self_management_update")
public class SelfManagementUpdate {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long self_management_update_id;

	/**
	 * A plain id rather than a relationship, so loading an update loads no student.
	 */
	private Long student_id;

	private String text;

	private Date createdAt;

}
