/*
 * Maps one row of the district table; the id comes from the database identity column, so it stays
 * null on a new District until it is saved.
 */
package com.fenvidor.focus.server.district.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "district")
public class District {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long district_id;

	/**
	 * A plain number rather than a relationship, so loading a district loads no account.
	 */
	private Long account_id;

	private String district_name;

	private String clever_id;

	private String registration_code;

	private String license_key;

}
