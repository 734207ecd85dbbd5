/*
 * Looks up Gender rows, adding an exact English-label lookup to the standard JPA operations.
 */
package com.fenvidor.focus.server.gender.repository;

import com.fenvidor.focus.server.gender.entity.Gender;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GenderRepository extends JpaRepository<Gender, Long> {

	/**
	 * Several matching rows make this single-result query throw; no match returns null.
	 */
	Gender findByGender(String gender);

}
