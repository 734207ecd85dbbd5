/*
 * Declares the social-awareness lookups: updates of given students within a date range, and the
 * reportable texts as string pairs.
 */
package com.fenvidor.focus.server.socialawareness.service;

import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;

import java.util.Date;
import java.util.List;

public interface SocialAwarenessUpdateService {

	List<SocialAwarenessUpdate> getSocialAwarenessUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date toDate);

	List<String[]> getTextList();

}
