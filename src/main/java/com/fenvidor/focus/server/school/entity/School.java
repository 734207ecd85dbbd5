/*
 * Maps the school table. Its id is a primitive long, so a new School reports 0 rather than null
 * before it is saved, and Spring Data treats a 0 id as new.
 */
package com.fenvidor.focus.server.school.entity;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Entity
@Table(name = "school")
public class School {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long school_id;

	private Long account_id;

	private String school_name;

	private String clever_id;

	private Long district_id;

	private String registration_code;

	private String license_key;

	private Date last_sync;

	private String address;

	/**
	 * Primitive flags, so both start false on a new School.
	 */
	private boolean sync_progressed;

	private boolean auto_approve_wall_posts;

}
