/*
 * Declares the self-management lookups: updates of given students within a date range, and the
 * texts as string pairs.
 */
package com.fenvidor.focus.server.selfmanagement.service;

import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;

import java.util.Date;
import java.util.List;

public interface SelfManagementUpdateService {

	List<SelfManagementUpdate> getSelfManagementUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date toDate);

	List<String[]> getTextList();

}
