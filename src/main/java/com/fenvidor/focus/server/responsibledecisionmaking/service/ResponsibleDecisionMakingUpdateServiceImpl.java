/*
 * Serves responsible-decision-making data from two repositories, both only read here. Updates are
 * handed back as the repository's entity objects with no DTO copy, so the query alone sets
 * filtering and order. Texts are reduced to {text, text_es} arrays in id order.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.service;

import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;
import com.fenvidor.focus.server.responsibledecisionmaking.repository.ResponsibleDecisionMakingTextRepository;
import com.fenvidor.focus.server.responsibledecisionmaking.repository.ResponsibleDecisionMakingUpdateRepository;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ResponsibleDecisionMakingUpdateServiceImpl implements ResponsibleDecisionMakingUpdateService {

	/**
	 * Supplies the updates, already filtered by student and date and ordered oldest first.
	 */
	private final ResponsibleDecisionMakingUpdateRepository responsibleDecisionMakingUpdateRepository;

	/**
	 * Supplies the reportable texts, ordered by id.
	 */
	private final ResponsibleDecisionMakingTextRepository responsibleDecisionMakingTextRepository;

	public ResponsibleDecisionMakingUpdateServiceImpl(ResponsibleDecisionMakingUpdateRepository responsibleDecisionMakingUpdateRepository, ResponsibleDecisionMakingTextRepository responsibleDecisionMakingTextRepository) {
		this.responsibleDecisionMakingUpdateRepository = responsibleDecisionMakingUpdateRepository;
		this.responsibleDecisionMakingTextRepository = responsibleDecisionMakingTextRepository;
	}

	/**
	 * The updates of these students made between the two dates, both ends included, oldest first.
	 */
	@Override
	public List<ResponsibleDecisionMakingUpdate> getResponsibleDecisionMakingUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date toDate) {
		// Returns the query result as it is: both dates are included, and no matching update gives
		// an empty list.
		return responsibleDecisionMakingUpdateRepository.findByStudentIdsAndCreatedAtBetween(studentIds, fromDate, toDate);
	}

	/**
	 * The reportable texts as {English, Spanish} pairs, in the table's order.
	 */
	@Override
	public List<String[]> getTextList() {
		// Each row becomes a two-element array, index 0 English and index 1 Spanish; two rows give
		// two arrays in responsible_decision_making_text_id order.
		return responsibleDecisionMakingTextRepository.findAllOrderById().stream().map(text -> new String[]{text.getText(), text.getText_es()}).collect(Collectors.toList());
	}

}
