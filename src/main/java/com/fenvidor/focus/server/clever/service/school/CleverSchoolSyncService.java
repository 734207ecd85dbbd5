/*
 * Contract with two entry points for syncing one school by its numeric id.
 */
package com.fenvidor.focus.server.clever.service.school;

public interface CleverSchoolSyncService {

	void syncSchool(long school_id);

	void syncSchoolNonAsync(long school_id);

}
