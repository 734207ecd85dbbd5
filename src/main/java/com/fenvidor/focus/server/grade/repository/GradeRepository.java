/*
 * Reads grades straight from the standard table through native SQL, so a grade id is a standard_id
 * and grade names are standard names.
 */
package com.fenvidor.focus.server.grade.repository;

import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.standard.entity.Standard;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * A grade is a standard row.
 */
@Repository
public interface GradeRepository extends JpaRepository<Standard, Long> {

	/**
	 * Aliases the columns to grade_name and grade_name_es so the row maps onto GradeView's
	 * getters; an unknown id returns null.
	 */
	@Query(value = "SELECT standard_name AS grade_name, standard_name_es AS grade_name_es FROM standard WHERE standard_id = ?1", nativeQuery = true)
	GradeView findByGradeId(Long grade_id);

	@Query(value = "SELECT * FROM standard ORDER BY standard_id ASC", nativeQuery = true)
	List<Standard> findAllOrderByStandardIdAsc();

}
