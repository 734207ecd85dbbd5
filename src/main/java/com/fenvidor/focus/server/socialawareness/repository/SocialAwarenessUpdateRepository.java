/*
 * Spring Data repository for social_awareness_update with one native query that selects updates by
 * student and creation time.
 */
package com.fenvidor.focus.server.socialawareness.repository;

import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SocialAwarenessUpdateRepository extends JpaRepository<SocialAwarenessUpdate, Long> {

	/**
	 * BETWEEN includes both ends; ties on created_at are ordered by id, so rows with equal times
	 * keep a stable order.
	 */
	@Query(value = "SELECT * FROM social_awareness_update WHERE student_id IN(?1) AND created_at BETWEEN ?2 AND ?3 ORDER BY created_at ASC, social_awareness_update_id ASC", nativeQuery = true)
	List<SocialAwarenessUpdate> findByStudentIdsAndCreatedAtBetween(List<Long> studentIds, Date fromDate, Date toDate);

}
