/*
 * Looks up Ethnicity rows, adding an exact English-label lookup to the standard JPA operations.
 */
package com.fenvidor.focus.server.ethnicity.repository;

import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EthnicityRepository extends JpaRepository<Ethnicity, Long> {

	/**
	 * Derived from the field name; more than one matching row makes this single-result query
	 * throw, and no match returns null.
	 */
	Ethnicity findByEthnicity(String ethnicity);

}
