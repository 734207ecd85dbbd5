/*
 * Lombok-built parameter bundle naming the students and the date window; fields left unset stay
 * null.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.request;

import java.util.Date;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class GetByStudentIdsAndFromDateAndToDateRequest {

	private Set<Long> student_ids;

	private Date from_date;

	private Date to_date;

}
