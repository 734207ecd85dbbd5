/*
 * JPA entity for one row of social_awareness_text, holding a reportable text in two languages
 * under a database-generated id; Lombok supplies its getters and setters.
 */
package com.fenvidor.focus.server.socialawareness.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * A text students can report, in English and Spanish.
 */
@Getter
@Setter
@Entity
@Table(name = "social_awareness_text")
public class SocialAwarenessText {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long social_awareness_text_id;

	private String text;

	private String text_es;

}
