/*
 * Contract for fetching students' relationship-skills updates within a date range, and the
 * reportable options as English-Spanish string pairs, all of them or one category's.
 */
package com.fenvidor.focus.server.relationshipskills.service;

import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;

import java.util.Date;
import java.util.List;

public interface RelationshipSkillsUpdateService {

	List<RelationshipSkillsUpdateDTO> getRelationshipSkillsUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date toDate);

	List<String[]> getTextList();

	List<String[]> getTextList(AssessmentChildCategory assessmentChildCategory);

}
