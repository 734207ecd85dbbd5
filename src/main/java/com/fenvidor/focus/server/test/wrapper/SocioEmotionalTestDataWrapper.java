/*
 * Plain Lombok holder that carries a list of test questions and a list of options together, with
 * no field linking the two lists.
 */
package com.fenvidor.focus.server.test.wrapper;

import com.fenvidor.focus.server.socioemotionaltestquestion.entity.SocioEmotionalTestQuestion;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.entity.SocioEmotionalTestQuestionOption;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SocioEmotionalTestDataWrapper {

	private List<SocioEmotionalTestQuestion> questions;

	private List<SocioEmotionalTestQuestionOption> options;

}
