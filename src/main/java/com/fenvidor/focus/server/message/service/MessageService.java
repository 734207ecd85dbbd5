/*
 * Contract for looking up a localized text by its message key.
 */
package com.fenvidor.focus.server.message.service;

public interface MessageService {

	String getMessage(String key);

}
