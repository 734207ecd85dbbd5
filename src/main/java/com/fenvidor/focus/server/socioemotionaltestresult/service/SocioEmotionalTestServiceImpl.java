package com.fenvidor.focus.server.socioemotionaltestresult.service;

import com.fenvidor.focus.server.student.entity.Student;

import org.springframework.stereotype.Service;

@Service
public class SocioEmotionalTestServiceImpl implements SocioEmotionalTestService {

	/**
	 * Marks the student so that the social-emotional assessment opens by itself at the student's
	 * next visit. The student is not saved here.
	 */
	@Override
	public Student setShould_auto_show_assessment(Student student) {
		student.setShould_auto_show_assessment(true);
		return student;
	}

}
