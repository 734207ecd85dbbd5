/*
 * Declares dashboard feature queries that each take a GetDataDashBoardRequest and return an
 * untyped Object, leaving the result's shape to the implementation.
 */
package com.fenvidor.focus.server.dashboard.service.features;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

public interface FeaturesService {

	Object getByStudentsDemographicsData(GetDataDashBoardRequest request);

	Object getByStudentsDemographicsData2(GetDataDashBoardRequest request);

	Object getByTeachersGradesData(GetDataDashBoardRequest request);

	Object getByTeachersGradesData2(GetDataDashBoardRequest request);

	Object getPagePerformanceAnalyticsOrderByScreenId(GetDataDashBoardRequest request);

}
