/*
 * Finds the relationship-skills updates of a set of students within a date window, using native
 * SQL.
 */
package com.fenvidor.focus.server.relationshipskills.repository;

import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsUpdate;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RelationshipSkillsUpdateRepository extends JpaRepository<RelationshipSkillsUpdate, Long> {

	/**
	 * BETWEEN includes both end dates; rows with the same created_at are ordered by id, so the
	 * result order is deterministic.
	 */
	@Query(value = "SELECT * FROM relationship_skills_update WHERE student_id IN(?1) AND created_at BETWEEN ?2 AND ?3 ORDER BY created_at ASC, relationship_skills_update_id ASC", nativeQuery = true)
	List<RelationshipSkillsUpdate> findByStudentIdsAndCreatedAtBetween(Collection<Long> studentIds, Date fromDate, Date toDate);

}
