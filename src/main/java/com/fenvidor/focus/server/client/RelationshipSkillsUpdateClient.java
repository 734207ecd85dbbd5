package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.relationshipskills.request.GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The SEL analytics service: for every relationship-skills text, how often the given students
 * reported it between the dates (optionally only the texts of one assessment child category).
 */
@FeignClient(name = "relationship-skills-update", url = "${sel-analytics.url}")
public interface RelationshipSkillsUpdateClient {

	@PostMapping(value = "/relationship-skills/occurrence-and-occurrence-average", consumes = MediaType.APPLICATION_JSON_VALUE)
	Object getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
			@RequestBody GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest request);

}
