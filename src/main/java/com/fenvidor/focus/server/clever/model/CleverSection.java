/*
 * Class section from the Clever API. The teacher, teachers and students fields hold Clever user id
 * strings, not nested records.
 */
package com.fenvidor.focus.server.clever.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CleverSection {

	private String id;

	private String name;

	private String subject;

	private String teacher;

	private List<String> teachers;

	private List<String> students;

}
