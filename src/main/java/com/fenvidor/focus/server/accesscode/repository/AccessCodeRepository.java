/*
 * Spring Data repository for AccessCode rows. It adds a native SQL lookup on the student_id
 * foreign key and returns a single entity, so the lookup expects at most one row per student.
 */
package com.fenvidor.focus.server.accesscode.repository;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AccessCodeRepository extends JpaRepository<AccessCode, Long> {

	/**
	 * Returns null when the student has no access code.
	 */
	@Query(value = "SELECT * FROM access_code WHERE student_id = ?1", nativeQuery = true)
	AccessCode findByStudentId(Long studentId);

}
