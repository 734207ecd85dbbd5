/*
 * Backs the account service with AccountRepository. Lookups delegate directly, and creation builds
 * a fresh Account from the email and password and saves it.
 */
package com.fenvidor.focus.server.account.service;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;

import org.springframework.stereotype.Service;

@Service
public class AccountServiceImpl implements AccountService {

	private final AccountRepository accountRepository;

	public AccountServiceImpl(AccountRepository accountRepository) {
		this.accountRepository = accountRepository;
	}

	@Override
	public Account getAccountByUsername(String username) {
		return accountRepository.findByUsername(username);
	}

	/**
	 * Saves a new account whose username is the Clever email.
	 */
	@Override
	public Account createCleverAccountByEmailAndPassword(String email, String password) {
		// The account's id and created_at are not set here; the save fills them in.
		Account account = new Account();
		account.setUsername(email);
		account.setPassword(password);
		// Returns the entity as the repository stored it, so callers can read the generated id
		// from the result.
		return accountRepository.save(account);
	}

}
