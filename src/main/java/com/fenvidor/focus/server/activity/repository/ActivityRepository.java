package com.fenvidor.focus.server.activity.repository;

import com.fenvidor.focus.server.activity.entity.Activity;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import jakarta.persistence.Tuple;

@Repository
public interface ActivityRepository extends JpaRepository<Activity, Long> {

	/**
	 * Per screen: activities of the type that started in the range (by students and instructors),
	 * their total time and average time in seconds.
	 */
	@Query(value = "SELECT s.name AS page_name, s.name_es AS page_name_es, COUNT(a.activity_id) AS views, "
			+ "SUM(TIMESTAMPDIFF(SECOND, a.start_date_time, a.end_date_time)) AS time, "
			+ "ROUND(SUM(TIMESTAMPDIFF(SECOND, a.start_date_time, a.end_date_time)) / COUNT(a.activity_id), 2) AS avg_time "
			+ "FROM activity a JOIN screen s ON s.screen_id = a.entity_id "
			+ "WHERE a.activity_type_id = ?1 AND a.start_date_time BETWEEN ?2 AND ?3 "
			+ "GROUP BY s.screen_id, s.name, s.name_es ORDER BY s.screen_id", nativeQuery = true)
	List<Tuple> PAGE_PERFORMANCE_ANALYTICS(long activity_type_id, Date fromDate, Date toDate);

}
