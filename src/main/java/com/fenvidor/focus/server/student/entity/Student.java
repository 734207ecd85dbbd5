/*
 * JPA entity for one row of student, tied by many-to-one foreign keys to its account, instructor,
 * parent, school and standard, and holding the student's name, demographics, client details and
 * flags.
 */
package com.fenvidor.focus.server.student.entity;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.standard.entity.Standard;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "student")
public class Student {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long student_id;

	@ManyToOne
	@JoinColumn(name = "account_id")
	private Account account;

	private String clever_id;

	@ManyToOne
	@JoinColumn(name = "instructor_id")
	private Instructor instructor;

	@ManyToOne
	@JoinColumn(name = "parent_id")
	private Parent parent;

	@ManyToOne
	@JoinColumn(name = "school_id")
	private School school;

	/**
	 * The StudentCriteriaRepository filters compare request grade ids with this standard's id.
	 */
	@ManyToOne
	@JoinColumn(name = "standard_id")
	private Standard standard;

	private String first_name;

	private String last_name;

	private String gender;

	private String ethnicity;

	/**
	 * Stored as a date with no time; TimeUtils.getAge and the demographic age filter read whole
	 * years from it.
	 */
	@Temporal(TemporalType.DATE)
	private Date date_of_birth;

	private Date last_sync;

	private String language;

	private String operating_system;

	private String browser;

	private String registration_code;

	/**
	 * Boxed Boolean, so null is possible besides true and false, and unboxing it without a check
	 * can throw.
	 */
	private Boolean should_auto_show_assessment;

}
