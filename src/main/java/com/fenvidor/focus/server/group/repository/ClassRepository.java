/*
 * Reads and deletes class rows with native SQL, so the entity's join-table mappings play no part
 * in these statements.
 */
package com.fenvidor.focus.server.group.repository;

import com.fenvidor.focus.server.group.entity.Class;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ClassRepository extends JpaRepository<Class, Long> {

	/**
	 * Every class whose school_id matches; a school with no classes gives an empty list. The
	 * delete below returns the number of class rows it removed, as a modifying query reports
	 * affected rows.
	 */
	@Query(value = "SELECT * FROM class WHERE school_id = ?1", nativeQuery = true)
	List<Class> findBySchoolId(long schoolId);

	/**
	 * Deletes the class rows only; their student_group and instructor_group rows stay until
	 * removed by group id.
	 */
	@Transactional
	@Modifying
	@Query(value = "DELETE FROM class WHERE class_id IN (?1)", nativeQuery = true)
	int deleteByClassIds(List<Long> classIds);

}
