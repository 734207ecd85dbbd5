/*
 * Student user record from the Clever API. Its demographic details sit under roles.student.
 */
package com.fenvidor.focus.server.clever.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CleverStudent {

	private String id;

	private String email;

	private CleverName name;

	private CleverRoles roles;

}
