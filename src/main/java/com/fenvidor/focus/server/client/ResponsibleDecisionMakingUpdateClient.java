package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The SEL analytics service: how often each text was reported by the given students between the
 * two dates, and the average per student.
 */
@FeignClient(name = "responsible-decision-making", url = "${sel-analytics.url}")
public interface ResponsibleDecisionMakingUpdateClient {

	@PostMapping(value = "/responsible-decision-making/occurrence-and-occurrence-average", consumes = MediaType.APPLICATION_JSON_VALUE)
	Object getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request);

}
