/*
 * Finds the responsible-decision-making updates of a list of students within a date window, using
 * native SQL.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.repository;

import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ResponsibleDecisionMakingUpdateRepository extends JpaRepository<ResponsibleDecisionMakingUpdate, Long> {

	/**
	 * BETWEEN includes both end dates; rows sharing a created_at are ordered by id, so the result
	 * order is deterministic. Unlike the relationship-skills query, this one takes a List.
	 */
	@Query(value = "SELECT * FROM responsible_decision_making_update WHERE student_id IN(?1) AND created_at BETWEEN ?2 AND ?3 ORDER BY created_at ASC, responsible_decision_making_update_id ASC", nativeQuery = true)
	List<ResponsibleDecisionMakingUpdate> findByStudentIdsAndCreatedAtBetween(List<Long> studentIds, Date fromDate, Date toDate);

}
