/*
 * Contract for fetching students' responsible-decision-making updates within a date range, and
 * every reportable text as an English-Spanish pair.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.service;

import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;

import java.util.Date;
import java.util.List;

public interface ResponsibleDecisionMakingUpdateService {

	List<ResponsibleDecisionMakingUpdate> getResponsibleDecisionMakingUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date toDate);

	List<String[]> getTextList();

}
