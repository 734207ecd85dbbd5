/*
 * Read-only parameter bundle made with Lombok's builder, naming the students, the date window and
 * the assessment child category; fields left unset stay null and the flag false.
 */
package com.fenvidor.focus.server.relationshipskills.request;

import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;

import java.util.Date;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest {

	private Set<Long> student_ids;

	private Date from_date;

	private Date to_date;

	private AssessmentChildCategory assessmentChildCategory;

	private boolean shouldFilterWithStandard;

}
