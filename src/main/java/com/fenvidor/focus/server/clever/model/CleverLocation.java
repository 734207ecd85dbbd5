/*
 * Postal address of a Clever school. Every part, including zip, is kept as plain text.
 */
package com.fenvidor.focus.server.clever.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CleverLocation {

	private String address;

	private String city;

	private String state;

	private String zip;

}
