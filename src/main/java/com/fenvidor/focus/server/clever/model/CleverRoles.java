/*
 * Roles a Clever user holds. Teacher and staff stay loose maps, while student maps to typed
 * fields.
 */
package com.fenvidor.focus.server.clever.model;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CleverRoles {

	private Map<String, Object> teacher;

	private Map<String, Object> staff;

	private CleverRoleStudent student;

}
