/*
 * School record from the Clever API: its Clever id, its name and its postal location.
 */
package com.fenvidor.focus.server.clever.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CleverSchool {

	private String id;

	private String name;

	private CleverLocation location;

}
