package com.fenvidor.focus.server.standard.service;

import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.standard.repository.StandardRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StandardServiceImpl implements StandardService {

	private final StandardRepository standardRepository;

	public StandardServiceImpl(StandardRepository standardRepository) {
		this.standardRepository = standardRepository;
	}

	@Override
	public List<Standard> getAllStandardsOrderByStandardIdAsc() {
		return standardRepository.findAllOrderByStandardIdAsc();
	}

}
