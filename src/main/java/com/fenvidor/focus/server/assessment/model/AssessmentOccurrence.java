/*
 * Value object for one reported text. It holds the English and Spanish wording, the occurrence
 * count, the number of students, an average and the ids of the students who reported it.
 */
package com.fenvidor.focus.server.assessment.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * How often one text was reported.
 */
@Getter
@Setter
@AllArgsConstructor
public class AssessmentOccurrence {

	private long id;

	private String text_to_display;

	private String text_to_display_es;

	private Double count;

	private long student_count;

	private Double average;

	private List<Long> student_ids;

}
