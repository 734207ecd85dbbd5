/*
 * Projection of a grade's English and Spanish names, filled from query column aliases.
 */
package com.fenvidor.focus.server.grade.view;

public interface GradeView {

	String getGrade_name();

	String getGrade_name_es();

}
