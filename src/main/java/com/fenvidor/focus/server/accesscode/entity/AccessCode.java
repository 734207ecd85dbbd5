/*
 * JPA entity for the access_code table. It ties one student, one instructor and one parent
 * together through three many-to-one foreign keys, and it has an optional status.
 */
package com.fenvidor.focus.server.accesscode.entity;

import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.student.entity.Student;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "access_code")
public class AccessCode {

	/**
	 * IDENTITY means the database assigns the id on insert, so a new AccessCode has a null id
	 * until it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long access_code_id;

	@ManyToOne
	@JoinColumn(name = "student_id")
	private Student student;

	@ManyToOne
	@JoinColumn(name = "instructor_id")
	private Instructor instructor;

	@ManyToOne
	@JoinColumn(name = "parent_id")
	private Parent parent;

	/**
	 * Stored as the enum constant's name, so renaming a Status constant leaves rows that were
	 * already saved unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private Status status;

	/**
	 * Leaves status null, so a caller that wants ACCEPTED has to set it after construction.
	 */
	public AccessCode(Student student, Instructor instructor, Parent parent) {
		this.student = student;
		this.instructor = instructor;
		this.parent = parent;
	}

}
