/*
 * JPA entity for one row of social_awareness_update, keyed by a generated id; it stores the
 * reported text as a plain string and the student as a bare id, with no entity relation.
 */
package com.fenvidor.focus.server.socialawareness.entity;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/**
 * One text a student reported at createdAt.
 */
@Getter
@Setter
@Entity
@Table(name = "social_awareness_update")
public class SocialAwarenessUpdate {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long social_awareness_update_id;

	private Long student_id;

	private String text;

	private Date createdAt;

}
