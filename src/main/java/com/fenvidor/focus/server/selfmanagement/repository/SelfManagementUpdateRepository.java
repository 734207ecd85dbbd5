/*
 * Finds the self-management updates of a collection of students within a date window, using native
 * SQL.
 */
package com.fenvidor.focus.server.selfmanagement.repository;

import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SelfManagementUpdateRepository extends JpaRepository<SelfManagementUpdate, Long> {

	/**
	 * BETWEEN includes both end dates; rows with the same created_at are ordered by id, so the
	 * result order is deterministic.
	 */
	@Query(value = "SELECT * FROM self_management_update WHERE student_id IN(?1) AND created_at BETWEEN ?2 AND ?3 ORDER BY created_at ASC, self_management_update_id ASC", nativeQuery = true)
	List<SelfManagementUpdate> findByStudentIdsAndCreatedAtBetween(Collection<Long> studentIds, Date fromDate, Date toDate);

}
