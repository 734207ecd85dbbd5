/*
 * Service contract for reading one student's access code and for saving access codes in bulk.
 */
package com.fenvidor.focus.server.accesscode.service;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;

import java.util.List;

public interface AccessCodeService {

	AccessCode getAccessCodeByStudentId(Long studentId);

	List<AccessCode> saveAll(List<AccessCode> accessCodes);

}
