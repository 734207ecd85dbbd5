/*
 * First and last name of a Clever user, both kept as plain text.
 */
package com.fenvidor.focus.server.clever.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CleverName {

	private String first;

	private String last;

}
