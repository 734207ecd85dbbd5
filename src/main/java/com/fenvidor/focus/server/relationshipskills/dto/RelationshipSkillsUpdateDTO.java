/*
 * Carries one relationship-skills update out of the service; the all-args constructor takes id,
 * student id, text and timestamp in declaration order.
 */
package com.fenvidor.focus.server.relationshipskills.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class RelationshipSkillsUpdateDTO {

	private Long relationship_skills_update_id;

	private Long student_id;

	private String text;

	private Date createdAt;

}
