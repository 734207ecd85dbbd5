package com.fenvidor.focus.server.relationshipskills.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * An option a student can report, in English and Spanish, and the assessment child category it
 * belongs to.
 */
@Getter
@Setter
@Entity
@Table(name = "relationship_skills_text")
public class RelationshipSkillsText {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long relationship_skills_text_id;

	private String text;

	private String text_es;

	private String assessment_child_category;

}
