/*
 * Contract for the responsible-decision-making dashboard charts. Each method takes one shared
 * filter request and returns an untyped Object whose structure the implementation decides.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.responsibledecisionmakingskills;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

public interface ResponsibleDecisionMakingSkillsDataService {

	Object getSelfReportingData(GetDataDashBoardRequest request);

	Object getSelfReportingData2(GetDataDashBoardRequest request);

	Object getResponsibleDecisionMakingSkillsDemographicComparisonGraphData(GetDataDashBoardRequest request);

	Object getChoicesAnalysisGraphData(GetDataDashBoardRequest request);

	Object getMostAndLeastReportedData(GetDataDashBoardRequest request);

	Object getMostAndLeastReportedData2(GetDataDashBoardRequest request);

	Object getChoicesAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request);

}
