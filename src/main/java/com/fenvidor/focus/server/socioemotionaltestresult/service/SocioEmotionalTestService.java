/*
 * Declares one operation that flags a student for an automatically shown assessment.
 */
package com.fenvidor.focus.server.socioemotionaltestresult.service;

import com.fenvidor.focus.server.student.entity.Student;

public interface SocioEmotionalTestService {

	Student setShould_auto_show_assessment(Student student);

}
