/*
 * Declares a student lookup by clever id and a batch save of students.
 */
package com.fenvidor.focus.server.student.service;

import com.fenvidor.focus.server.student.entity.Student;

import java.util.List;

public interface StudentService {

	List<Student> getStudentByCleverId2(String cleverId);

	List<Student> saveAll(List<Student> students);

}
