package com.fenvidor.focus.server.activity.entity;

import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.student.entity.Student;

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

/**
 * One use of an entity (for activity type 3, a screen: entity_id is the screen id) from start to
 * end, done by a student or by an instructor.
 */
@Getter
@Setter
@Entity
@Table(name = "activity")
public class Activity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long activity_id;

	private Long activity_type_id;

	private Long entity_id;

	private Date start_date_time;

	private Date end_date_time;

	@ManyToOne
	@JoinColumn(name = "student_id")
	private Student student;

	@ManyToOne
	@JoinColumn(name = "instructor_id")
	private Instructor instructor;

}
