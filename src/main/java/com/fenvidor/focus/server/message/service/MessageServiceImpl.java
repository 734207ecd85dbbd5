/*
 * Resolves message keys through Spring's MessageSource, using the locale bound to the current
 * thread by LocaleContextHolder.
 */
package com.fenvidor.focus.server.message.service;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Texts from messages.properties, in the current request's locale.
 */
@Service
public class MessageServiceImpl implements MessageService {

	private final MessageSource messageSource;

	public MessageServiceImpl(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	@Override
	public String getMessage(String key) {
		// No arguments are substituted, and with no default text a key missing from every bundle
		// makes MessageSource throw NoSuchMessageException.
		return messageSource.getMessage(key, null, LocaleContextHolder.getLocale());
	}

}
