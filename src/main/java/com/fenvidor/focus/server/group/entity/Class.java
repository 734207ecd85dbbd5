package com.fenvidor.focus.server.group.entity;

import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.student.entity.Student;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import jakarta.persistence.ConstraintMode;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * A class (a Clever section) of a school. Its students and teachers are kept in the join tables
 * student_group and instructor_group, keyed by group_id = class_id. The group_id columns carry no
 * foreign key, so a class row can be deleted before its membership rows.
 */
@Getter
@Setter
@Entity
@Table(name = "class")
public class Class {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long class_id;

	private String clever_id;

	private String class_name;

	private String subject;

	@ManyToOne
	@JoinColumn(name = "instructor_id")
	private Instructor instructor;

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "instructor_group",
			joinColumns = @JoinColumn(name = "group_id"),
			inverseJoinColumns = @JoinColumn(name = "instructor_id"),
			foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
	private Set<Instructor> instructors = new HashSet<>();

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "student_group",
			joinColumns = @JoinColumn(name = "group_id"),
			inverseJoinColumns = @JoinColumn(name = "student_id"),
			foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
	private Set<Student> students = new HashSet<>();

	private Date last_sync;

	@ManyToOne
	@JoinColumn(name = "school_id")
	private School school;

}
