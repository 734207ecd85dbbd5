/*
 * Runs the shared SEL area suite against the social awareness service. The constructor hands the
 * base class its table prefix, so the fixture rows go into social_awareness_text and
 * social_awareness_update, and each adapter forwards the request to the matching service method.
 */
package com.fenvidor.focus.server.dashboard.selanalytics;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.dashboard.selanalytics.socialawareness.SocialAwarenessDataService;

import org.springframework.beans.factory.annotation.Autowired;

class SocialAwarenessDataServiceTest extends SelAreaDataServiceTests {

	@Autowired
	SocialAwarenessDataService service;

	SocialAwarenessDataServiceTest() {
		super("social_awareness");
	}

	Object selfReporting(GetDataDashBoardRequest request) { return service.getSelfReportingData(request); }

	Object selfReporting2(GetDataDashBoardRequest request) { return service.getSelfReportingData2(request); }

	Object demographicComparison(GetDataDashBoardRequest request) { return service.getSocialAwarenessDemographicComparisonGraphData(request); }

	/**
	 * The base test expects friendship analysis to equal the demographic comparison for the same
	 * request.
	 */
	Object analysis(GetDataDashBoardRequest request) { return service.getFriendshipAnalysisGraphData(request); }

	Object mostAndLeast(GetDataDashBoardRequest request) { return service.getMostAndLeastReportedData(request); }

	Object mostAndLeast2(GetDataDashBoardRequest request) { return service.getMostAndLeastReportedData2(request); }

	Object analysisAndCompetencyScore(GetDataDashBoardRequest request) { return service.getFriendshipAnalysisAndCompetencyScoreGraphData(request); }

}
