package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The SEL analytics service's self-management figures: each text's occurrences and occurrence
 * average for the given students and dates. The answer is passed on unchanged.
 */
@FeignClient(name = "self-management-update", url = "${sel-analytics.url}")
public interface SelfManagementUpdateClient {

	@PostMapping(value = "/self-management/occurrence-and-occurrence-average", consumes = MediaType.APPLICATION_JSON_VALUE)
	Object getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request);

}
