package com.fenvidor.focus.server.assessment.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * How often one text was reported, by which students, and their average competency score.
 */
@Getter
@Setter
public class AssessmentOccuranceAndCompetencyScore {

	private String text_to_display;

	private String text_to_display_es;

	private Long count;

	private Double score = 0.0;

	private List<Long> studentIds = new ArrayList<>();

	public AssessmentOccuranceAndCompetencyScore(String text_to_display, String text_to_display_es, long count) {
		this.text_to_display = text_to_display;
		this.text_to_display_es = text_to_display_es;
		this.count = count;
	}

}
