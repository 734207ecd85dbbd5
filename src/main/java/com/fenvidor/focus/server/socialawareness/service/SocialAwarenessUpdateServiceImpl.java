/*
 * Spring service that serves social-awareness data from two constructor-injected repositories and
 * keeps no other state. Updates come straight from the update repository's native query; texts are
 * read in id order and reduced to two-element arrays, dropping the ids.
 */
package com.fenvidor.focus.server.socialawareness.service;

import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;
import com.fenvidor.focus.server.socialawareness.repository.SocialAwarenessTextRepository;
import com.fenvidor.focus.server.socialawareness.repository.SocialAwarenessUpdateRepository;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SocialAwarenessUpdateServiceImpl implements SocialAwarenessUpdateService {

	private final SocialAwarenessUpdateRepository socialAwarenessUpdateRepository;

	private final SocialAwarenessTextRepository socialAwarenessTextRepository;

	public SocialAwarenessUpdateServiceImpl(SocialAwarenessUpdateRepository socialAwarenessUpdateRepository, SocialAwarenessTextRepository socialAwarenessTextRepository) {
		this.socialAwarenessUpdateRepository = socialAwarenessUpdateRepository;
		this.socialAwarenessTextRepository = socialAwarenessTextRepository;
	}

	/**
	 * The updates of these students made between the two dates, both ends included, oldest first.
	 */
	@Override
	public List<SocialAwarenessUpdate> getSocialAwarenessUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date toDate) {
		// Order and the inclusion of both dates come from the repository's query, not from this
		// method.
		return socialAwarenessUpdateRepository.findByStudentIdsAndCreatedAtBetween(studentIds, fromDate, toDate);
	}

	/**
	 * The reportable texts as {English, Spanish} pairs, in the table's order.
	 */
	@Override
	public List<String[]> getTextList() {
		// Position 0 holds text and position 1 holds text_es; an empty table gives an empty list.
		return socialAwarenessTextRepository.findAllOrderById().stream().map(text -> new String[]{text.getText(), text.getText_es()}).collect(Collectors.toList());
	}

}
