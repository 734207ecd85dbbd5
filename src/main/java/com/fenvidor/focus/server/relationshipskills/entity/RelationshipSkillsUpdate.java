package com.fenvidor.focus.server.relationshipskills.entity;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * A student's relationship-skills report. text holds one or more options separated by commas.
 */
@Getter
@Setter
@Entity
@Table(name = "relationship_skills_update")
public class RelationshipSkillsUpdate {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long relationship_skills_update_id;

	private Long student_id;

	private String text;

	private Date createdAt;

}
