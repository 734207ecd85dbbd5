/*
 * Turns relationship-skills repository rows into caller-facing shapes: update entities become
 * DTOs, and option rows become {text, text_es} two-element arrays. Both repositories are injected
 * once and only read here; nothing is written. The two getTextList overloads share toPairs, so the
 * full list and a per-category list come out in the same form and in relationship_skills_text_id
 * order.
 */
package com.fenvidor.focus.server.relationshipskills.service;

import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;
import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsText;
import com.fenvidor.focus.server.relationshipskills.repository.RelationshipSkillsTextRepository;
import com.fenvidor.focus.server.relationshipskills.repository.RelationshipSkillsUpdateRepository;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class RelationshipSkillsUpdateServiceImpl implements RelationshipSkillsUpdateService {

	private final RelationshipSkillsUpdateRepository relationshipSkillsUpdateRepository;

	private final RelationshipSkillsTextRepository relationshipSkillsTextRepository;

	public RelationshipSkillsUpdateServiceImpl(RelationshipSkillsUpdateRepository relationshipSkillsUpdateRepository,
			RelationshipSkillsTextRepository relationshipSkillsTextRepository) {
		this.relationshipSkillsUpdateRepository = relationshipSkillsUpdateRepository;
		this.relationshipSkillsTextRepository = relationshipSkillsTextRepository;
	}

	/**
	 * The updates of these students made between the two dates, both ends included, oldest first.
	 */
	@Override
	public List<RelationshipSkillsUpdateDTO> getRelationshipSkillsUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date toDate) {
		// The query already filters by student and date and sets the order; the stream only copies
		// each entity's four fields into a new DTO, so three rows in give three DTOs in the same
		// order. The List is accepted where the repository expects a Collection.
		return relationshipSkillsUpdateRepository.findByStudentIdsAndCreatedAtBetween(studentIds, fromDate, toDate).stream()
				.map(update -> new RelationshipSkillsUpdateDTO(update.getRelationship_skills_update_id(), update.getStudent_id(),
						update.getText(), update.getCreatedAt()))
				.collect(Collectors.toList());
	}

	/**
	 * Every option as {text, text_es}, in table order.
	 */
	@Override
	public List<String[]> getTextList() {
		return toPairs(relationshipSkillsTextRepository.findAllTexts());
	}

	/**
	 * The options of the category with this name, as {text, text_es}, in table order.
	 */
	@Override
	public List<String[]> getTextList(AssessmentChildCategory assessmentChildCategory) {
		// Only the category's name reaches the query; a null category throws NullPointerException
		// before any query runs.
		return toPairs(relationshipSkillsTextRepository.findByAssessmentChildCategory(assessmentChildCategory.getName()));
	}

	/**
	 * Index 0 holds the English text and index 1 the Spanish; a null column becomes a null
	 * element, and an empty input gives an empty list.
	 */
	private List<String[]> toPairs(List<RelationshipSkillsText> texts) {
		return texts.stream().map(text -> new String[] { text.getText(), text.getText_es() }).collect(Collectors.toList());
	}

}
