/*
 * Request body for the dashboard. It carries the demographic lists, the date range, the time
 * bucketing, the time zone and chart options, which the query and data services read.
 */
package com.fenvidor.focus.server.dashboard.request;

import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lombok.Getter;
import lombok.Setter;

/**
 * Dashboard filters. The four demographic lists are never null, so callers can add to them.
 */
@Getter
@Setter
public class GetDataDashBoardRequest {

	private List<String> genders = new ArrayList<>();

	private List<Integer> ages = new ArrayList<>();

	private List<String> ethnicity = new ArrayList<>();

	private List<Long> gradeIds = new ArrayList<>();

	private TimeLine timeLine;

	private Long socio_emotional_test_question_type_id;

	private String graphType;

	/**
	 * ActivityCriteriaRepository binds fromDate and toDate directly into BETWEEN, so both ends are
	 * inclusive. Both must be set before those queries run.
	 */
	private Date fromDate;

	private Date toDate;

	/**
	 * Neither ActivityCriteriaRepository nor ActivityRepository uses the time zone when it binds
	 * fromDate and toDate.
	 */
	private TimeZone timeZone;

	private AssessmentChildCategory assessmentChildCategory;

}
