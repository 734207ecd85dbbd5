/*
 * Declares the social-awareness dashboard queries. Every method takes the same
 * GetDataDashBoardRequest and returns an untyped Object, so a caller must know the result's shape
 * from the implementing class.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.socialawareness;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

public interface SocialAwarenessDataService {

	Object getSelfReportingData(GetDataDashBoardRequest request);

	/**
	 * Same parameter and return type as getSelfReportingData; how the two results differ is
	 * decided by the implementation.
	 */
	Object getSelfReportingData2(GetDataDashBoardRequest request);

	Object getSocialAwarenessDemographicComparisonGraphData(GetDataDashBoardRequest request);

	Object getFriendshipAnalysisGraphData(GetDataDashBoardRequest request);

	Object getMostAndLeastReportedData(GetDataDashBoardRequest request);

	Object getMostAndLeastReportedData2(GetDataDashBoardRequest request);

	Object getFriendshipAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request);

}
