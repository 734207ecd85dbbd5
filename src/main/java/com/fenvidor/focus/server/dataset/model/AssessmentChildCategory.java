package com.fenvidor.focus.server.dataset.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A category of assessment texts, named as the text table names it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssessmentChildCategory {

	private String name;

}
