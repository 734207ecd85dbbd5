/*
 * Builds dashboard graph data about relationship skills updates for students picked by demographic
 * filters. Most entry points resolve a date range, fetch matching students through
 * StudentCriteriaRepository, and pass their ids to RelationshipSkillsUpdateService. From those
 * updates they derive per-period reporting averages, counts per timeline bucket, most and least
 * reported texts, or text occurrence counts paired with averaged socio-emotional test scores.
 * Per-demographic breakdowns start from a copy of the request without demographic lists, made by
 * getGetDataDashBoardRequestWithReqeuest, and split the returned students in memory. Results are
 * maps keyed "en" and, when Language.isSpanish() holds, also "es", with Spanish labels read from
 * the gender, ethnicity and grade repositories.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.relationshipskills;

import com.fenvidor.focus.server.assessment.model.AssessmentOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.client.RelationshipSkillsUpdateClient;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;
import com.fenvidor.focus.server.relationshipskills.request.GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest;
import com.fenvidor.focus.server.relationshipskills.service.RelationshipSkillsUpdateService;
import com.fenvidor.focus.server.socioemotionaltestanswer.entity.SocioEmotionalTestAnswer;
import com.fenvidor.focus.server.socioemotionaltestanswer.repository.SocioEmotionalTestAnswerRepository;
import com.fenvidor.focus.server.socioemotionaltestquestion.entity.SocioEmotionalTestQuestion;
import com.fenvidor.focus.server.socioemotionaltestquestion.repository.SocioEmotionalTestQuestionRepository;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.entity.SocioEmotionalTestQuestionOption;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.repository.SocioEmotionalTestQuestionOptionRepository;
import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;
import com.fenvidor.focus.server.socioemotionaltestresult.service.SocioEmotionalTestResultService;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.repository.StudentCriteriaRepository;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.test.wrapper.SocioEmotionalTestDataWrapper;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.utils.DigitUtils;
import com.fenvidor.focus.server.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RelationshipSkillsDataServiceImpl implements RelationshipSkillsDataService
{
	/**
	 * The repositories and services below are field-injected by Spring after construction, so none
	 * of them can be used inside the constructor.
	 */
	@Autowired
	StudentCriteriaRepository studentCriteriaRepository;

	@Autowired
	StudentRepository studentRepository;
	
	@Autowired
	GradeRepository gradeRepository;
	
	@Autowired
	SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;
	
	@Autowired
	SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;
	
	@Autowired
	SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;

	@Autowired
	RelationshipSkillsUpdateService relationshipSkillsUpdateService;
	
	@Autowired
	SocioEmotionalTestResultService socioEmotionalTestResultService;
	
	@Autowired
	GenderRepository genderRepository;
	
	@Autowired
	EthnicityRepository ethnicityRepository;
	
	/**
	 * Set once by the constructor and read only by the two endpoints that forward a request
	 * straight to the client.
	 */
	private final RelationshipSkillsUpdateClient relationshipSkillsUpdateClient;

	public RelationshipSkillsDataServiceImpl(RelationshipSkillsUpdateClient relationshipSkillsUpdateClient)
	{
		this.relationshipSkillsUpdateClient = relationshipSkillsUpdateClient;
	}

	/**
	 * Returns, for each requested demographic dimension and each value in it, the four-value list
	 * [daily, weekly, monthly, yearly] built by getSelfReporting. A dimension whose list in the
	 * request is null or empty is left out of the result entirely.
	 */
	@Override
	public Object getSelfReportingData(GetDataDashBoardRequest request)
	{
		Date fromDate = null;
		Date toDate = null;
		// The request's range is used only when both ends are present. If either is missing, the
		// range runs from the first registered student's date through now, falling back to now
		// when the repository returns null, with both ends passed through DateUtils' from/to
		// setters.
		if (request.getFromDate() != null && request.getToDate() != null)
		{
			fromDate = request.getFromDate();
			toDate = request.getToDate();
		} else
		{
			Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
			System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
			fromDate = firstStudentRegistredDate == null ? DateUtils.setTimeToFromDate(new Date())
					: DateUtils.setTimeToFromDate(firstStudentRegistredDate);
			toDate = DateUtils.setTimeToToDate(new Date());
		}

		// Outer keys are dimension labels such as "Gender" and inner keys are dimension values.
		// graphData_es is filled only in Spanish mode and holds the same list objects as
		// graphData_en under translated labels.
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>>();
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>>();

		System.out.println("----------------------------- Gender------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getGenders()))
		{
			LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
			LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();

			// The copy carries only the genders, so this section's students are narrowed by gender
			// and the copied non-demographic fields alone; ages, ethnicities and grades in the
			// request do not restrict it.
			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getGenders().addAll(request.getGenders());

			// One query per dimension; the split into one group per gender is done in memory
			// below, so each gender does not need its own query.
			List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,
					false, true);
			for (String gender : request.getGenders())
			{
				// Read only for its Spanish label in the put below, so in English mode a gender
				// with no repository row is never dereferenced.
				Gender genderItem=genderRepository.findByGender(gender);
				System.out.println("----------------------------- " + gender + "------------------------------");
				// Genders are matched case-insensitively here, and each student's gender must be
				// non-null because equalsIgnoreCase is called on it.
				LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender)).map(StudentDTO::getStudent_id)
						.collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
				genders_en.put(gender, values);
				if (Language.isSpanish())
				{
					genders_es.put(genderItem.getGender_es(), values);
				}
			}
			graphData_en.put("Gender", genders_en);
			if (Language.isSpanish())
			{
				graphData_es.put("Género", genders_es);
			}
		}

		System.out.println("----------------------------- Age ------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getAges()))
		{
			LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
			LinkedHashMap<String, LinkedList<BigDecimal>> ages_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();

			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getAges().addAll(request.getAges());

			List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,
					false, true);
			for (Integer age : request.getAges())
			{
				System.out.println("----------------------------- " + age + "------------------------------");
				// Age is computed from the date of birth at the time of the call, so the same
				// student can move between age groups over time. This path does not check for a
				// missing date of birth, unlike the most/least path.
				LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id)
						.collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
				// Age labels are the same numeric text in both languages.
				ages_en.put(String.valueOf(age), values);
				if (Language.isSpanish())
				{
					ages_es.put(String.valueOf(age), values);
				}
			}
			graphData_en.put("Age", ages_en);
			if (Language.isSpanish())
			{
				graphData_es.put("Edad", ages_es);
			}
		}

		System.out.println("----------------------------- Ethnicity------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getEthnicity()))
		{
			LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
			LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();

			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());

			List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,
					false, true);
			for (String ethnicity : request.getEthnicity())
			{
				Ethnicity ethnicityItem=ethnicityRepository.findByEthnicity(ethnicity);
				
				System.out.println("----------------------------- " + ethnicity + "------------------------------");
				// Students are matched against the ethnicity value stored in the repository,
				// case-insensitively, while the raw request string is still used as the English
				// key at the put below.
				LinkedList<BigDecimal> values = getSelfReporting(students.stream()
						.filter(studentDTO -> studentDTO.getEthnicity().equalsIgnoreCase(ethnicityItem.getEthnicity())).map(StudentDTO::getStudent_id)
						.collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
				ethnicityMap_en.put(ethnicity, values);
				if (Language.isSpanish())
				{
					ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values);
				}
			}
			graphData_en.put("Ethnicity", ethnicityMap_en);
			if (Language.isSpanish())
			{
				graphData_es.put("Etnia", ethnicityMap_es);
			}
		}

		System.out.println("----------------------------- Grade------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds()))
		{
			LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
			LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();
			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());

			List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,
					false, true);
			for (Long grade_id : request.getGradeIds())
			{
				// Both language maps are keyed by grade name, so two grade ids that share a name
				// end up as one entry, and the later one wins.
				GradeView gradeView  = gradeRepository.findByGradeId(grade_id);
				System.out.println("-----------------------------" + grade_id + " -> "
						+ gradeView.getGrade_name() + "------------------------------");
				// Objects.equals lets a student with a null grade id be compared without throwing;
				// such a student matches no requested id.
				LinkedList<BigDecimal> values = getSelfReporting(students.stream()
						.filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id))
						.map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
				grades_en.put(gradeView.getGrade_name(), values);
				if (Language.isSpanish())
				{
					grades_es.put(gradeView.getGrade_name_es(), values);
				}
			}
			graphData_en.put("Grade", grades_en);
			if (Language.isSpanish())
			{
				graphData_es.put("Grado", grades_es);
			}
		}
		 
		// The final shape is {"en": {dimension: {value: [d, w, m, y]}}}, plus an "es" twin in
		// Spanish mode.
		LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
		graphData.put("en", graphData_en);
		if (Language.isSpanish())
		{
			graphData.put("es", graphData_es);
		}
		return graphData;
	}

	
	/**
	 * Counts distinct updates per timeline bucket for every student matching the request's full
	 * demographic filter, returning one LabelAndValue per bucket in each language.
	 */
	@Override
	public Object getSelfReportingData2(GetDataDashBoardRequest request)
	{
		Date fromDate = null;
		Date toDate = null;
		// Same fallback range as getSelfReportingData: the request's dates are used only when both
		// are set.
		if (request.getFromDate() != null && request.getToDate() != null)
		{
			fromDate = request.getFromDate();
			toDate = request.getToDate();
		} else
		{
			Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
			System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
			fromDate = firstStudentRegistredDate == null ? DateUtils.setTimeToFromDate(new Date())
					: DateUtils.setTimeToFromDate(firstStudentRegistredDate);
			toDate = DateUtils.setTimeToToDate(new Date());
		}
		 
		// Unlike the per-dimension methods, the original request with all of its demographic
		// filters goes straight to the query.
		List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(request,false, true);
		 
		List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = relationshipSkillsUpdateService.getRelationshipSkillsUpdateByStudentIds(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate);

		// The loop below needs a non-null map, so the request's timeline must be DAILY, WEEKLY,
		// MONTHLY or YEARLY.
		LinkedHashMap<String[], List<RelationshipSkillsUpdateDTO>> moodUpdateMap = getMoodUpdateMapByTimeline(request.getTimeLine(),
				relationshipSkillsUpdateList, Language.getLanguage());

		LinkedList<LabelAndValue> graphData_en = new LinkedList<LabelAndValue>();
		 
		LinkedList<LabelAndValue> graphData_es = new LinkedList<LabelAndValue>();

		for (String[] keys : moodUpdateMap.keySet())
		{
			// The set removes duplicate update ids within a bucket. For example, a bucket holding
			// updates with ids 7, 7 and 9 yields the value 2.
			LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
			List<RelationshipSkillsUpdateDTO> values = moodUpdateMap.get(keys);

			for (int i = 0; i < values.size(); i++)
			{
				ids.add(values.get(i).getRelationship_skills_update_id());
			}
			// keys[0] is the English label and keys[1] the Spanish one, which is null unless
			// Spanish formatting was requested.
			graphData_en.add(new LabelAndValue(keys[0], ids.size()));
			if (Language.isSpanish())
			{
				graphData_es.add(new LabelAndValue(keys[1], ids.size()));
			}
		} 
		 
		LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
		graphData.put("en", graphData_en);
		 
		if (Language.isSpanish())
		{
			graphData.put("es", graphData_es);
		}
		 
		return graphData;
	}

	
	/**
	 * Returns exactly four values, in the order daily, weekly, monthly and yearly. Each is the
	 * number of updates in the range divided by the number of days, weeks, months or years that
	 * DateUtils counts between the dates in the given time zone. For example, 30 updates over a
	 * 10-day range gives a daily figure of 3.
	 */
	public LinkedList<BigDecimal> getSelfReporting(List<Long> student_ids, Date fromDate, Date toDate,TimeZone timeZone)
	{
		List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = relationshipSkillsUpdateService.getRelationshipSkillsUpdateByStudentIds(student_ids, fromDate, toDate);
		
		LinkedList<BigDecimal> reportings = new LinkedList<BigDecimal>();
		if (AppUtils.isNotNullOrEmpty(relationshipSkillsUpdateList))
		{
			// Held as a double so it can be passed to DigitUtils.getAverageBigDecimal together
			// with the period counts.
			Double size = (double) relationshipSkillsUpdateList.size();
			System.out.println("RelationshipSkillsUpdate List Size - " +size + " FromDate - "+ DateUtils.dayWitTimeFormat.format(fromDate)+" ToDate - "+DateUtils.dayWitTimeFormat.format(toDate));
			
			System.out.println("----------------------------Daily---------------------------------");
			// Handling of a zero period count is left to DigitUtils.getAverageBigDecimal.
			Double days = (double) DateUtils.getDayCountByFromDateAndToDate(fromDate, toDate,timeZone);
			BigDecimal dailyReporting = DigitUtils.getAverageBigDecimal(size, days);
			System.out.println("dailyReporting - " + dailyReporting + " = Size: " + size + " / Days: " + days);
			reportings.add(dailyReporting);

			System.out.println("----------------------------Weekly---------------------------------");
			Double weeks = (double) DateUtils.getWeekCountByFromDateAndToDate(fromDate, toDate,timeZone);
			BigDecimal weeklyReporting = DigitUtils.getAverageBigDecimal(size, weeks);
			System.out.println("weeklyReporting - " + weeklyReporting + " = Size: " + size + " / Weeks: " + weeks);
			reportings.add(weeklyReporting);

			System.out.println("----------------------------Monthly---------------------------------");
			Double months = (double) DateUtils.getMonthCountByFromDateAndToDate(fromDate, toDate,timeZone);
			BigDecimal monthlyReporting = DigitUtils.getAverageBigDecimal(size, months);
			System.out.println("monthlyReporting - " + monthlyReporting + " = Size: " + size + " / Months: " + months);
			reportings.add(monthlyReporting);

			System.out.println("----------------------------Yearly---------------------------------");
			Double years = (double) DateUtils.getYearCountByFromDateAndToDate(fromDate, toDate, timeZone);
			BigDecimal yearlyReporting = DigitUtils.getAverageBigDecimal(size, years);
			System.out.println("yearlyReporting - " + yearlyReporting + " = Size: " + size + " / Years: " + years);
			reportings.add(yearlyReporting);
		} else
		{
			// With no updates, four zero entries keep the list at four elements, so consumers can
			// index the periods the same way in every case.
			reportings.add(DigitUtils.formateZeroToBigDecimal());
			reportings.add(DigitUtils.formateZeroToBigDecimal());
			reportings.add(DigitUtils.formateZeroToBigDecimal());
			reportings.add(DigitUtils.formateZeroToBigDecimal());
		}
		return reportings;
	}

	 
	/**
	 * Groups updates into buckets labelled by the timeline's date format. Buckets follow first
	 * appearance in updateList, so their order is the order in which the service returned
	 * updates, not a sort. timeLine must be non-null, since switching on a null enum throws
	 * NullPointerException. Any timeline other than the four handled leaves the result null.
	 */
	public LinkedHashMap<String[], List<RelationshipSkillsUpdateDTO>> getMoodUpdateMapByTimeline(
			TimeLine timeLine, List<RelationshipSkillsUpdateDTO> updateList, String language)
	{
		// Stays null unless one of the four cases below runs.
		LinkedHashMap<String[], List<RelationshipSkillsUpdateDTO>> moodUpdateMap = null;
		switch (timeLine)
		{
		case DAILY:
			// The first pass collects the distinct English labels in first-seen order. Each label
			// keeps the Spanish label of the first update that produced it.
			LinkedHashMap<String, String> keyMap = new LinkedHashMap<String, String>();
			for (RelationshipSkillsUpdateDTO update : updateList)
			{
				String en = DateUtils.dailyDateFormat.format(update.getCreatedAt());
				// The Spanish label is computed only when the requested language is Spanish;
				// otherwise it is null.
				String es = Language.isSpanish(language)? DateUtils.dailyDateFormat_es.format(update.getCreatedAt()): null;
				if (!keyMap.containsKey(en))
				{
					keyMap.put(en, es);
				}
			}

			// Each entry becomes a new {english, spanish} array, and these arrays are the keys of
			// the map built next.
			List<String[]> finalKeys = keyMap.entrySet().stream()
					.map(entry -> new String[]
			{ entry.getKey(), entry.getValue() })
					.collect(Collectors.toList());

			// fillMoodUpdateMap pre-creates an empty list for every label pair, so each bucket
			// exists and keeps its order before any update is attached.
			moodUpdateMap = fillMoodUpdateMap(finalKeys);

			// The second pass builds a fresh label array for each update and hands it, with the
			// map and the update, to AppUtils.addValueTotMap. Java arrays compare by identity as
			// map keys, so this array is never equal to the one stored by fillMoodUpdateMap; how
			// the update is placed is decided by addValueTotMap.
			for (RelationshipSkillsUpdateDTO update : updateList)
			{
				String key = DateUtils.dailyDateFormat.format(update.getCreatedAt());
				String[] keys = new String[2];
				keys[0] = key;

				if (Language.isSpanish(language))
				{
					keys[1] = DateUtils.dailyDateFormat_es.format(update.getCreatedAt());
				}

				AppUtils.addValueTotMap(moodUpdateMap, keys, update);
			}

			break;

		// Same two-pass scheme with the weekly formats: updates whose weekly English labels
		// coincide share one bucket.
		case WEEKLY:
			LinkedHashMap<String, String> keyMap2 = new LinkedHashMap<String, String>();
			for (RelationshipSkillsUpdateDTO update : updateList)
			{
				String en = DateUtils.weeklyDateFormat.format(update.getCreatedAt());
				String es = Language.isSpanish(language)? DateUtils.weeklyDateFormat_es.format(update.getCreatedAt()): null;
				if (!keyMap2.containsKey(en))
				{
					keyMap2.put(en, es);
				}
			}

			List<String[]> finalKeys2 = keyMap2.entrySet().stream()
					.map(entry -> new String[]
			{ entry.getKey(), entry.getValue() })
					.collect(Collectors.toList());

			moodUpdateMap = fillMoodUpdateMap(finalKeys2);

			for (RelationshipSkillsUpdateDTO update : updateList)
			{
				String key = DateUtils.weeklyDateFormat.format(update.getCreatedAt());
				String[] keys = new String[2];
				keys[0] = key;

				if (Language.isSpanish(language))
				{
					keys[1] = DateUtils.weeklyDateFormat_es.format(update.getCreatedAt());
				}

				AppUtils.addValueTotMap(moodUpdateMap, keys, update);
			}

			break;

		// Same two-pass scheme with the monthly formats.
		case MONTHLY:
			LinkedHashMap<String, String> keyMap3 = new LinkedHashMap<String, String>();
			for (RelationshipSkillsUpdateDTO update : updateList)
			{
				String en = DateUtils.monthlyDateFormat.format(update.getCreatedAt());
				String es = Language.isSpanish(language)? DateUtils.monthlyDateFormat_es.format(update.getCreatedAt()): null;
				if (!keyMap3.containsKey(en))
				{
					keyMap3.put(en, es);
				}
			}

			List<String[]> finalKeys3 = keyMap3.entrySet().stream()
					.map(entry -> new String[]
			{ entry.getKey(), entry.getValue() })
					.collect(Collectors.toList());

			moodUpdateMap = fillMoodUpdateMap(finalKeys3);

			for (RelationshipSkillsUpdateDTO update : updateList)
			{
				String key = DateUtils.monthlyDateFormat.format(update.getCreatedAt());
				String[] keys = new String[2];
				keys[0] = key;

				if (Language.isSpanish(language))
				{
					keys[1] = DateUtils.monthlyDateFormat_es.format(update.getCreatedAt());
				}

				AppUtils.addValueTotMap(moodUpdateMap, keys, update);
			}

			break;

		// Same two-pass scheme with the yearly formats.
		case YEARLY:
			LinkedHashMap<String, String> keyMap4 = new LinkedHashMap<String, String>();
			for (RelationshipSkillsUpdateDTO update : updateList)
			{
				String en = DateUtils.yearlyDateFormat.format(update.getCreatedAt());
				String es = Language.isSpanish(language)? DateUtils.yearlyDateFormat_es.format(update.getCreatedAt()): null;
				if (!keyMap4.containsKey(en))
				{
					keyMap4.put(en, es);
				}
			}

			List<String[]> finalKeys4 = keyMap4.entrySet().stream()
					.map(entry -> new String[]
			{ entry.getKey(), entry.getValue() })
					.collect(Collectors.toList());

			moodUpdateMap = fillMoodUpdateMap(finalKeys4);

			for (RelationshipSkillsUpdateDTO update : updateList)
			{
				String key = DateUtils.yearlyDateFormat.format(update.getCreatedAt());
				String[] keys = new String[2];
				keys[0] = key;

				if (Language.isSpanish(language))
				{
					keys[1] = DateUtils.yearlyDateFormat_es.format(update.getCreatedAt());
				}

				AppUtils.addValueTotMap(moodUpdateMap, keys, update);
			}

			break;

		default:
			break;
		}

		return moodUpdateMap;
	}

	/**
	 * Creates one empty ArrayList per key, in the list's order, using the given arrays themselves
	 * as map keys.
	 */
	private LinkedHashMap<String[], List<RelationshipSkillsUpdateDTO>> fillMoodUpdateMap(List<String[]> keys)
	{
		LinkedHashMap<String[], List<RelationshipSkillsUpdateDTO>> map = new LinkedHashMap<String[], List<RelationshipSkillsUpdateDTO>>();
		for (String[] key : keys)
		{
			map.put(key, new ArrayList<RelationshipSkillsUpdateDTO>());
		}
		return map;
	}

	/**
	 * Forwards to the client the ids of students matching the full request filter, as a HashSet so
	 * that duplicates are dropped and order is not kept. It passes the request's own dates without
	 * the fallback range used elsewhere in this class, with shouldFilterWithStandard set to false,
	 * and returns the client's response unchanged.
	 */
	@Override
	public Object getRelationshipSkillsDemographicComparisonGraphData(GetDataDashBoardRequest request)
	{
		List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request,false, true);
  
		return relationshipSkillsUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
				GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest.builder()
				.student_ids(new HashSet<Long>(student_ids))
				.from_date(request.getFromDate())
				.to_date(request.getToDate())
				.assessmentChildCategory(request.getAssessmentChildCategory())
				.shouldFilterWithStandard(false)
				.build());
	}

	/**
	 * Builds the same client request as getRelationshipSkillsDemographicComparisonGraphData and
	 * returns the client's response unchanged.
	 */
	@Override
	public Object getFriendshipAnalysisGraphData(GetDataDashBoardRequest request)
	{
		System.out.println("----------------------------FRIENDSHIP_ANALYSIS--------------------------------------");
		List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request,false, true);
		 
		return relationshipSkillsUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
				GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest.builder()
				.student_ids(new HashSet<Long>(student_ids))
				.from_date(request.getFromDate())
				.to_date(request.getToDate())
				.assessmentChildCategory(request.getAssessmentChildCategory())
				.shouldFilterWithStandard(false).build());
	}

	/**
	 * Returns, for each requested dimension value and for an always-present "Overall" entry, a
	 * two-string list [most reported, least reported] built by getMostAndLeast. The student query
	 * runs once here, not once per dimension as in getSelfReportingData.
	 */
	@Override
	public Object getMostAndLeastReportedData(GetDataDashBoardRequest request)
	{
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>>();
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>>();

		// The copy carries no demographic lists, so students holds everyone matching only the
		// copied fields. Each section below narrows that group in memory.
		GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
		
		List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,false, true);
		
		// The configured text list is fetched once and reused by every getMostAndLeast call below.
		List<String[]> texts =relationshipSkillsUpdateService.getTextList();

		System.out.println("----------------------------- Gender ------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getGenders()))
		{
			LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<String, LinkedList<String>>();
			LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<String, LinkedList<String>>();
			for (String gender : request.getGenders())
			{
				Gender genderItem=genderRepository.findByGender(gender);
				System.out.println("-----------------------------" + gender + "------------------------------");
				// Gender matching here is exact and case-sensitive, and it skips students with a
				// null or empty gender, unlike the case-insensitive match in getSelfReportingData.
				LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(
						students.stream().filter(studentDTO -> !AppUtils.isNullOrEmpty(studentDTO.getGender()) && studentDTO.getGender().equals(gender)).map(StudentDTO::getStudent_id)
						.collect(Collectors.toList()), request.getFromDate(),request.getToDate(), texts);
				genderMap_en.put(gender, values.get("en"));
				if (Language.isSpanish())
				{
					genderMap_es.put(genderItem.getGender_es(), values.get("es"));
				}
			}
			graphData_en.put("Gender", genderMap_en);
			if (Language.isSpanish())
			{
				graphData_es.put("Género", genderMap_es);
			}
		}

		System.out.println("----------------------------- Age ------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getAges()))
		{
			LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<String, LinkedList<String>>();
			LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<String, LinkedList<String>>();
			for (Integer age : request.getAges())
			{
				System.out.println("-----------------------------" + age + "------------------------------");
				// Students without a date of birth are excluded before their age is computed.
				LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream()
						.filter(studentDTO -> studentDTO.getDate_of_birth() != null && TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()),
						request.getFromDate(),request.getToDate(),texts);
				ageMap_en.put(String.valueOf(age), values.get("en"));
				if (Language.isSpanish())
				{
					ageMap_es.put(String.valueOf(age), values.get("es"));
				}
			}
			graphData_en.put("Age", ageMap_en);
			if (Language.isSpanish())
			{
				graphData_es.put("Edad", ageMap_es);
			}
		}
		
		
		System.out.println("---------------------------- Ethnicity ------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getEthnicity()))
		{
			LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<String, LinkedList<String>>();
			LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<String, LinkedList<String>>();
			for (String ethnicity : request.getEthnicity())
			{
				Ethnicity ethnicityItem=ethnicityRepository.findByEthnicity(ethnicity);
				System.out.println("-----------------------------" + ethnicity + "------------------------------");
				// Calling equals on the repository value means a student with a null ethnicity
				// simply does not match.
				LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(
						students.stream().filter(studentDTO -> ethnicityItem.getEthnicity().equals(studentDTO.getEthnicity())).map(StudentDTO::getStudent_id)
						.collect(Collectors.toList()), request.getFromDate(),request.getToDate(), texts);
				ethnicityMap_en.put(ethnicity, values.get("en"));
				if (Language.isSpanish())
				{
					ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values.get("es"));
				}
			}
			graphData_en.put("Ethnicity", ethnicityMap_en);
			if (Language.isSpanish())
			{
				graphData_es.put("Etnia", ethnicityMap_es);
			}
		}
		
		System.out.println("----------------------------- Grade ------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds()))
		{
			LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<String, LinkedList<String>>();
			LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<String, LinkedList<String>>();
			for (Long grade_id : request.getGradeIds())
			{
				GradeView gradeView  = gradeRepository.findByGradeId(grade_id);
				System.out.println("-----------------------------" + grade_id + "------------------------------");
				LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(
						students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id))
						.map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(),request.getToDate(), texts);
				gradeMap_en.put(gradeView.getGrade_name(), values.get("en"));
				if (Language.isSpanish())
				{
					gradeMap_es.put(gradeView.getGrade_name_es(), values.get("es"));
				}
			}
			graphData_en.put("Grade", gradeMap_en);
			if (Language.isSpanish())
			{
				graphData_es.put("Grado", gradeMap_es);
			}
		}

		System.out.println("----------------------------- Overall ------------------------------");
		// Overall covers every student in the unfiltered query, regardless of which dimensions
		// were requested.
		LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()),
				request.getFromDate(),request.getToDate(), texts);
		LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<String, LinkedList<String>>();
		overall_en.put("Overall", values.get("en"));
		LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<String, LinkedList<String>>();
		// The "es" overall entry is built in every mode, and in English mode values.get("es") is
		// null, but graphData_es is only returned in Spanish mode.
		overall_es.put("En total", values.get("es"));
		graphData_en.put("Overall", overall_en);
		graphData_es.put("En total", overall_es);

		LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
		graphData.put("en", graphData_en);
		if (Language.isSpanish())
		{
			graphData.put("es", graphData_es);
		}

		return graphData;
	}


	/**
	 * Returns one [most, least] pair for all students matching the request's full filter. The
	 * labels use the "text : count" form from getMostAndLeast2 and are passed through
	 * LabelAndDataHelper.cleanStringList.
	 */
	@Override
	public Object getMostAndLeastReportedData2(GetDataDashBoardRequest request)
	{		 
		List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(request, false, true);
		List<String[]> texts =relationshipSkillsUpdateService.getTextList();
		LinkedHashMap<String, LinkedList<String>> values =getMostAndLeast2(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()),request.getFromDate(),request.getToDate(), texts);
		
		LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
		graphData.put("en", LabelAndDataHelper.cleanStringList(values.get("en")));
		
		if (Language.isSpanish())
		{
			// values has an "es" entry only in Spanish mode, and it is read only here, under the
			// same check.
			graphData.put("es", LabelAndDataHelper.cleanStringList(values.get("es")));
		}
		return graphData;
	}

	
	/**
	 * Counts the configured texts across the students' updates with getFriendshipAnalysis, sorted
	 * by count in descending order, and drops the texts with a zero count. The first remaining
	 * entry is the most reported text and the last is the least. For example, counts Kind 5,
	 * Helpful 2 and Shy 0 become [Kind, Helpful], giving "Kind ( 5.0 ) " and "Helpful ( 2.0 ) ".
	 * With one text left, both slots describe that same entry.
	 */
	public LinkedHashMap<String, LinkedList<String>> getMostAndLeast(List<Long> student_ids, Date fromDate,Date toDate, List<String[]> texts)
	{
		List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = relationshipSkillsUpdateService.getRelationshipSkillsUpdateByStudentIds(student_ids, fromDate, toDate);
		LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getFriendshipAnalysis(relationshipSkillsUpdateList, true, null, texts));
		
		LinkedList<String> mostAndLeast_en = new LinkedList<String>();
		LinkedList<String> mostAndLeast_es = new LinkedList<String>();
		if (AppUtils.isNotNullOrEmpty(assessmentOccurances))
		{
			AssessmentOccurrence most = assessmentOccurances.get(0);
			AssessmentOccurrence least = assessmentOccurances.get((assessmentOccurances.size() - 1));

			if (most.getCount() > 0.0)
			{
				mostAndLeast_en.add(most.getText_to_display() + " ( " + most.getCount() + " ) ");
				if (Language.isSpanish())
				{
					mostAndLeast_es.add(most.getText_to_display_es() + " ( " + most.getCount() + " ) ");
				}
			} else
			{
				mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
				if (Language.isSpanish())
				{
					mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
				}
			}

			if (least.getCount() > 0.0)
			{
				mostAndLeast_en.add(least.getText_to_display() + " ( " + least.getCount() + " ) ");
				if (Language.isSpanish())
				{
					mostAndLeast_es.add(least.getText_to_display_es() + " ( " + least.getCount() + " ) ");
				}
			} else
			{
				mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
				if (Language.isSpanish())
				{
					mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
				}
			}

		} else
		{
			// With no reported text, two empty strings keep the two-slot [most, least] shape that
			// callers index into.
			mostAndLeast_en.add("");
			mostAndLeast_en.add("");
			if (Language.isSpanish())
			{
				mostAndLeast_es.add("");
				mostAndLeast_es.add("");
			}
		}

		LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<String, LinkedList<String>>();
		graphData.put("en", mostAndLeast_en);
		if (Language.isSpanish())
		{
			graphData.put("es", mostAndLeast_es);
		}
		return graphData;
	}
	
	
	/**
	 * Selects most and least exactly as getMostAndLeast does, but formats each as "text : count",
	 * for example "Kind : 5.0".
	 */
	public LinkedHashMap<String, LinkedList<String>> getMostAndLeast2(List<Long> student_ids, Date fromDate,Date toDate, List<String[]> texts)
	{
		List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = relationshipSkillsUpdateService.getRelationshipSkillsUpdateByStudentIds(student_ids, fromDate, toDate);
		LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getFriendshipAnalysis(relationshipSkillsUpdateList, true, null, texts));
		
		LinkedList<String> mostAndLeast_en = new LinkedList<String>();
		LinkedList<String> mostAndLeast_es = new LinkedList<String>();
		if (AppUtils.isNotNullOrEmpty(assessmentOccurances))
		{
			AssessmentOccurrence most = assessmentOccurances.get(0);
			AssessmentOccurrence least = assessmentOccurances.get((assessmentOccurances.size() - 1));

			if (most.getCount() > 0.0)
			{
				mostAndLeast_en.add(most.getText_to_display() + " : " + most.getCount());
				if (Language.isSpanish())
				{
					mostAndLeast_es.add(most.getText_to_display_es() + " : " + most.getCount());
				}
			} else
			{
				mostAndLeast_en.add(" : " + least.getCount());
				if (Language.isSpanish())
				{
					mostAndLeast_es.add( " : " + least.getCount());
				}
			}

			if (least.getCount() > 0.0)
			{
				mostAndLeast_en.add(least.getText_to_display() + " : " + least.getCount());
				if (Language.isSpanish())
				{
					mostAndLeast_es.add(least.getText_to_display_es() + " : " + least.getCount());
				}
			} else
			{
				mostAndLeast_en.add(" : " + least.getCount());
				if (Language.isSpanish())
				{
					mostAndLeast_es.add( " : " + least.getCount());
				}
			}
		} else
		{
			// Two empty strings again keep the [most, least] shape when nothing was reported.
			mostAndLeast_en.add("");
			mostAndLeast_en.add("");
			if (Language.isSpanish())
			{
				mostAndLeast_es.add("");
				mostAndLeast_es.add("");
			}
		}

		LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<String, LinkedList<String>>();
		graphData.put("en", mostAndLeast_en);
		if (Language.isSpanish())
		{
			graphData.put("es", mostAndLeast_es);
		}
		return graphData;
	}
	
	/**
	 * Removes the entries in place and returns the same list. Going through the iterator's remove
	 * avoids the ConcurrentModificationException that removing from the list during a for-each
	 * loop would raise.
	 */
	private LinkedList<AssessmentOccurrence> removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(LinkedList<AssessmentOccurrence> list)
	{
		Iterator<AssessmentOccurrence> itr = list.iterator();  
		while(itr.hasNext())
		{  
			AssessmentOccurrence x = itr.next();  
			if(x.getCount() == 0.0)
			{  
				itr.remove();  
			}  
		} 
		
		return list;

	}


	/**
	 * Each requested dimension gets its own query: a copy of the request that carries only that
	 * dimension's values, so a section covers every student having any of those values rather than
	 * one group per value. Each section maps each text to [count, average score], and the result
	 * is reshaped by LabelAndDataHelper.getLabelsAndMultiDatasets.
	 */
	@Override
	public Object getFriendshipAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request)
	{
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();

		if (AppUtils.isNotNullOrEmpty(request.getGenders()))
		{
			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getGenders().addAll(request.getGenders());
			
			LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
			graphData_en.put("Gender", values.get("en"));
			if (Language.isSpanish())
			{
				graphData_es.put("Género", values.get("es"));
			}
		}

		if (AppUtils.isNotNullOrEmpty(request.getAges()))
		{  
			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getAges().addAll(request.getAges());
			
			LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
			graphData_en.put("Age", values.get("en"));
			if (Language.isSpanish())
			{
				graphData_es.put("Edad", values.get("es"));
			}
		}
		
		if (AppUtils.isNotNullOrEmpty(request.getEthnicity()))
		{
			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
			
			LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
			graphData_en.put("Ethnicity", values.get("en"));
			if (Language.isSpanish())
			{
				graphData_es.put("Etnia", values.get("es"));
			}
		}

		if (AppUtils.isNotNullOrEmpty(request.getGradeIds()))
		{
			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
			LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
			graphData_en.put("Grade", values.get("en"));
			if (Language.isSpanish())
			{
				graphData_es.put("Grado", values.get("es"));
			}
		}

		LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
		graphData.put("en", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));
		
		if (Language.isSpanish())
		{
			graphData.put("es",LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
		}
		
		return graphData;
	}

	/**
	 * For students matching the request's filter, counts each text of the request's category, or
	 * every configured text when no category is set, over the request's raw dates without sorting.
	 * Each text with a non-zero count gets a score averaged over the test results of the students
	 * who reported it.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getFriendshipAnalysisAndCompetencyScore(GetDataDashBoardRequest request)
	{
		System.out.println(
				"----------------------------FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");
		 
		List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request,false, true);
		
		List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = relationshipSkillsUpdateService.getRelationshipSkillsUpdateByStudentIds(student_ids, request.getFromDate(),request.getToDate());
		
		LinkedList<AssessmentOccuranceAndCompetencyScore> assessmentOccuranceAndCompetencyScores = getFriendshipAnalysisCompetencyScore(relationshipSkillsUpdateList, false, request.getAssessmentChildCategory());

		LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<String, LinkedList<Double>>();
		LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<String, LinkedList<Double>>();
		
		
		// A null type id averages each result's stored score; a non-null id recomputes each
		// result's score from its answers to questions of that type.
		Long socio_emotional_test_question_type_id=request.getSocio_emotional_test_question_type_id();
		
		for (int i = 0; i < assessmentOccuranceAndCompetencyScores.size(); i++)
		{
			if (assessmentOccuranceAndCompetencyScores.get(i).getCount() > 0L
					&& AppUtils.isNotNullOrEmpty(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds()))
			{
				// The id list holds one entry per matching update, so a student who reported a
				// text twice appears twice in what is passed here.
				List<SocioEmotionalTestResult> values = socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds(),request.getFromDate(),request.getToDate());
				
				if (socio_emotional_test_question_type_id == null )
				{
					if (!values.isEmpty())
					{
						// Example: results scoring 10, 14 and 18 give (10 + 14 + 18) / 3 = 14, and
						// that average is then formatted to two digits.
						Double score = 0d;
						for (SocioEmotionalTestResult test : values)
						{
							score = score + test.getScore();
						}

						assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils
								.formatDoubleInTwoDigit(DigitUtils.getAverage(score, (double) values.size())));
					}
				} else
				{

					// All options and the questions of the requested type are loaded again for
					// each qualifying text.
					SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
					dataWrapper.setOptions(socioEmotionalTestQuestionOptionRepository.findAll());
					dataWrapper.setQuestions(socioEmotionalTestQuestionRepository
							.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));
					if (!values.isEmpty())
					{
						Double score = 0d;
						for (SocioEmotionalTestResult test : values)
						{
							Double total_score =0d;
							// One repository query per test result loads the answers that are
							// scored against the questions below.
							List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());
							// For each question of the type, the answers to it are located and
							// then the chosen option. The option's reverse_weight is added for
							// reversed questions and its weight otherwise. For example, a reversed
							// question whose option has reverse_weight 4, plus a normal question
							// whose option has weight 3, totals 7.
							for (int questionIndex = 0; questionIndex < dataWrapper.getQuestions().size(); questionIndex++)
							{
								SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions()
										.get(questionIndex);
								for (int answerIndex = 0; answerIndex < socioEmotionalTestAnswers.size(); answerIndex++)
								{
									if (socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers
											.get(answerIndex).getSocio_emotional_test_question_id())
									{
										SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers
												.get(answerIndex);
										for (int optionIndex = 0; optionIndex < dataWrapper.getOptions()
												.size(); optionIndex++)
										{
											if (socioEmotionalTestAnswer
													.getSocio_emotional_test_question_option_id() == dataWrapper
															.getOptions().get(optionIndex)
															.getSocio_emotional_test_question_option_id())
											{
												SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper
														.getOptions().get(optionIndex);
												if (socioEmotionalTestQuestion.isReversed())
												{
													total_score = total_score
															+ socioEmotionalTestQuestionOption.getReverse_weight();
												} else
												{
													total_score = total_score
															+ socioEmotionalTestQuestionOption.getWeight();
												}
												System.out.println("total_score = " + total_score);
												// Stops at the first matching option, so each answer
												// adds exactly one weight.
												break;
											}
										}
									}
								}
							}
							// A result with no answers to this type's questions adds 0 but still
							// counts in the divisor. For example, totals of 7 and 0 average to
							// 3.5.
							score = score + total_score;
							System.out.println("test id " + test.getSocio_emotional_test_result_id() + "  score = "
									+ score);
						}

						assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils
								.formatDoubleInTwoDigit(DigitUtils.getAverage(score, (double) values.size())));
					}
				}
			}

			// Two values per text, [count, score], each formatted to two digits. The Spanish map
			// reuses the same list instance, and texts sharing a display label overwrite one
			// another.
			LinkedList<Double> list = new LinkedList<Double>();
			list.add(DigitUtils.formatDoubleInTwoDigit(Double.valueOf(assessmentOccuranceAndCompetencyScores.get(i).getCount())));
			list.add(DigitUtils.formatDoubleInTwoDigit(assessmentOccuranceAndCompetencyScores.get(i).getScore()));
			graphData_en.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display(), list);
			if (Language.isSpanish())
			{
				System.out.println(
						"text_to_display_es " + assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es());
				graphData_es.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es(), list);
			}
		}

		LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();
		graphData.put("en", graphData_en);
		if (Language.isSpanish())
		{
			graphData.put("es", graphData_es);
		}

		return graphData;
	}
	
	/**
	 * Copies only the non-demographic fields, leaving the demographic lists as the new object
	 * provides them. Callers then addAll into those lists, so they must be non-null on a freshly
	 * built request.
	 */
	private  GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request)
	{
		GetDataDashBoardRequest getDataDashBoardRequest=new GetDataDashBoardRequest();
		getDataDashBoardRequest.setTimeLine(request.getTimeLine());
		getDataDashBoardRequest.setSocio_emotional_test_question_type_id(request.getSocio_emotional_test_question_type_id()); 
		getDataDashBoardRequest.setGraphType(request.getGraphType());
		getDataDashBoardRequest.setAssessmentChildCategory(request.getAssessmentChildCategory());
		getDataDashBoardRequest.setFromDate(request.getFromDate());
		getDataDashBoardRequest.setToDate(request.getToDate());
		getDataDashBoardRequest.setTimeZone(request.getTimeZone());
		
		return getDataDashBoardRequest; 
	}

	/**
	 * Starts one zero-count entry per configured text, for the whole list or for the given
	 * category. Each update's text is split on commas and the whitespace around them, so "Kind ,
	 * Helpful" yields "Kind" and "Helpful". Every piece that equals an entry's display text,
	 * ignoring case, increments that entry's count and adds the update's student id. An update
	 * naming the same text twice therefore counts twice.
	 */
	public LinkedList<AssessmentOccuranceAndCompetencyScore> getFriendshipAnalysisCompetencyScore(List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList,boolean isSortData, AssessmentChildCategory assessmentChildCategory)
	{
		LinkedList<AssessmentOccuranceAndCompetencyScore> list = new LinkedList<AssessmentOccuranceAndCompetencyScore>();

		if (assessmentChildCategory == null)
		{
			for (String[] text : relationshipSkillsUpdateService.getTextList())
			{
				list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
			}
		} else
		{
			for (String[] text : relationshipSkillsUpdateService.getTextList(assessmentChildCategory))
			{
				list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
			}
		}

		for (RelationshipSkillsUpdateDTO relationshipSkillsUpdate : relationshipSkillsUpdateList)
		{
			for (AssessmentOccuranceAndCompetencyScore assessmentOccuranceAndCompetencyScore : list)
			{
				for (String text : Arrays.asList(relationshipSkillsUpdate.getText().split("\\s*,\\s*")))
				{
					if (assessmentOccuranceAndCompetencyScore.getText_to_display().toLowerCase().trim()
							.equalsIgnoreCase(text.toLowerCase().trim()))
					{
						for (AssessmentOccuranceAndCompetencyScore o : list)
						{
							if (o.getText_to_display().equals(assessmentOccuranceAndCompetencyScore.getText_to_display()))
							{
								o.setCount(o.getCount() + 1);
								o.getStudentIds().add(relationshipSkillsUpdate.getStudent_id());
							}
						}
					}
				}
			}
		}

		if (isSortData)
		{
			// Sorts by count in descending order. Collections.sort is stable, so texts with equal
			// counts keep their configured order.
			Collections.sort(list, new Comparator<AssessmentOccuranceAndCompetencyScore>()
			{
				public int compare(AssessmentOccuranceAndCompetencyScore u1, AssessmentOccuranceAndCompetencyScore u2)
				{
					Long count1 = u1.getCount(), count2 = u2.getCount();
					return count2.compareTo(count1);
				}
			});
		}

		return list;
	}
	
	
	/**
	 * Counts the configured texts the same way as getFriendshipAnalysisCompetencyScore, but
	 * without collecting student ids. The list comes from assessmentChildCategoryTexts when it is
	 * non-empty and from texts otherwise, and both callers in this class pass null for the former.
	 */
	public LinkedList<AssessmentOccurrence> getFriendshipAnalysis(List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList,boolean isSortData, List<String[]> assessmentChildCategoryTexts,List<String[]> texts)
	{
		LinkedList<AssessmentOccurrence> list = new LinkedList<AssessmentOccurrence>();

		if (AppUtils.isNullOrEmpty(assessmentChildCategoryTexts))
		{
			for (String[] text : texts)
			{
				list.add(new AssessmentOccurrence(0L, text[0], text[1], 0.0d, 0L,0.0,null));
			}
		} else
		{
			for (String[] text : assessmentChildCategoryTexts)
			{
				list.add(new AssessmentOccurrence(0L, text[0], text[1], 0.0d, 0L, 0.0,null));
			}
		}

		for (RelationshipSkillsUpdateDTO relationshipSkillsUpdate : relationshipSkillsUpdateList)
		{
			for (AssessmentOccurrence assessmentOccurance : list)
			{
				// Splits on commas with surrounding whitespace, so each named text is matched on
				// its own, ignoring case.
				for (String text : Arrays.asList(relationshipSkillsUpdate.getText().split("\\s*,\\s*")))
				{
					if (assessmentOccurance.getText_to_display().toLowerCase().trim()
							.equalsIgnoreCase(text.toLowerCase().trim()))
					{
						for (AssessmentOccurrence o : list)
						{
							if (o.getText_to_display().equals(assessmentOccurance.getText_to_display()))
							{
								o.setCount(o.getCount() + 1);
							}
						}
					}
				}
			}
		}

		if (isSortData)
		{
			// Sorts by count in descending order with a stable sort, so the first element is the
			// most reported text and ties keep their configured order.
			Collections.sort(list, new Comparator<AssessmentOccurrence>()
			{
				public int compare(AssessmentOccurrence u1, AssessmentOccurrence u2)
				{
					Double count1 = u1.getCount(), count2 = u2.getCount();
					return count2.compareTo(count1);
				}
			});
		}

		return list;
	}
}
