/*
 * Maps one row of the instructor table; the account is a many-to-one link through account_id,
 * while school_id is kept as a bare number with no relationship.
 */
package com.fenvidor.focus.server.instructor.entity;

import com.fenvidor.focus.server.account.entity.Account;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "instructor")
public class Instructor {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long instructor_id;

	/**
	 * ManyToOne fetches eagerly by default, so loading an instructor also loads its account.
	 */
	@ManyToOne
	@JoinColumn(name = "account_id")
	private Account account;

	private String clever_id;

	private String first_name;

	private String last_name;

	private Date last_sync;

	private Long school_id;

	/**
	 * Primitive, so a new instructor starts with false.
	 */
	private boolean auto_approve_wall_posts;

	/**
	 * generateRegistrationCodeForInstructor checks new codes against this column for uniqueness.
	 */
	private String registration_code;

	private String language;

}
