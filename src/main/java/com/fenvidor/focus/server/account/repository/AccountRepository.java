/*
 * Spring Data repository for accounts. Its native query matches username with the database's own
 * text comparison and returns one entity or null.
 */
package com.fenvidor.focus.server.account.repository;

import com.fenvidor.focus.server.account.entity.Account;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AccountRepository extends JpaRepository<Account, Long> {

	/**
	 * Returns null when no row matches.
	 */
	@Query(value = "SELECT * FROM account WHERE username = ?1", nativeQuery = true)
	Account findByUsername(String username);

}
