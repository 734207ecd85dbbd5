/*
 * Contract for loading a school's instructors, issuing unused instructor registration codes, and
 * saving instructors in bulk.
 */
package com.fenvidor.focus.server.instructor.service;

import com.fenvidor.focus.server.instructor.entity.Instructor;

import java.util.List;

public interface InstructorService {

	List<Instructor> getInstructorsBySchoolId(long schoolId);

	String generateRegistrationCodeForInstructor();

	List<Instructor> saveAll(List<Instructor> instructors);

}
