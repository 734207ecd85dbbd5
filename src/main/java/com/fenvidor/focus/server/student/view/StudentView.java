package com.fenvidor.focus.server.student.view;

/**
 * Projection of a student row returned by the native queries of StudentRepository.
 */
public interface StudentView {

}
