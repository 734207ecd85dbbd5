/*
 * Builds dashboard graph data from students' self-management updates. The data is either split by
 * the requested demographic values (gender, age, ethnicity, grade) or computed for one combined
 * filter. Each public method resolves students through StudentCriteriaRepository and loads their
 * updates in a date range from SelfManagementUpdateService. It then reduces them to per-period
 * averages, per-period counts, most and least reported texts, or per-text counts paired with
 * socio-emotional test scores. Results are nested LinkedHashMaps under "en" and, only when
 * Language.isSpanish() holds, "es", so insertion order is display order. Two methods pass the work
 * to SelfManagementUpdateClient and return its response unchanged.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.selfmanagement;

import com.fenvidor.focus.server.assessment.model.AssessmentOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.client.SelfManagementUpdateClient;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
import com.fenvidor.focus.server.selfmanagement.service.SelfManagementUpdateService;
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

/**
 * Spring service bean. The repositories and services are field-injected, while the client arrives
 * through the constructor and is final. No per-request state is kept in fields: every method
 * builds its maps locally and logs its progress to standard output.
 */
@Service
public class SelfManagementDataServiceImpl implements SelfManagementDataService {

    /**
     * Resolves students, or only their ids, from a GetDataDashBoardRequest. Every call in this
     * class passes false and true as the two flags.
     */
    @Autowired StudentCriteriaRepository studentCriteriaRepository;
    /**
     * Used only for the date of the first registered student, which starts the default date range
     * when the request lacks a date.
     */
    @Autowired StudentRepository studentRepository;
    /**
     * Looked up once per requested grade id to get the English and Spanish grade names that become
     * map keys.
     */
    @Autowired GradeRepository gradeRepository;
    /**
     * Supplies the socio-emotional test results of the students who reported a given text. Their
     * stored scores are averaged, or they are rescored from their answers.
     */
    @Autowired SocioEmotionalTestResultService socioEmotionalTestResultService;
    /**
     * Every option is loaded at once and matched to answers by option id to read its weight or
     * reverse weight.
     */
    @Autowired SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;
    @Autowired SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;
    @Autowired SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;
    /**
     * Source of the update rows for a set of student ids and a date range. Also supplies the fixed
     * text list whose entries become the count buckets; each entry is read as an English label at
     * index 0 and a Spanish label at index 1.
     */
    @Autowired SelfManagementUpdateService selfManagementUpdateService;
    /**
     * Looked up per requested gender for its Spanish label. The result is read only inside the
     * Spanish branches.
     */
    @Autowired GenderRepository genderRepository;
    /**
     * Looked up per requested ethnicity. The row's ethnicity value is what students are matched
     * against, and its Spanish value labels the Spanish map.
     */
    @Autowired EthnicityRepository ethnicityRepository;

    /**
     * Remote client that computes occurrence counts and averages for a set of student ids and a
     * date range.
     */
    private final SelfManagementUpdateClient selfManagementUpdateClient;
    public SelfManagementDataServiceImpl(SelfManagementUpdateClient selfManagementUpdateClient) {
        this.selfManagementUpdateClient = selfManagementUpdateClient;
    }



    /**
     * Returns {"en": {dimension: {value: [daily, weekly, monthly, yearly]}}}, plus the same shape
     * under "es" with translated labels in Spanish mode. Each requested dimension is handled on
     * its own. A request copy carrying only that dimension's values fetches the students once, and
     * they are then split in memory by each requested value. A dimension whose list is null or
     * empty is left out of the result entirely.
     */
    @Override
    public Object getSelfReportingData(GetDataDashBoardRequest request) {
        // Both dates must be supplied for the request's range to be used. If either is missing,
        // the range runs from the first registered student's date (or today, when that date is
        // null) to today, with times adjusted by DateUtils. These dates feed only
        // getSelfReporting; the student lookups below use the copied request's own dates.
        Date fromDate = null;
        Date toDate = null;
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }

        // Outer keys are dimension labels and inner keys are value labels, both in the order they
        // are added.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<>();

        //------------------- GENDER-----------------------------
        System.out.println("----------------------------- Gender" + "------------------------------");

        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<>();
            // The copy carries timeline, dates, time zone and other scalar settings but no
            // demographic lists, so only genders narrow this query. The addAll relies on the new
            // request starting with a non-null gender list.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            // One query for all requested genders. The loop partitions this result instead of
            // querying once per gender.
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,false,true);
            for (String gender : request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("----------------------------- " + gender + "------------------------------");
                // A student's gender is compared case-insensitively with the requested string.
                // Students matching no requested gender are dropped. The Spanish map receives the
                // very same list object as the English map.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                genders_en.put(gender, values);
                if (Language.isSpanish()) {
                    genders_es.put(genderItem.getGender_es(), values);
                }
            }
            graphData_en.put("Gender", genders_en);
            if (Language.isSpanish()) {
                graphData_es.put("Género", genders_es);
            }
        }
        //--------AGE------------
        System.out.println("----------------------------- Age" + "------------------------------");
        // Same pattern as gender. Ages need no translation, so both maps use the number as a
        // string key.
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_es = new LinkedHashMap<>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,false,true);
            for (Integer age : request.getAges()) {
                System.out.println("----------------------------- " + age + "------------------------------");
                // A student is kept when TimeUtils.getAge of the stored birth date equals the
                // requested age.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                ages_en.put(String.valueOf(age), values);
                if (Language.isSpanish()) {
                    ages_es.put(String.valueOf(age), values);
                }
            }
            graphData_en.put("Age", ages_en);
            if (Language.isSpanish()) {
                graphData_es.put("Edad", ages_es);
            }
        }
        //-------------Ethnicity
        System.out.println("----------------------------- Ethnicity" + "------------------------------");
        // Same pattern again. The English key is the requested string, but students are matched
        // case-insensitively against the ethnicity value of the looked-up row, not against the
        // request string.
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,false,true);
            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("----------------------------- " + ethnicity + "------------------------------");
                // The row found for this ethnicity is captured by the filter, so each pass of the
                // loop matches against its own row.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getEthnicity().equalsIgnoreCase(ethnicityItem.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                ethnicityMap_en.put(ethnicity, values);
                if (Language.isSpanish()) {
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values);
                }
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", ethnicityMap_es);
            }
        }
        //-----------------------Grade
        System.out.println("----------------------------- Grade" + "------------------------------");
        // Grades follow the same pattern, but map keys are grade names, not ids, in both
        // languages.
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,false,true);
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + " -> " + gradeView.getGrade_name() + "------------------------------");
                // Objects.equals copes with a student whose grade id is null; such a student
                // matches no requested id.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                grades_en.put(gradeView.getGrade_name(), values);
                if (Language.isSpanish()) {
                    grades_es.put(gradeView.getGrade_name_es(), values);
                }
            }
            graphData_en.put("Grade", grades_en);
            if (Language.isSpanish()) {
                graphData_es.put("Grado", grades_es);
            }
        }
        // The "es" entry is attached only in Spanish mode. Otherwise the Spanish maps built above
        // are simply discarded.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }

    /**
     * Counts updates per period for one combined demographic filter. Returns {"en":
     * [LabelAndValue(period, count)]} and, in Spanish mode, "es" with Spanish period labels. The
     * period length comes from request.getTimeLine(), and periods appear in the order given by
     * getMoodUpdateMapByTimeline.
     */
    @Override
    public Object getSelfReportingData2(GetDataDashBoardRequest request) {
        // Same default range as getSelfReportingData: both request dates or else first
        // registration to today.
        Date fromDate = null;
        Date toDate = null;
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }

        // Unlike the per-dimension methods, the request is passed as is, so all its demographic
        // filters apply together to one group.
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(request,false,true);
        List<SelfManagementUpdate> selfManagementUpdateList = selfManagementUpdateService.getSelfManagementUpdateByStudentIds(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate);
        // Language.getLanguage() decides whether a Spanish label is formatted into the second slot
        // of each bucket key.
        LinkedHashMap<String[], List<SelfManagementUpdate>> moodUpdateMap = getMoodUpdateMapByTimeline(request.getTimeLine(), selfManagementUpdateList, Language.getLanguage());
        LinkedList<LabelAndValue> graphData_en = new LinkedList<>();
        LinkedList<LabelAndValue> graphData_es = new LinkedList<>();
        // A bucket's count is the number of distinct update ids in it. An id listed twice counts
        // once; for example, ids 4, 7, 7 give 2.
        for (String[] keys : moodUpdateMap.keySet()) {
            LinkedHashSet<Long> ids = new LinkedHashSet<>();
            List<SelfManagementUpdate> values = moodUpdateMap.get(keys);
            for (int i = 0; i < values.size(); i++) {
                ids.add(values.get(i).getSelf_management_update_id());
            }
            // keys[1] is null unless Spanish formatting was on, which is why it is read only
            // inside the Spanish branch.
            graphData_en.add(new LabelAndValue(keys[0], ids.size()));
            if (Language.isSpanish()) {
                graphData_es.add(new LabelAndValue(keys[1], ids.size()));
            }
        }
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }
    
    /**
     * Returns four values in the fixed order daily, weekly, monthly, yearly. Each is the number of
     * updates for these students in the range, divided (per the logged formula) by the number of
     * days, weeks, months or years DateUtils counts for the range in the given time zone. With a
     * null or empty update list all four are DigitUtils' zero value, so callers can always read
     * positions 0 to 3.
     */
    public LinkedList<BigDecimal> getSelfReporting(List<Long> student_ids, Date fromDate, Date toDate, TimeZone timeZone) {
        List<SelfManagementUpdate> selfManagementUpdateList = selfManagementUpdateService.getSelfManagementUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<BigDecimal> reportings = new LinkedList<>();
        if (AppUtils.isNotNullOrEmpty(selfManagementUpdateList)) {
            // The numerator is the whole list size, so several updates by one student all count.
            Double size = (double) selfManagementUpdateList.size();

            System.out.println("SelfManagementUpdate List Size - " + size + " FromDate - " + DateUtils.dayWitTimeFormat.format(fromDate) + " ToDate - " + DateUtils.dayWitTimeFormat.format(toDate));

            System.out.println("----------------------------Daily---------------------------------");
            // Example: 30 updates in a range DateUtils counts as 15 days give a daily value of 30
            // / 15 = 2.
            Double days = (double) DateUtils.getDayCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal dailyReporting = DigitUtils.getAverageBigDecimal(size, days);
            System.out.println("dailyReporting - " + dailyReporting + " = Size: " + size + " / Days: " + days);
            reportings.add(dailyReporting);

            System.out.println("----------------------------Weekly---------------------------------");
            // The same size over the week count; 30 updates across a range counted as 3 weeks give
            // 10 per week.
            Double weeks = (double) DateUtils.getWeekCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal weeklyReporting = DigitUtils.getAverageBigDecimal(size, weeks);
            System.out.println("weeklyReporting - " + weeklyReporting + " = Size: " + size + " / Weeks: " + weeks);
            reportings.add(weeklyReporting);

            System.out.println("----------------------------Monthly---------------------------------");
            // The same size over the month count; 30 updates across a range counted as 2 months
            // give 15 per month.
            Double months = (double) DateUtils.getMonthCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal monthlyReporting = DigitUtils.getAverageBigDecimal(size, months);
            System.out.println("monthlyReporting - " + monthlyReporting + " = Size: " + size + " / Months: " + months);
            reportings.add(monthlyReporting);

            System.out.println("----------------------------Yearly---------------------------------");
            // The same size over the year count, so for ranges inside one year this value
            // approaches the raw update count.
            Double years = (double) DateUtils.getYearCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal yearlyReporting = DigitUtils.getAverageBigDecimal(size, years);
            System.out.println("yearlyReporting - " + yearlyReporting + " = Size: " + size + " / Years: " + years);
            reportings.add(yearlyReporting);

        } else {
            // Four zeros keep the result the same length and order as the non-empty branch.
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }
        return reportings;
    }



    /**
     * Groups updates into period buckets keyed by a two-slot label array. Index 0 holds the
     * English label produced by the period's DateUtils formatter, and index 1 the Spanish label,
     * or null when the given language is not Spanish. Each case builds the ordered keys first,
     * then passes every update to AppUtils.addValueTotMap. A timeline that no case handles returns
     * null, and a null timeLine throws NullPointerException at the switch.
     */
    public LinkedHashMap<String[], List<SelfManagementUpdate>> getMoodUpdateMapByTimeline(TimeLine timeLine, List<SelfManagementUpdate> updateList, String language) {
        // Stays null unless one of the four handled cases assigns it.
        LinkedHashMap<String[], List<SelfManagementUpdate>> moodUpdateMap = null;
        switch (timeLine) {
            case DAILY:
                // The first pass fixes bucket order: labels appear in the order their first update
                // appears in updateList. The Spanish label of that first update is kept for the
                // bucket.
                LinkedHashMap<String, String> keyMap = new LinkedHashMap<>();
                for (SelfManagementUpdate update : updateList) {
                    String en = DateUtils.dailyDateFormat.format(update.getCreatedAt());
                    String es = (Language.isSpanish(language)) ? DateUtils.dailyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }
                // Turns each ordered English/Spanish pair into the String[] key of the result map.
                List<String[]> finalKeys = keyMap.entrySet().stream().map(entry -> new String[]{entry.getKey(), entry.getValue()}).collect(Collectors.toList());
                // fillMoodUpdateMap gives every key an empty list, so buckets exist and keep their
                // order before any update is added.
                moodUpdateMap = fillMoodUpdateMap(finalKeys);
                // Second pass: rebuilds the same label pair for each update and hands it, with the
                // update, to AppUtils.addValueTotMap.
                for (SelfManagementUpdate update : updateList) {
                    String key = DateUtils.dailyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;
                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.dailyDateFormat_es.format(update.getCreatedAt());
                    }
                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }
                break;
            // Same two passes as DAILY with the weekly formatters, so updates whose dates format
            // to the same week label share a bucket.
            case WEEKLY:
                keyMap = new LinkedHashMap<>();
                for (SelfManagementUpdate update : updateList) {
                    String en = DateUtils.weeklyDateFormat.format(update.getCreatedAt());
                    String es = (Language.isSpanish(language)) ? DateUtils.weeklyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }
                finalKeys = keyMap.entrySet().stream().map(entry -> new String[]{entry.getKey(), entry.getValue()}).collect(Collectors.toList());
                moodUpdateMap = fillMoodUpdateMap(finalKeys);
                for (SelfManagementUpdate update : updateList) {
                    String key = DateUtils.weeklyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;
                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.weeklyDateFormat_es.format(update.getCreatedAt());
                    }
                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }
                break;
            // Same two passes with the monthly formatters.
            case MONTHLY:
                keyMap = new LinkedHashMap<>();
                for (SelfManagementUpdate update : updateList) {
                    String en = DateUtils.monthlyDateFormat.format(update.getCreatedAt());
                    String es = (Language.isSpanish(language)) ? DateUtils.monthlyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }
                finalKeys = keyMap.entrySet().stream().map(entry -> new String[]{entry.getKey(), entry.getValue()}).collect(Collectors.toList());
                moodUpdateMap = fillMoodUpdateMap(finalKeys);
                for (SelfManagementUpdate update : updateList) {
                    String key = DateUtils.monthlyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;
                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.monthlyDateFormat_es.format(update.getCreatedAt());
                    }
                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }
                break;
            // Same two passes with the yearly formatters. For example, updates from years A, B, A
            // in that order produce two buckets, ordered A then B.
            case YEARLY:
                keyMap = new LinkedHashMap<>();
                for (SelfManagementUpdate update : updateList) {
                    String en = DateUtils.yearlyDateFormat.format(update.getCreatedAt());
                    String es = (Language.isSpanish(language)) ? DateUtils.yearlyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }
                finalKeys = keyMap.entrySet().stream().map(entry -> new String[]{entry.getKey(), entry.getValue()}).collect(Collectors.toList());
                moodUpdateMap = fillMoodUpdateMap(finalKeys);
                for (SelfManagementUpdate update : updateList) {
                    String key = DateUtils.yearlyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;
                    if (Language.isSpanish(language)) {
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
     * Creates one empty ArrayList per key, in key order. As map keys, arrays compare by identity,
     * so the exact array objects in keys are the ones stored.
     */
    private LinkedHashMap<String[], List<SelfManagementUpdate>> fillMoodUpdateMap(List<String[]> keys) {
        LinkedHashMap<String[], List<SelfManagementUpdate>> map = new LinkedHashMap<>();
        for (String[] key : keys) {
            map.put(key, new ArrayList<>());
        }
        return map;
    }

    /**
     * Resolves the ids of students matching every filter in the request and asks
     * SelfManagementUpdateClient for occurrence counts and averages. The ids go into a HashSet, so
     * a repeated id is sent once. The request's dates are passed through as given, without the
     * defaulting used by getSelfReportingData.
     */
    @Override
    public Object getSelfManagementDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request,false,true);
        return selfManagementUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
                GetByStudentIdsAndFromDateAndToDateRequest.builder()
                        .student_ids(new HashSet<>(student_ids))
                        .from_date(request.getFromDate())
                        .to_date(request.getToDate())
                        .build());
    }

    /**
     * Builds exactly the same client request as getSelfManagementDemographicComparisonGraphData
     * and returns the client's result unchanged.
     */
    @Override
    public Object getMotivationAnalysisGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request,false,true);
        return selfManagementUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
                GetByStudentIdsAndFromDateAndToDateRequest.builder()
                        .student_ids(new HashSet<>(student_ids))
                        .from_date(request.getFromDate())
                        .to_date(request.getToDate())
                        .build());
    }


    /**
     * Returns, for each requested dimension value and for an "Overall" group, a two-string list:
     * the most reported update text with its count, then the least reported one. Students are
     * fetched once, using a request copy with no demographic lists, and then filtered in memory
     * per value. The request's dates are used as given.
     */
    @Override
    public Object getMostAndLeastReportedData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
        // Because the copy has no demographic lists, this single query supplies the pool for every
        // dimension below and for the Overall entry.
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,false,true);
        System.out.println("----------------------------- Gender " + "------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<>();
            for (String gender : request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("-----------------------------" + gender + "------------------------------");
                // Gender matching here is exact and case-sensitive. Students with a null or empty
                // gender are skipped before comparing.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> (!AppUtils.isNullOrEmpty(studentDTO.getGender()) && studentDTO.getGender().equals(gender))).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                genderMap_en.put(gender, values.get("en"));
                if (Language.isSpanish()) {
                    genderMap_es.put(genderItem.getGender_es(), values.get("es"));
                }
            }
            graphData_en.put("Gender", genderMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Género", genderMap_es);
            }
        }
        System.out.println("----------------------------- Age" + "------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<>();
            for (Integer age : request.getAges()) {
                System.out.println("-----------------------------" + age + "------------------------------");
                // Students without a birth date are skipped before their age is computed.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> studentDTO.getDate_of_birth() != null && TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                ageMap_en.put(String.valueOf(age), values.get("en"));
                if (Language.isSpanish()) {
                    ageMap_es.put(String.valueOf(age), values.get("es"));
                }
            }
            graphData_en.put("Age", ageMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Edad", ageMap_es);
            }
        }
        System.out.println("---------------------------- Ethnicity" + " ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<>();
            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("-----------------------------" + ethnicity + "------------------------------");
                // The looked-up ethnicity value is the receiver of equals, so a student with a
                // null ethnicity simply does not match.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO ->ethnicityItem.getEthnicity().equals(studentDTO.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                ethnicityMap_en.put(ethnicity, values.get("en"));
                if (Language.isSpanish()) {
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values.get("es"));
                }
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", ethnicityMap_es);
            }
        }
        System.out.println("----------------------------- Grade" + "------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                // Keyed by grade name in each language, as in getSelfReportingData.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                gradeMap_en.put(gradeView.getGrade_name(), values.get("en"));
                if (Language.isSpanish()) {
                    gradeMap_es.put(gradeView.getGrade_name_es(), values.get("es"));
                }
            }
            graphData_en.put("Grade", gradeMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Grado", gradeMap_es);
            }
        }
        System.out.println("----------------------------- Overall" + "------------------------------");
        // Overall covers every student in the pool, whichever dimensions were requested.
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
        overall_en.put("Overall", values.get("en"));
        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
        // Overall goes into both maps every time, but the Spanish map reaches the result only in
        // Spanish mode.
        overall_es.put("En total", values.get("es"));
        graphData_en.put("Overall", overall_en);
        graphData_es.put("En total", overall_es);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }

    /**
     * Single-group variant. All filters of the request apply together, getMostAndLeast2 builds the
     * "text : count" pair, and each language's list passes through
     * LabelAndDataHelper.cleanStringList before being returned under "en" and, in Spanish mode,
     * "es".
     */
    @Override
    public Object getMostAndLeastReportedData2(GetDataDashBoardRequest request) {
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(request,false,true);
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast2(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", LabelAndDataHelper.cleanStringList(values.get("en")));
            if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.cleanStringList(values.get("es")));
        }
        return graphData;
    }

    /**
     * Counts updates per known text, sorted from highest to lowest, and removes zero counts.
     * Returns two strings per language: the first entry as most and the last as least, each
     * formatted "text ( count ) ". Counts are Double, so an example result is ["A ( 5.0 ) ", "B (
     * 1.0 ) "]. With one counted text both strings name that text, and with no updates both are
     * empty.
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast(List<Long> student_ids, Date fromDate, Date toDate) {
        List<SelfManagementUpdate> selfManagementUpdateList = selfManagementUpdateService.getSelfManagementUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(
                getMotivationAnalysis(selfManagementUpdateList,true));
        LinkedList<String> mostAndLeast_en = new LinkedList<>();
        LinkedList<String> mostAndLeast_es = new LinkedList<>();
        // After zero counts are removed, every remaining entry has a count of at least 1.
        if (AppUtils.isNotNullOrEmpty(assessmentOccurances)) {
            AssessmentOccurrence most = assessmentOccurances.get(0);
            AssessmentOccurrence least = assessmentOccurances.get(assessmentOccurances.size() - 1);
            if (most.getCount() > 0.0) {
                mostAndLeast_en.add(most.getText_to_display() + " ( " + most.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(most.getText_to_display_es() + " ( " + most.getCount() + " ) ");
                }
            }else {
                mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
                }
            }
            if (least.getCount() > 0.0) {
                mostAndLeast_en.add(least.getText_to_display() + " ( " + least.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(least.getText_to_display_es() + " ( " + least.getCount() + " ) ");
                }
            }else {
                mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
                }
            }
        } else {
            // Two empty strings keep the list at two entries, so callers can read most and least
            // by position.
            mostAndLeast_en.add("");
            mostAndLeast_en.add("");
            if (Language.isSpanish()) {
                mostAndLeast_es.add("");
                mostAndLeast_es.add("");
            }
        }

        LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<>();
        graphData.put("en", mostAndLeast_en);
        if (Language.isSpanish()) {
            graphData.put("es", mostAndLeast_es);
        }
        return graphData;
    }


    /**
     * Same selection as getMostAndLeast, formatted as "text : count", for example "A : 5.0".
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast2(List<Long> student_ids, Date fromDate, Date toDate) {
        List<SelfManagementUpdate> selfManagementUpdateList = selfManagementUpdateService.getSelfManagementUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(
                getMotivationAnalysis(selfManagementUpdateList,true));
        LinkedList<String> mostAndLeast_en = new LinkedList<>();
        LinkedList<String> mostAndLeast_es = new LinkedList<>();
        if (AppUtils.isNotNullOrEmpty(assessmentOccurances)) {
            AssessmentOccurrence most = assessmentOccurances.get(0);
            AssessmentOccurrence least = assessmentOccurances.get(assessmentOccurances.size() - 1);
            if (most.getCount() > 0.0) {
                mostAndLeast_en.add(most.getText_to_display()  + " : " +most.getCount());
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(most.getText_to_display_es()  + " : " +most.getCount());
                }
            }else {
                mostAndLeast_en.add(" : " + least.getCount());
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" : " + least.getCount());
                }
            }
            if (least.getCount() > 0.0) {
                mostAndLeast_en.add(least.getText_to_display() +  " : " + least.getCount());
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(least.getText_to_display_es() + " : "  + least.getCount());
                }
            }else {
                mostAndLeast_en.add(" : " + least.getCount());
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" : " + least.getCount());
                }
            }
        } else {
            mostAndLeast_en.add("");
            mostAndLeast_en.add("");
            if (Language.isSpanish()) {
                mostAndLeast_es.add("");
                mostAndLeast_es.add("");
            }
        }
        LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<>();
        graphData.put("en", mostAndLeast_en);
        if (Language.isSpanish()) {
            graphData.put("es", mostAndLeast_es);
        }
        return graphData;
    }


    /**
     * Removes entries whose count is exactly 0.0 through the iterator, which avoids
     * ConcurrentModificationException. Works in place and returns the same list object it was
     * given.
     */
    private LinkedList<AssessmentOccurrence> removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(LinkedList<AssessmentOccurrence> list) {
        Iterator<AssessmentOccurrence> itr = list.iterator();
        while (itr.hasNext()) {
            AssessmentOccurrence x = itr.next();
            if (x.getCount() == 0.0) {
                itr.remove();
            }
        }
        return list;
    }


    /**
     * For each requested dimension, computes one text-to-[count, score] map covering all students
     * who match any of that dimension's values together; individual values are not split out here.
     * The maps are collected under dimension labels and converted by
     * LabelAndDataHelper.getLabelsAndMultiDatasets for each language.
     */
    @Override
    public Object getMotivationAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_es = new LinkedHashMap<>();
        //------------------- GENDER-----------------------------
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            // A copy holding only this dimension's list, so the other requested dimensions do not
            // narrow this group.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMotivationAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Gender", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Género", values.get("es"));
            }
        }
        //--------AGE------------
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMotivationAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Age", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Edad", values.get("es"));
            }
        }
        //-------------Ethnicity
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMotivationAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Ethnicity", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", values.get("es"));
            }
        }
        //-----------------------Grade
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMotivationAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Grade", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Grado", values.get("es"));
            }
        }
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
        }
        return graphData;
    }


    /**
     * Counts this group's updates per known text, unsorted, so entries follow getTextList order.
     * For every text with a positive count, it then scores the students who reported it from their
     * socio-emotional test results in the same date range. Returns {"en": {text: [count, score]}}
     * and, in Spanish mode, "es", with both numbers rounded by DigitUtils to two digits. Both
     * language maps share each list.
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getMotivationAnalysisAndCompetencyScore(GetDataDashBoardRequest request) {
        System.out.println("----------------------------MOTIVATION_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request,false,true);
        List<SelfManagementUpdate> selfManagementUpdateList = selfManagementUpdateService.getSelfManagementUpdateByStudentIds(student_ids, request.getFromDate(), request.getToDate());
        LinkedList<AssessmentOccuranceAndCompetencyScore> assessmentOccuranceAndCompetencyScores = getMotivationAnalysisCompetencyScore(selfManagementUpdateList,false);
        LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<>();
        // A null type id averages the stored result scores. A set type id instead recomputes each
        // result from its answers to questions of that type.
        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();
        for (int i =0;i<assessmentOccuranceAndCompetencyScores.size();i++) {
            // Texts with no updates or no collected student ids skip scoring but are still emitted
            // with their count.
            if (assessmentOccuranceAndCompetencyScores.get(i).getCount() > 0 && AppUtils.isNotNullOrEmpty(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds())) {
                // Uses the student ids collected for this text, which are added once per matching
                // update.
                List<SocioEmotionalTestResult> values = socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds(), request.getFromDate(), request.getToDate());
                if (socio_emotional_test_question_type_id == null) {
                    if (!values.isEmpty()) {
                        // Plain mean of stored scores; for example, results scoring 10 and 20 give
                        // (10 + 20) / 2 = 15.00.
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            score = score + test.getScore();
                        }
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, (double) values.size())));
                    }
                }else{
                    // Score each result from the weights of the chosen options for questions of the requested type
                    SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
                    // All options are loaded, but only questions of the requested type. Answers to
                    // other questions never match and add nothing.
                    dataWrapper.setOptions(socioEmotionalTestQuestionOptionRepository.findAll());
                    dataWrapper.setQuestions(socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));
                    if (!values.isEmpty()) {
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            // Per-result total of the option weights for its answers to type
                            // questions. For example, two matched answers whose options weigh 3
                            // and 4 give 7; a reversed question contributes the option's reverse
                            // weight instead.
                            Double total_score = 0.0;
                            List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());
                            for (int questionIndex=0;questionIndex<dataWrapper.getQuestions().size();questionIndex++) {
                                    SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions().get(questionIndex);
                                for (int answerIndex = 0;answerIndex<socioEmotionalTestAnswers.size();answerIndex++) {
                                    // Each type question is checked against every answer of this
                                    // result, so several answers to one question would each add a
                                    // weight.
                                    if (socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers.get(answerIndex).getSocio_emotional_test_question_id()) {
                                        SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers.get(answerIndex);
                                        for (int optionIndex = 0; optionIndex < dataWrapper.getOptions().size(); optionIndex++) {
                                            // The first option carrying the answer's option id
                                            // supplies the weight, and the break ends the option
                                            // search.
                                            if (socioEmotionalTestAnswer.getSocio_emotional_test_question_option_id() == dataWrapper.getOptions().get(optionIndex).getSocio_emotional_test_question_option_id()) {
                                                SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper.getOptions().get(optionIndex);
                                                if( socioEmotionalTestQuestion.isReversed()){
                                                    total_score = total_score +socioEmotionalTestQuestionOption.getReverse_weight();
                                                }else{
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getWeight();
                                                }
                                                System.out.println("total_score = " + total_score);
                                                  break;
                                            }
                                        }
                                    }
                                }
                            }
                            // score sums the totals of all results, so the average below divides
                            // that sum by the result count; for example, totals 7 and 9 give 8.00.
                            score = score + total_score;
                            System.out.println("test id " +test.getSocio_emotional_test_result_id()+"  score = " + score);
                        }
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, (double) values.size())));
                    }
                }
            }
            // Each text contributes [count, score], in that order.
            LinkedList<Double> list = new LinkedList<>();
            list.add(DigitUtils.formatDoubleInTwoDigit((double) assessmentOccuranceAndCompetencyScores.get(i).getCount()));
            list.add(DigitUtils.formatDoubleInTwoDigit(assessmentOccuranceAndCompetencyScores.get(i).getScore()));
            // Keyed by English display text; the Spanish map reuses the same list under the
            // Spanish text.
            graphData_en.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display(), list);
            if (Language.isSpanish()) {
                graphData_es.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es(), list);
            }
        }

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }


    /**
     * Copies only the scalar settings (timeline, question type id, graph type, dates and time
     * zone) into a fresh request and leaves every demographic list at its constructor default.
     * Callers then add exactly one dimension's values, relying on that default being a non-null
     * collection.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithRequest(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = new GetDataDashBoardRequest();
        getDataDashBoardRequest.setTimeLine(request.getTimeLine());
        getDataDashBoardRequest.setSocio_emotional_test_question_type_id(request.getSocio_emotional_test_question_type_id());
        getDataDashBoardRequest.setGraphType(request.getGraphType());
        getDataDashBoardRequest.setFromDate(request.getFromDate());
        getDataDashBoardRequest.setToDate(request.getToDate());
        getDataDashBoardRequest.setTimeZone(request.getTimeZone());
        return getDataDashBoardRequest;
    }


    /**
     * Seeds one entry per getTextList text with a count of 0. For each update, finds entries whose
     * display text equals the update's text after trimming, ignoring case. Every entry with that
     * display text gets its count raised by one and the update's student id recorded. For example,
     * updates " a", "A" and "b" against texts A and B give A = 2 and B = 1. With isSortData the
     * list is sorted by count, highest first.
     */
    public LinkedList<AssessmentOccuranceAndCompetencyScore> getMotivationAnalysisCompetencyScore(List<SelfManagementUpdate> selfManagementUpdateList,boolean isSortData) {
        LinkedList<AssessmentOccuranceAndCompetencyScore> list = new LinkedList<>();
        for (String[] text : selfManagementUpdateService.getTextList()) {
            list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
        }
        for (SelfManagementUpdate selfManagementUpdate : selfManagementUpdateList) {
            for (AssessmentOccuranceAndCompetencyScore assessmentOccuranceAndCompetencyScore : list) {
                if (assessmentOccuranceAndCompetencyScore.getText_to_display().toLowerCase().trim().equalsIgnoreCase(selfManagementUpdate.getText().toLowerCase().trim())) {

                    // This inner pass selects entries by exact display text, case included, using
                    // the text of the entry just matched.
                    for (AssessmentOccuranceAndCompetencyScore o : list) {
                        if (o.getText_to_display().equals(assessmentOccuranceAndCompetencyScore.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                            o.getStudentIds().add(selfManagementUpdate.getStudent_id());
                        }
                    }

                }
            }
        }
        if (isSortData) {
            // Collections.sort is stable, so texts with equal counts keep their getTextList order.
            Collections.sort(list, new Comparator<AssessmentOccuranceAndCompetencyScore>() {
                @Override
                public int compare(AssessmentOccuranceAndCompetencyScore u1, AssessmentOccuranceAndCompetencyScore u2) {
                    Long count1 = u1.getCount();
                    Long count2 = u2.getCount();
                    return count2.compareTo(count1);
                }
            });
        }
        return list;
    }


    /**
     * Same counting as getMotivationAnalysisCompetencyScore, without collecting student ids.
     * Counts are Double here and start at 0.0; the other constructor arguments are fixed zeros and
     * a null.
     */
    public  LinkedList<AssessmentOccurrence> getMotivationAnalysis(List<SelfManagementUpdate> selfManagementUpdateList,boolean isSortData) {
        LinkedList<AssessmentOccurrence> list = new LinkedList<>();
        for (String[] text : selfManagementUpdateService.getTextList()) {
            list.add(new AssessmentOccurrence(0L, text[0], text[1],0.0,0L,0.0, null));
        }
        for (SelfManagementUpdate selfManagementUpdate : selfManagementUpdateList) {
            for (AssessmentOccurrence assessmentOccurance : list) {
                if (assessmentOccurance.getText_to_display().toLowerCase().trim().equalsIgnoreCase(selfManagementUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccurrence o : list) {
                        if (o.getText_to_display().equals(assessmentOccurance.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                        }
                    }
                }
            }
        }
        // Sorts by count, highest first. Ties keep text-list order because the sort is stable,
        // which decides the most and least entries in getMostAndLeast when counts are equal.
        if (isSortData) {
            Collections.sort(list, new Comparator<AssessmentOccurrence>() {
                @Override
                public int compare(AssessmentOccurrence u1, AssessmentOccurrence u2) {
                    Double count1 = u1.getCount();
                    Double count2 = u2.getCount();
                    return count2.compareTo(count1);
                }
            });
        }
            return list;
    }


}
