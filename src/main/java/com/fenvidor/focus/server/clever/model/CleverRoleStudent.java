/*
 * Student-role details of a Clever user. Every field, including the date of birth, stays raw text
 * and is not parsed.
 */
package com.fenvidor.focus.server.clever.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CleverRoleStudent {

	private String grade;

	private String gender;

	private String race;

	private String hispanic_ethnicity;

	private String dob;

}
