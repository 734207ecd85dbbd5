/*
 * Passes each call straight to AccessCodeRepository. saveAll returns the saved entities, which
 * carry the ids the database assigned.
 */
package com.fenvidor.focus.server.accesscode.service;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.accesscode.repository.AccessCodeRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AccessCodeServiceImpl implements AccessCodeService {

	private final AccessCodeRepository accessCodeRepository;

	/**
	 * Spring injects the repository through this single constructor, so the field is set once and
	 * never changes.
	 */
	public AccessCodeServiceImpl(AccessCodeRepository accessCodeRepository) {
		this.accessCodeRepository = accessCodeRepository;
	}

	@Override
	public AccessCode getAccessCodeByStudentId(Long studentId) {
		return accessCodeRepository.findByStudentId(studentId);
	}

	@Override
	public List<AccessCode> saveAll(List<AccessCode> accessCodes) {
		return accessCodeRepository.saveAll(accessCodes);
	}

}
