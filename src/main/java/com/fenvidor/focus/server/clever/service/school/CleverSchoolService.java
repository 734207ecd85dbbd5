/*
 * Contract for reading one Clever school and for paging through that school's teachers, staff,
 * students and sections. Every call uses a bearer token.
 */
package com.fenvidor.focus.server.clever.service.school;

import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverSchool;
import com.fenvidor.focus.server.clever.model.CleverSection;
import com.fenvidor.focus.server.clever.model.CleverStudent;

import java.util.LinkedHashSet;

public interface CleverSchoolService {

	CleverSchool getCleverSchoolById(String accessToken, String schoolCleverId);

	/**
	 * limit is the page size. starting_after and ending_before are cursor ids, and null leaves
	 * them out. The LinkedHashSet keeps the records in the order the API sent them.
	 */
	LinkedHashSet<CleverInstructor> getCleverInstructorsByCleverSchool(String access_token, String school_clever_id, int limit, String starting_after, String ending_before, String primary);

	LinkedHashSet<CleverInstructor> getCleverStaffByCleverSchool(String access_token, String school_clever_id, int limit, String starting_after, String ending_before, String primary);

	LinkedHashSet<CleverStudent> getCleverStudentsByCleverSchool(String access_token, String school_clever_id, int limit, String starting_after, String ending_before, String primary);

	/**
	 * Sections take no primary argument, unlike the three user listings.
	 */
	LinkedHashSet<CleverSection> getCleverSectionsByCleverSchool(String access_token, String school_clever_id, int limit, String starting_after, String ending_before);

}
