/*
 * Reads every reportable responsible-decision-making text, ordered by its id.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.repository;

import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingText;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ResponsibleDecisionMakingTextRepository extends JpaRepository<ResponsibleDecisionMakingText, Long> {

	/**
	 * Native query; the id order keeps the service's text list the same from call to call, and an
	 * empty table gives an empty list.
	 */
	@Query(value = "SELECT * FROM responsible_decision_making_text ORDER BY responsible_decision_making_text_id ASC", nativeQuery = true)
	List<ResponsibleDecisionMakingText> findAllOrderById();

}
