/*
 * Holds the bearer token string that the Clever school service sends with each API call.
 */
package com.fenvidor.focus.server.clever.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class AccessToken {

	private String access_token;

}
