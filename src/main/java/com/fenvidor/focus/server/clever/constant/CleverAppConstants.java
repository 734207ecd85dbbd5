package com.fenvidor.focus.server.clever.constant;

/**
 * Page sizes asked of the Clever API.
 */
public class CleverAppConstants {

	public static final int INSTRUCTOR_LIMIT = 100;

	public static final int STUDENT_LIMIT = 100;

	public static final int SECTIONS_LIMIT = 100;

}
