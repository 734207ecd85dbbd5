package com.fenvidor.focus.server.student.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The demographic figures of one student; grade_id is the student's standard id.
 */
@Getter
@AllArgsConstructor
public class StudentDTO {

	private Long student_id;

	private String gender;

	private String ethnicity;

	private Long grade_id;

	private Date date_of_birth;

}
