package com.fenvidor.focus.server.activity.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One activity with the demographic figures of the student who did it; grade_id is the
 * student's standard id. Instructor activities carry no demographic figures.
 */
@Getter
@AllArgsConstructor
public class ActivityDTO {

	private String gender;

	private String ethnicity;

	private Long grade_id;

	private Date date_of_birth;

	private Long entity_id;

	private Date start_date_time;

	private Date end_date_time;

	public ActivityDTO(Long entity_id, Date start_date_time, Date end_date_time) {
		this(null, null, null, null, entity_id, start_date_time, end_date_time);
	}

}
