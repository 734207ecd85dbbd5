/*
 * Reads every self-management text in ascending id order.
 */
package com.fenvidor.focus.server.selfmanagement.repository;

import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementText;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SelfManagementTextRepository extends JpaRepository<SelfManagementText, Long> {

	/**
	 * Native query; the id order keeps the listing the same from call to call, and an empty table
	 * gives an empty list.
	 */
	@Query(value = "SELECT * FROM self_management_text ORDER BY self_management_text_id ASC", nativeQuery = true)
	List<SelfManagementText> findAllInOrder();

}
