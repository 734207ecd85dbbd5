/*
 * Spring service that lists standards by delegating to the constructor-injected GradeRepository;
 * it adds no sorting or filtering of its own, so the order comes from that repository's method.
 */
package com.fenvidor.focus.server.standard.service;

import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.standard.entity.Standard;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StandardServiceImpl implements StandardService {

	private final GradeRepository gradeRepository;

	public StandardServiceImpl(GradeRepository gradeRepository) {
		this.gradeRepository = gradeRepository;
	}

	/**
	 * Standards are the grade rows, so they are read through GradeRepository.
	 */
	@Override
	public List<Standard> getAllStandardsOrderByStandardIdAsc() {
		return gradeRepository.findAllOrderByStandardIdAsc();
	}

}
