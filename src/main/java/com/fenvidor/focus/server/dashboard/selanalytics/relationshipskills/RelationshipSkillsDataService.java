/*
 * Contract for the relationship-skills dashboard charts. Every method takes the same filter
 * request and returns Object, so the shape of each result is set by the implementation.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.relationshipskills;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

public interface RelationshipSkillsDataService {

	Object getSelfReportingData(GetDataDashBoardRequest request);

	Object getSelfReportingData2(GetDataDashBoardRequest request);

	Object getRelationshipSkillsDemographicComparisonGraphData(GetDataDashBoardRequest request);

	Object getFriendshipAnalysisGraphData(GetDataDashBoardRequest request);

	Object getMostAndLeastReportedData(GetDataDashBoardRequest request);

	Object getMostAndLeastReportedData2(GetDataDashBoardRequest request);

	Object getFriendshipAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request);

}
