/*
 * Contract for the self-management dashboard charts. All seven methods read the same filter
 * request and return Object, leaving the result's shape to the implementation.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.selfmanagement;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

public interface SelfManagementDataService {

	Object getSelfReportingData(GetDataDashBoardRequest request);

	Object getSelfReportingData2(GetDataDashBoardRequest request);

	Object getSelfManagementDemographicComparisonGraphData(GetDataDashBoardRequest request);

	Object getMotivationAnalysisGraphData(GetDataDashBoardRequest request);

	Object getMostAndLeastReportedData(GetDataDashBoardRequest request);

	Object getMostAndLeastReportedData2(GetDataDashBoardRequest request);

	Object getMotivationAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request);

}
