/*
 * Runs the shared SEL area suite against the responsible decision-making service. The constructor
 * hands the base class its table prefix, so the fixture rows go into
 * responsible_decision_making_text and responsible_decision_making_update, and each adapter
 * forwards the request to the matching service method.
 */
package com.fenvidor.focus.server.dashboard.selanalytics;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.dashboard.selanalytics.responsibledecisionmakingskills.ResponsibleDecisionMakingSkillsDataService;

import org.springframework.beans.factory.annotation.Autowired;

class ResponsibleDecisionMakingSkillsDataServiceTest extends SelAreaDataServiceTests {

	@Autowired
	ResponsibleDecisionMakingSkillsDataService service;

	ResponsibleDecisionMakingSkillsDataServiceTest() {
		super("responsible_decision_making");
	}

	Object selfReporting(GetDataDashBoardRequest request) { return service.getSelfReportingData(request); }

	Object selfReporting2(GetDataDashBoardRequest request) { return service.getSelfReportingData2(request); }

	Object demographicComparison(GetDataDashBoardRequest request) { return service.getResponsibleDecisionMakingSkillsDemographicComparisonGraphData(request); }

	/**
	 * The base test expects this result to equal the demographic comparison for the same request.
	 */
	Object analysis(GetDataDashBoardRequest request) { return service.getChoicesAnalysisGraphData(request); }

	Object mostAndLeast(GetDataDashBoardRequest request) { return service.getMostAndLeastReportedData(request); }

	Object mostAndLeast2(GetDataDashBoardRequest request) { return service.getMostAndLeastReportedData2(request); }

	Object analysisAndCompetencyScore(GetDataDashBoardRequest request) { return service.getChoicesAnalysisAndCompetencyScoreGraphData(request); }

}
