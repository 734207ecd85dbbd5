/*
 * Declares one lookup: the socio-emotional test results of a collection of students created
 * between two dates.
 */
package com.fenvidor.focus.server.socioemotionaltestresult.service;

import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface SocioEmotionalTestResultService {

	List<SocioEmotionalTestResult> getSocioEmotionalTestResultByStudentIds(Collection<Long> studentIds, Date fromDate, Date toDate);

}
