/*
 * Access-code status values. ACCEPTED is the only constant.
 */
package com.fenvidor.focus.server.auth.model;

public enum Status {
	ACCEPTED
}
