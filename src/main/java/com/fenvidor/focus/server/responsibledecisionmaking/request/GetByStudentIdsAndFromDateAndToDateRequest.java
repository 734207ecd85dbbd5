package com.fenvidor.focus.server.responsibledecisionmaking.request;

import java.util.Date;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetByStudentIdsAndFromDateAndToDateRequest {

	private Set<Long> student_ids;

	private Date from_date;

	private Date to_date;

}
