/*
 * Spring service that passes student lookups and batch saves straight to the constructor-injected
 * StudentRepository, adding no checks or state of its own.
 */
package com.fenvidor.focus.server.student.service;

import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StudentServiceImpl implements StudentService {

	private final StudentRepository studentRepository;

	public StudentServiceImpl(StudentRepository studentRepository) {
		this.studentRepository = studentRepository;
	}

	@Override
	public List<Student> getStudentByCleverId2(String cleverId) {
		// The result is a list, so a caller must handle zero or several matches.
		return studentRepository.findByCleverId2(cleverId);
	}

	/**
	 * New students are persisted as the given instances, so each one holds its id afterwards.
	 */
	@Override
	public List<Student> saveAll(List<Student> students) {
		return studentRepository.saveAll(students);
	}

}
