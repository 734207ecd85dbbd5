/*
 * Service contract for finding an account by username and for creating one from an email.
 */
package com.fenvidor.focus.server.account.service;

import com.fenvidor.focus.server.account.entity.Account;

public interface AccountService {

	Account getAccountByUsername(String username);

	Account createCleverAccountByEmailAndPassword(String email, String password);

}
