/*
 * Spring service that answers test-result lookups by passing each call unchanged to the one
 * constructor-injected result repository; it adds no filtering and keeps no other state.
 */
package com.fenvidor.focus.server.socioemotionaltestresult.service;

import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;
import com.fenvidor.focus.server.socioemotionaltestresult.repository.SocioEmotionalTestResultRepository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SocioEmotionalTestResultServiceImpl implements SocioEmotionalTestResultService {

	private final SocioEmotionalTestResultRepository socioEmotionalTestResultRepository;

	public SocioEmotionalTestResultServiceImpl(SocioEmotionalTestResultRepository socioEmotionalTestResultRepository) {
		this.socioEmotionalTestResultRepository = socioEmotionalTestResultRepository;
	}

	/**
	 * The results of these students taken between the two dates, both ends included.
	 */
	@Override
	public List<SocioEmotionalTestResult> getSocioEmotionalTestResultByStudentIds(Collection<Long> studentIds, Date fromDate, Date toDate) {
		// Results come back in ascending id order, as the repository's query sorts them, not by
		// creation time.
		return socioEmotionalTestResultRepository.findByStudentIdsAndCreatedAtBetween(studentIds, fromDate, toDate);
	}

}
