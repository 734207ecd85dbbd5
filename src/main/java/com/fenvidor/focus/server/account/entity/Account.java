/*
 * JPA entity for the account table, which holds login credentials. The database generates the id,
 * and Hibernate fills created_at with the current time when the row is first inserted.
 */
package com.fenvidor.focus.server.account.entity;

import java.util.Date;

import org.hibernate.annotations.CreationTimestamp;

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
@Table(name = "account")
public class Account {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long account_id;

	private String username;

	private String password;

	@CreationTimestamp
	private Date created_at;

}
