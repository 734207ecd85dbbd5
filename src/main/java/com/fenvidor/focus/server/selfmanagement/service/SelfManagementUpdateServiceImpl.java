/*
 * Spring service that answers the self-management lookups by delegating to two repositories
 * injected through its constructor, holding no other state. Update queries pass the ids and dates
 * through unchanged, while the text list turns each entity into a two-element array and drops its
 * id.
 */
package com.fenvidor.focus.server.selfmanagement.service;

import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
import com.fenvidor.focus.server.selfmanagement.repository.SelfManagementTextRepository;
import com.fenvidor.focus.server.selfmanagement.repository.SelfManagementUpdateRepository;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SelfManagementUpdateServiceImpl implements SelfManagementUpdateService {

	private final SelfManagementUpdateRepository selfManagementUpdateRepository;
	private final SelfManagementTextRepository selfManagementTextRepository;

	public SelfManagementUpdateServiceImpl(SelfManagementUpdateRepository selfManagementUpdateRepository, SelfManagementTextRepository selfManagementTextRepository) {
		this.selfManagementUpdateRepository = selfManagementUpdateRepository;
		this.selfManagementTextRepository = selfManagementTextRepository;
	}

	/**
	 * The updates of these students made between the two dates, both ends included, oldest first.
	 */
	@Override
	public List<SelfManagementUpdate> getSelfManagementUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date toDate) {
		// Ordering and the inclusive date bounds come from the repository query; this method adds
		// no checks on the ids or dates.
		return selfManagementUpdateRepository.findByStudentIdsAndCreatedAtBetween(studentIds, fromDate, toDate);
	}

	/**
	 * The texts of the self_management_text table in id order, each as {English, Spanish}.
	 */
	@Override
	public List<String[]> getTextList() {
		// The array has no field names, so position alone tells the languages apart: index 0 for
		// text, index 1 for text_es.
		return selfManagementTextRepository.findAllInOrder().stream()
				.map(text -> new String[]{text.getText(), text.getText_es()})
				.collect(Collectors.toList());
	}

}
