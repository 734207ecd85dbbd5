package com.fenvidor.focus.server.instructorgroup.repository;

import com.fenvidor.focus.server.group.entity.Class;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The instructor_group join table of Class: one row per instructor of a class (group_id = class_id).
 */
public interface InstructorGroupRepository extends Repository<Class, Long> {

	@Transactional
	@Modifying
	@Query(value = "DELETE FROM instructor_group WHERE group_id IN (?1)", nativeQuery = true)
	int removeByGroupIds(List<Long> groupIds);

}
