/*
 * Builds the dashboard graph payloads for responsible-decision-making updates: reporting rates per
 * demographic value, update counts per timeline bucket, most and least reported choices, and
 * choice counts paired with socio-emotional test scores. Most entry points resolve students
 * through StudentCriteriaRepository and load their updates for a date range through
 * ResponsibleDecisionMakingUpdateService. They then pass those updates to helpers that either
 * tally choices by display text or divide totals by period counts. Results are ordered
 * LinkedHashMaps keyed "en" and, only when Language.isSpanish() holds, "es". Two graph methods
 * only resolve student ids and return whatever ResponsibleDecisionMakingUpdateClient computes.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.responsibledecisionmakingskills;

import com.fenvidor.focus.server.assessment.model.AssessmentOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.client.ResponsibleDecisionMakingUpdateClient;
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
import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.service.ResponsibleDecisionMakingUpdateService;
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

import org.springframework.stereotype.Service;

/**
 * The only state is the injected collaborators, set once in the constructor and never reassigned,
 * so the public methods do not depend on being called in any particular order.
 */
@Service
public class ResponsibleDecisionMakingSkillsDataServiceImpl implements ResponsibleDecisionMakingSkillsDataService {
    /**
     * Resolves the student population for a request, either as StudentDTO rows through
     * getStudentsByDemographics or as bare ids through getStudentIdsByDemographics, and every call
     * here passes the flags false, true.
     */
    private final StudentCriteriaRepository studentCriteriaRepository;
    /**
     * Used only to read the first student registration date, which anchors the default range of
     * the two self-reporting methods.
     */
    private final StudentRepository studentRepository;
    /**
     * Supplies a grade's English and Spanish names for the grade breakdowns; it is looked up once
     * per requested grade id.
     */
    private final GradeRepository gradeRepository;
    /**
     * All options are loaded when a question type narrows the competency score, so an answer's
     * option id can be matched to that option's weight or reverse weight.
     */
    private final SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;
    /**
     * Returns socio-emotional test results for a set of student ids within a date range; either
     * their stored score or their answers feed the competency score.
     */
    private final SocioEmotionalTestResultService socioEmotionalTestResultService;
    /**
     * Loads the questions of one question type; only answers to these questions count toward a
     * recomputed test total.
     */
    private final SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;
    /**
     * Fetches the answers recorded for a single test result id, one lookup per result while
     * scoring.
     */
    private final SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;
    /**
     * Main source of updates for a student id list and date range. It also supplies the text list,
     * whose pairs (English at index 0, Spanish at index 1) seed every choice tally.
     */
    private final ResponsibleDecisionMakingUpdateService responsibleDecisionMakingUpdateService;
    /**
     * Maps a requested gender string to its entity so that its Spanish label can key the es map.
     */
    private final GenderRepository genderRepository;
    /**
     * Maps a requested ethnicity string to its entity. Its stored name is what students are
     * filtered on, and its Spanish name labels the es map.
     */
    private final EthnicityRepository ethnicityRepository;
    /**
     * Remote client that computes occurrence figures itself; the methods using it only resolve
     * student ids and forward the request's dates.
     */
    private final ResponsibleDecisionMakingUpdateClient responsibleDecisionMakingUpdateClient;

    /**
     * Constructor injection: Spring supplies each collaborator, and nothing is checked for null
     * here.
     */
    public ResponsibleDecisionMakingSkillsDataServiceImpl(StudentCriteriaRepository studentCriteriaRepository,
                                                          StudentRepository studentRepository,
                                                          GradeRepository gradeRepository,
                                                          SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository,
                                                          SocioEmotionalTestResultService socioEmotionalTestResultService,
                                                          SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository,
                                                          SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository,
                                                          ResponsibleDecisionMakingUpdateService responsibleDecisionMakingUpdateService,
                                                          GenderRepository genderRepository,
                                                          EthnicityRepository ethnicityRepository,
                                                          ResponsibleDecisionMakingUpdateClient responsibleDecisionMakingUpdateClient) {
        this.studentCriteriaRepository = studentCriteriaRepository;
        this.studentRepository = studentRepository;
        this.gradeRepository = gradeRepository;
        this.socioEmotionalTestQuestionOptionRepository = socioEmotionalTestQuestionOptionRepository;
        this.socioEmotionalTestResultService = socioEmotionalTestResultService;
        this.socioEmotionalTestQuestionRepository = socioEmotionalTestQuestionRepository;
        this.socioEmotionalTestAnswerRepository = socioEmotionalTestAnswerRepository;
        this.responsibleDecisionMakingUpdateService = responsibleDecisionMakingUpdateService;
        this.genderRepository = genderRepository;
        this.ethnicityRepository = ethnicityRepository;
        this.responsibleDecisionMakingUpdateClient = responsibleDecisionMakingUpdateClient;
    }

    /**
     * Produces a four-value reporting rate for each value of each demographic dimension present in
     * the request. Dimensions are handled in the fixed order gender, age, ethnicity, grade. A
     * missing or empty dimension list is skipped entirely, so its key never appears in the result.
     */
    @Override
    public Object getSelfReportingData(GetDataDashBoardRequest request) {
        // Request dates are used only when both are present. If either is missing, the range runs
        // from the first registered student's date to the current date, each bound passed through
        // its DateUtils setter.
        Date fromDate = null, toDate = null;
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            // When no student has registered, the repository date is null and now is used instead,
            // so the range starts and ends on the current day.
            fromDate = DateUtils.setTimeToFromDate(firstStudentRegistredDate == null ? new Date() : firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }

        // The outer key is the dimension label and the inner key a dimension value. Each list
        // holds the daily, weekly, monthly and yearly rates in that order, and the es map mirrors
        // this with Spanish labels.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>>();

        System.out.println("----------------------------- Gender------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            // The copy keeps only the fields the helper copies, then receives this dimension's
            // values alone. The student query is therefore narrowed by one dimension at a time,
            // never by the other dimensions in the request.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            // Students are fetched once for the whole dimension and split per value in memory
            // below, instead of being queried once per gender.
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            // Values are handled in request order, which becomes the key order of the map; a
            // repeated value overwrites its earlier entry.
            for (String gender : request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("----------------------------- " + gender + "------------------------------");
                // Gender is matched ignoring case. The rate uses the defaulted fromDate and
                // toDate, while the student query above used the request's own dates, which may be
                // null. Example: with genders [F, M] and 40 fetched students, 25 of them F, the F
                // rates are computed from those 25 ids.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                genders_en.put(gender, values);
                // The same values list instance is stored under both the English and the Spanish
                // key, so changing one changes the other.
                if (Language.isSpanish())
                    genders_es.put(genderItem.getGender_es(), values);
            }
            graphData_en.put("Gender", genders_en);
            if (Language.isSpanish())
                graphData_es.put("Género", genders_es);
        }


        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (Integer age : request.getAges()) {
                System.out.println("----------------------------- " + age + "------------------------------");
                // TimeUtils.getAge derives each student's age from date of birth, which is
                // compared with each requested age. Keys are the age as text and are identical in
                // both languages.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                ages_en.put(String.valueOf(age), values);
                if (Language.isSpanish())
                    ages_es.put(String.valueOf(age), values);
            }
            graphData_en.put("Age", ages_en);
            if (Language.isSpanish())
                graphData_es.put("Edad", ages_es);
        }


        System.out.println("----------------------------- Ethnicity------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (String ethnicity : request.getEthnicity()) {
                // The filter compares against the entity's stored ethnicity name, ignoring case,
                // rather than the raw request string. The en key still uses the request string and
                // the es key uses the entity's Spanish name.
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("----------------------------- " + ethnicity + "------------------------------");
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getEthnicity().equalsIgnoreCase(ethnicityItem.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                ethnicityMap_en.put(ethnicity, values);
                if (Language.isSpanish())
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values);
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish())
                graphData_es.put("Etnia", ethnicityMap_es);
        }
        System.out.println("----------------------------- Grade------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (Long grade_id : request.getGradeIds()) {
                // Grade ids are compared with Objects.equals, so students with a null grade id
                // never match. Keys are grade names, so two ids sharing a name would land in one
                // entry.
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + " -> " + gradeView.getGrade_name() + "------------------------------");
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                grades_en.put(gradeView.getGrade_name(), values);
                if (Language.isSpanish())
                    grades_es.put(gradeView.getGrade_name_es(), values);
            }
            graphData_en.put("Grade", grades_en);
            if (Language.isSpanish())
                graphData_es.put("Grado", grades_es);
        }

        // en is always present; es is added only when Language.isSpanish() is true.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish())
            graphData.put("es", graphData_es);
        return graphData;
    }

    /**
     * Counts updates per timeline bucket (day, week, month or year, per the request's TimeLine)
     * for every student matching the full request. The result is returned as LabelAndValue lists
     * in English and, when Spanish is active, Spanish.
     */
    @Override
    public Object getSelfReportingData2(GetDataDashBoardRequest request) {
        // Same range defaulting as getSelfReportingData: both request dates if present, otherwise
        // the span from first registration to today.
        Date fromDate = null, toDate = null;
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            fromDate = DateUtils.setTimeToFromDate(firstStudentRegistredDate == null ? new Date() : firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }
        // Unlike the per-dimension methods, the request is passed as is, so all of its demographic
        // filters apply together in one query.
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(request, false, true);
        List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateByStudentIds(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate);
        // Buckets are keyed by String[] pairs of English and Spanish labels; the Spanish label is
        // produced only when the current language is Spanish.
        LinkedHashMap<String[], List<ResponsibleDecisionMakingUpdate>> moodUpdateMap = getMoodUpdateMapByTimeline(request.getTimeLine(), responsibleDecisionMakingUpdateList, Language.getLanguage());
        LinkedList<LabelAndValue> graphData_en = new LinkedList<LabelAndValue>();
        LinkedList<LabelAndValue> graphData_es = new LinkedList<LabelAndValue>();
        // Keys are taken straight from keySet, so get() finds each list even though array keys
        // compare by identity rather than content.
        for (String[] keys : moodUpdateMap.keySet()) {
            // The LinkedHashSet counts each update id once per bucket. Example: a bucket holding
            // updates 7, 7 and 9 gets a value of 2.
            LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
            List<ResponsibleDecisionMakingUpdate> values = moodUpdateMap.get(keys);
            for (int i = 0; i < values.size(); i++) {
                ids.add(values.get(i).getResponsible_decision_making_update_id());
            }
            // keys[0] is the English label and keys[1] the Spanish one; the latter is null when
            // grouping ran without Spanish.
            graphData_en.add(new LabelAndValue(keys[0], ids.size()));
            if (Language.isSpanish())
                graphData_es.add(new LabelAndValue(keys[1], ids.size()));
        }
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish())
            graphData.put("es", graphData_es);
        return graphData;
    }

    /**
     * Returns exactly four rates in the order daily, weekly, monthly, yearly. Each rate is the
     * number of updates for the given students in the range divided by the count of such periods
     * that DateUtils finds in that range for the time zone.
     */
    public LinkedList<BigDecimal> getSelfReporting(List<Long> student_ids, Date fromDate, Date toDate, TimeZone timeZone) {

        // Every update counts, including several from the same student, so the rates measure
        // reporting volume rather than the number of students reporting.
        List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateByStudentIds(student_ids, fromDate, toDate);

        LinkedList<BigDecimal> reportings = new LinkedList<BigDecimal>();

        // With no updates, four zero values from DigitUtils are returned instead of dividing, so
        // callers always get a list of length four.
        if (AppUtils.isNotNullOrEmpty(responsibleDecisionMakingUpdateList)) {
            // Example: 30 updates over a range that DateUtils counts as 15 days, 3 weeks, 1 month
            // and 1 year give 2, 10, 30 and 30, before any rounding inside getAverageBigDecimal.
            Double size = Double.valueOf(responsibleDecisionMakingUpdateList.size());
            System.out.println("ResponsibleDecisionMakingUpdate List Size - " + size + " FromDate - " + DateUtils.dayWitTimeFormat.format(fromDate) + " ToDate - " + DateUtils.dayWitTimeFormat.format(toDate));
            //daily
            System.out.println("----------------------------Daily---------------------------------");
            // The time zone decides where day, week, month and year boundaries fall, so the same
            // range can produce different counts in different zones.
            Double days = Double.valueOf(DateUtils.getDayCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal dailyReporting = DigitUtils.getAverageBigDecimal(size, days);
            System.out.println("dailyReporting - " + dailyReporting + " = Size: " + size + " / Days: " + days);
            reportings.add(dailyReporting);

            //weekly
            System.out.println("----------------------------Weekly---------------------------------");
            Double weeks = Double.valueOf(DateUtils.getWeekCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal weeklyReporting = DigitUtils.getAverageBigDecimal(size, weeks);
            System.out.println("weeklyReporting - " + weeklyReporting + " = Size: " + size + " / Weeks: " + weeks);
            reportings.add(weeklyReporting);

            //monthly
            System.out.println("----------------------------Monthly---------------------------------");
            Double months = Double.valueOf(DateUtils.getMonthCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal monthlyReporting = DigitUtils.getAverageBigDecimal(size, months);
            System.out.println("monthlyReporting - " + monthlyReporting + " = Size: " + size + " / Months: " + months);
            reportings.add(monthlyReporting);

            //yearly
            System.out.println("----------------------------Yearly---------------------------------");
            Double years = Double.valueOf(DateUtils.getYearCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal yearlyReporting = DigitUtils.getAverageBigDecimal(size, years);
            System.out.println("yearlyReporting - " + yearlyReporting + " = Size: " + size + " / Years: " + years);
            reportings.add(yearlyReporting);
        } else {
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }
        return reportings;
    }

    /**
     * Groups updates into buckets by formatting each createdAt with the timeline's English
     * pattern; the Spanish pattern fills the second label only when language is Spanish. Each case
     * makes two passes: the first collects distinct English labels in first-seen order, and the
     * second files each update under its label. timeLine must be non-null, because switching on a
     * null enum throws NullPointerException, and a constant without a case leaves the result null.
     */
    public LinkedHashMap<String[], List<ResponsibleDecisionMakingUpdate>> getMoodUpdateMapByTimeline(TimeLine timeLine, List<ResponsibleDecisionMakingUpdate> updateList, String language) {
        LinkedHashMap<String[], List<ResponsibleDecisionMakingUpdate>> moodUpdateMap = null;
        switch (timeLine) {
            case DAILY:
                // Keyed by English label, so updates whose createdAt formats to the same day text
                // share one bucket. The first update seen fixes that bucket's Spanish label.
                LinkedHashMap<String, String> keyMap = new LinkedHashMap<String, String>();
                for (ResponsibleDecisionMakingUpdate update : updateList) {
                    String en = DateUtils.dailyDateFormat.format(update.getCreatedAt());
                    String es = Language.isSpanish(language) ? DateUtils.dailyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }
                // Each entry becomes a two-element array [English, Spanish] that serves as a
                // bucket key.
                List<String[]> finalKeys = keyMap.entrySet().stream().map(entry -> new String[]{entry.getKey(), entry.getValue()}).collect(Collectors.toList());
                // Seeding the map first gives bucket order by first appearance in updateList and
                // starts every bucket with its own empty list.
                moodUpdateMap = fillMoodUpdateMap(finalKeys);
                for (ResponsibleDecisionMakingUpdate update : updateList) {
                    String key = DateUtils.dailyDateFormat.format(update.getCreatedAt());
                    // The Spanish slot stays null when language is not Spanish, as it does in the
                    // seeded keys, and the pair is handed to AppUtils.addValueTotMap with the
                    // update.
                    String[] keys = new String[2];
                    keys[0] = key;
                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.dailyDateFormat_es.format(update.getCreatedAt());
                    }
                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }
                break;
            // Same two passes as DAILY, using the weekly formats; updates whose createdAt formats
            // to the same weekly text share a bucket.
            case WEEKLY:
                keyMap = new LinkedHashMap<String, String>();
                for (ResponsibleDecisionMakingUpdate update : updateList) {
                    String en = DateUtils.weeklyDateFormat.format(update.getCreatedAt());
                    String es = Language.isSpanish(language) ? DateUtils.weeklyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }
                finalKeys = keyMap.entrySet().stream().map(entry -> new String[]{entry.getKey(), entry.getValue()}).collect(Collectors.toList());
                moodUpdateMap = fillMoodUpdateMap(finalKeys);
                for (ResponsibleDecisionMakingUpdate update : updateList) {
                    String key = DateUtils.weeklyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;
                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.weeklyDateFormat_es.format(update.getCreatedAt());
                    }
                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }
                break;
            // Same two passes as DAILY, using the monthly formats; updates whose createdAt formats
            // to the same monthly text share a bucket.
            case MONTHLY:
                keyMap = new LinkedHashMap<String, String>();
                for (ResponsibleDecisionMakingUpdate update : updateList) {
                    String en = DateUtils.monthlyDateFormat.format(update.getCreatedAt());
                    String es = Language.isSpanish(language) ? DateUtils.monthlyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }
                finalKeys = keyMap.entrySet().stream().map(entry -> new String[]{entry.getKey(), entry.getValue()}).collect(Collectors.toList());
                moodUpdateMap = fillMoodUpdateMap(finalKeys);
                for (ResponsibleDecisionMakingUpdate update : updateList) {
                    String key = DateUtils.monthlyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;
                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.monthlyDateFormat_es.format(update.getCreatedAt());
                    }
                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }
                break;
            // Same two passes as DAILY, using the yearly formats; updates whose createdAt formats
            // to the same yearly text share a bucket.
            case YEARLY:
                keyMap = new LinkedHashMap<String, String>();
                for (ResponsibleDecisionMakingUpdate update : updateList) {
                    String en = DateUtils.yearlyDateFormat.format(update.getCreatedAt());
                    String es = Language.isSpanish(language) ? DateUtils.yearlyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }
                finalKeys = keyMap.entrySet().stream().map(entry -> new String[]{entry.getKey(), entry.getValue()}).collect(Collectors.toList());
                moodUpdateMap = fillMoodUpdateMap(finalKeys);
                for (ResponsibleDecisionMakingUpdate update : updateList) {
                    String key = DateUtils.yearlyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;
                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.yearlyDateFormat_es.format(update.getCreatedAt());
                    }
                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }
                break;
        }
        return moodUpdateMap;
    }

    /**
     * Creates an ordered map with a separate empty ArrayList per key, in key-list order. Two
     * arrays with equal contents would still be two keys, since arrays use identity equality.
     */
    private LinkedHashMap<String[], List<ResponsibleDecisionMakingUpdate>> fillMoodUpdateMap(List<String[]> keys) {
        LinkedHashMap<String[], List<ResponsibleDecisionMakingUpdate>> map = new LinkedHashMap<String[], List<ResponsibleDecisionMakingUpdate>>();
        for (String[] key : keys) {
            map.put(key, new ArrayList<ResponsibleDecisionMakingUpdate>());
        }
        return map;
    }

    /**
     * Resolves the matching student ids and forwards them to the remote client with the request
     * dates exactly as given, because no date defaulting happens on this path.
     */
    @Override
    public Object getResponsibleDecisionMakingSkillsDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        // The HashSet drops duplicate ids and does not keep their order.
        return responsibleDecisionMakingUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest.builder().student_ids(new HashSet<>(student_ids)).from_date(request.getFromDate()).to_date(request.getToDate()).build());
    }

    /**
     * Builds the same client request as the demographic comparison method and returns the client's
     * answer unchanged.
     */
    @Override
    public Object getChoicesAnalysisGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        return responsibleDecisionMakingUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest.builder().student_ids(new HashSet<>(student_ids)).from_date(request.getFromDate()).to_date(request.getToDate()).build());
    }

    /**
     * For each present dimension and each of its values, reports the most and least frequent
     * update choice, then adds an Overall entry covering all students. Every entry is a list of
     * two strings, most first and least second.
     */
    @Override
    public Object getMostAndLeastReportedData(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>>();


        // Only the copied base fields filter this query and no demographic values are added, so
        // the student list spans all groups and each dimension is filtered in memory below.
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

        System.out.println("----------------------------- Gender ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<String, LinkedList<String>>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<String, LinkedList<String>>();
            for (String gender : request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("-----------------------------" + gender + "------------------------------");
                // Gender must be non-empty and equal to the requested value with case counting,
                // unlike the case-insensitive match in getSelfReportingData. The request's dates
                // go through unchanged, with no defaulting.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> (!AppUtils.isNullOrEmpty(studentDTO.getGender()) && studentDTO.getGender().equals(gender))).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                // values.get("es") is null when Spanish is inactive, but it is read only inside
                // the isSpanish branch.
                genderMap_en.put(gender, values.get("en"));
                if (Language.isSpanish())
                    genderMap_es.put(genderItem.getGender_es(), values.get("es"));
            }
            graphData_en.put("Gender", genderMap_en);
            if (Language.isSpanish())
                graphData_es.put("Género", genderMap_es);
        }


        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<String, LinkedList<String>>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<String, LinkedList<String>>();
            for (Integer age : request.getAges()) {
                System.out.println("-----------------------------" + age + "------------------------------");
                // Students without a date of birth are skipped before any age is computed.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> (studentDTO.getDate_of_birth() != null && TimeUtils.getAge(studentDTO.getDate_of_birth()) == age)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                ageMap_en.put(String.valueOf(age), values.get("en"));
                if (Language.isSpanish())
                    ageMap_es.put(String.valueOf(age), values.get("es"));
            }
            graphData_en.put("Age", ageMap_en);
            if (Language.isSpanish())
                graphData_es.put("Edad", ageMap_es);
        }

        System.out.println("---------------------------- Ethnicity ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<String, LinkedList<String>>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<String, LinkedList<String>>();
            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("-----------------------------" + ethnicity + "------------------------------");
                // Calling equals on the entity's name means a student with a null ethnicity simply
                // fails to match.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> ethnicityItem.getEthnicity().equals(studentDTO.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                ethnicityMap_en.put(ethnicity, values.get("en"));
                if (Language.isSpanish())
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values.get("es"));
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish())
                graphData_es.put("Etnia", ethnicityMap_es);
        }

        System.out.println("----------------------------- Grade ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<String, LinkedList<String>>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<String, LinkedList<String>>();
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                // Grade matching uses Objects.equals as in getSelfReportingData, and the keys are
                // the grade's English and Spanish names.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                gradeMap_en.put(gradeView.getGrade_name(), values.get("en"));
                if (Language.isSpanish())
                    gradeMap_es.put(gradeView.getGrade_name_es(), values.get("es"));
            }
            graphData_en.put("Grade", gradeMap_en);
            if (Language.isSpanish())
                graphData_es.put("Grado", gradeMap_es);
        }

        //overall
        System.out.println("----------------------------- Overall ------------------------------");
        // Overall uses every student from the base query, whatever dimensions were requested, so
        // it is always present in en.
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<String, LinkedList<String>>();
        overall_en.put("Overall", values.get("en"));
        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<String, LinkedList<String>>();
        // The Spanish overall entry is built regardless of language. When Spanish is inactive its
        // list is null and graphData_es is never returned, so the entry has no effect.
        overall_es.put("En total", values.get("es"));
        graphData_en.put("Overall", overall_en);
        graphData_es.put("En total", overall_es);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish())
            graphData.put("es", graphData_es);
        return graphData;
    }

    /**
     * Computes one most-and-least pair for all students matching the full request, in the "text :
     * count" form. Each language's list is passed through LabelAndDataHelper.cleanStringList
     * before it is returned.
     */
    @Override
    public Object getMostAndLeastReportedData2(GetDataDashBoardRequest request) {

        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(request, false, true);
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast2(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
        graphData.put("en", LabelAndDataHelper.cleanStringList(values.get("en")));
        if (Language.isSpanish())
            graphData.put("es", LabelAndDataHelper.cleanStringList(values.get("es")));
        return graphData;
    }

    /**
     * Each present dimension contributes one choice map computed over all of its requested values
     * together, not one map per value. Example: genders [F, M] yield a single Gender entry
     * covering students matched with both values added. The en and es maps are then reshaped by
     * LabelAndDataHelper.getLabelsAndMultiDatasets.
     */
    @Override
    public Object getChoicesAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();

        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            // A fresh copy per dimension keeps one dimension's values from narrowing another
            // dimension's query.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getChoicesAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Gender", values.get("en"));
            if (Language.isSpanish())
                graphData_es.put("Género", values.get("es"));
        }

        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getChoicesAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Age", values.get("en"));
            if (Language.isSpanish())
                graphData_es.put("Edad", values.get("es"));
        }

        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getChoicesAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Ethnicity", values.get("en"));
            if (Language.isSpanish())
                graphData_es.put("Etnia", values.get("es"));
        }

        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getChoicesAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Grade", values.get("en"));
            if (Language.isSpanish())
                graphData_es.put("Grado", values.get("es"));
        }

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
        graphData.put("en", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));
        if (Language.isSpanish())
            graphData.put("es", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
        return graphData;
    }

    /**
     * Returns one two-value row per choice text from the service's text list: how many updates
     * picked the choice, and the average socio-emotional test score of the students recorded for
     * it.
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getChoicesAnalysisAndCompetencyScore(GetDataDashBoardRequest request) {
        System.out.println("----------------------------CHOICES_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateByStudentIds(student_ids, request.getFromDate(), request.getToDate());
        // Passing false keeps text-list order instead of sorting by count, so every dimension
        // lists choices in the same order.
        LinkedList<AssessmentOccuranceAndCompetencyScore> assessmentOccuranceAndCompetencyScores = getChoicesAnalysisCompetencyScore(responsibleDecisionMakingUpdateList, false);

        LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<String, LinkedList<Double>>();
        LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<String, LinkedList<Double>>();

        // A null type id averages each result's stored score; a non-null id recomputes each
        // result's total from answers to that type's questions.
        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();

        for (int i = 0; i < assessmentOccuranceAndCompetencyScores.size(); i++) {
            // Choices with no updates or no recorded student ids skip scoring and keep whatever
            // score the entry was constructed with.
            if (assessmentOccuranceAndCompetencyScores.get(i).getCount() > 0 && AppUtils.isNotNullOrEmpty(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds())) {
                // Results come from the students recorded for this choice, within the request's
                // dates, which are not defaulted here.
                List<SocioEmotionalTestResult> values = socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds(), request.getFromDate(), request.getToDate());
                if (socio_emotional_test_question_type_id == null) {
                    if (!values.isEmpty()) {
                        // Example: three results scoring 10, 20 and 30 give a total of 60 and an
                        // average of 20.00 after two-digit formatting.
                        Double score = Double.valueOf(0);
                        for (SocioEmotionalTestResult test : values) {
                            score += test.getScore();
                        }
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, Double.valueOf(values.size()))));
                    }
                } else {
                    // The wrapper holds every option and only the questions of the requested type,
                    // and it is rebuilt for each scored choice.
                    SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
                    dataWrapper.setOptions(socioEmotionalTestQuestionOptionRepository.findAll());
                    dataWrapper.setQuestions(socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));
                    if (!values.isEmpty()) {
                        Double score = Double.valueOf(0);
                        for (SocioEmotionalTestResult test : values) {
                            Double total_score = Double.valueOf(0);

                            // Answers to questions outside the requested type never match a loaded
                            // question, so they add nothing to the total.
                            List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());
                            for (int questionIndex = 0; questionIndex < dataWrapper.getQuestions().size(); questionIndex++) {
                                SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions().get(questionIndex);
                                for (int answerIndex = 0; answerIndex < socioEmotionalTestAnswers.size(); answerIndex++) {
                                    // An answer is tied to a question by question id, then to an
                                    // option by option id.
                                    if (socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers.get(answerIndex).getSocio_emotional_test_question_id()) {
                                        SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers.get(answerIndex);
                                        for (int optionIndex = 0; optionIndex < dataWrapper.getOptions().size(); optionIndex++) {
                                            if (socioEmotionalTestAnswer.getSocio_emotional_test_question_option_id() == dataWrapper.getOptions().get(optionIndex).getSocio_emotional_test_question_option_id()) {
                                                SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper.getOptions().get(optionIndex);
                                                // Reversed questions take the option's reverse
                                                // weight instead of its normal weight.
                                                if (socioEmotionalTestQuestion.isReversed()) {
                                                    total_score += socioEmotionalTestQuestionOption.getReverse_weight();
                                                } else {
                                                    total_score += socioEmotionalTestQuestionOption.getWeight();
                                                }
                                                System.out.println("total_score = " + total_score);
                                                // Stops at the first option whose id matches, so
                                                // each matching answer adds exactly one weight.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // score accumulates the per-result totals, and dividing by the number
                            // of results gives the mean total. Example: totals 12 and 18 over two
                            // results give 15.00.
                            score += total_score;
                            System.out.println("test id " + test.getSocio_emotional_test_result_id() + "  score = " + score);
                        }
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, Double.valueOf(values.size()))));
                    }
                }
            }
            // The row layout is [count, score], and DigitUtils rounds both values to two digits.
            LinkedList<Double> list = new LinkedList<Double>();
            list.add(DigitUtils.formatDoubleInTwoDigit(Double.valueOf(assessmentOccuranceAndCompetencyScores.get(i).getCount())));
            list.add(DigitUtils.formatDoubleInTwoDigit(assessmentOccuranceAndCompetencyScores.get(i).getScore()));
            // Keys are display texts, so a later entry with the same text replaces an earlier one;
            // both language maps hold the same list instance.
            graphData_en.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display(), list);
            if (Language.isSpanish())
                graphData_es.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es(), list);
        }
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish())
            graphData.put("es", graphData_es);
        return graphData;
    }


    /**
     * Copies only the time line, question type id, graph type, date range and time zone into a new
     * request. Every demographic filter stays as a newly built request has it, so callers can add
     * exactly one dimension's values.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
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
     * Tallies the students' updates by choice, sorts by count descending and drops zero counts.
     * The first entry is reported as most and the last as least, each as "text ( count ) ", and
     * the count prints as a decimal. Example: A=5, B=3, C=0 give "A ( 5.0 ) " and "B ( 3.0 ) ".
     * With only A counted, both strings name A.
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast(List<Long> student_ids, Date fromDate, Date toDate) {
        List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateByStudentIds(student_ids, fromDate, toDate);

        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getChoicesAnalysis(responsibleDecisionMakingUpdateList, true));
        LinkedList<String> mostAndLeast_en = new LinkedList<String>();
        LinkedList<String> mostAndLeast_es = new LinkedList<String>();
        if (AppUtils.isNotNullOrEmpty(assessmentOccurances)) {
            AssessmentOccurrence most = assessmentOccurances.get(0);
            AssessmentOccurrence least = assessmentOccurances.get(assessmentOccurances.size() - 1);

            if (most.getCount() > 0) {
                mostAndLeast_en.add(most.getText_to_display() + " ( " + most.getCount() + " ) ");
                if (Language.isSpanish())
                    mostAndLeast_es.add(most.getText_to_display_es() + " ( " + most.getCount() + " ) ");
            } else {
                mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
                if (Language.isSpanish())
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
            }
            if (least.getCount() > 0) {
                mostAndLeast_en.add(least.getText_to_display() + " ( " + least.getCount() + " ) ");
                if (Language.isSpanish())
                    mostAndLeast_es.add(least.getText_to_display_es() + " ( " + least.getCount() + " ) ");
            } else {
                mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
                if (Language.isSpanish())
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
            }
        } else {
            // When no choice was counted, two empty strings keep each list at length two, matching
            // the most and least positions.
            mostAndLeast_en.add("");
            mostAndLeast_en.add("");
            if (Language.isSpanish()) {
                mostAndLeast_es.add("");
                mostAndLeast_es.add("");
            }
        }
        LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<String, LinkedList<String>>();
        graphData.put("en", mostAndLeast_en);
        if (Language.isSpanish())
            graphData.put("es", mostAndLeast_es);
        return graphData;
    }


    /**
     * Same selection as getMostAndLeast, but each string takes the form "text : count". Example:
     * A=5, B=3 give "A : 5.0" and "B : 3.0".
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast2(List<Long> student_ids, Date fromDate, Date toDate) {
        List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getChoicesAnalysis(responsibleDecisionMakingUpdateList, true));
        LinkedList<String> mostAndLeast_en = new LinkedList<String>();
        LinkedList<String> mostAndLeast_es = new LinkedList<String>();
        if (AppUtils.isNotNullOrEmpty(assessmentOccurances)) {
            AssessmentOccurrence most = assessmentOccurances.get(0);
            AssessmentOccurrence least = assessmentOccurances.get(assessmentOccurances.size() - 1);

            if (most.getCount() > 0) {
                mostAndLeast_en.add(most.getText_to_display() + " : " + most.getCount());
                if (Language.isSpanish())
                    mostAndLeast_es.add(most.getText_to_display_es() + " : " + most.getCount());
            } else {
                mostAndLeast_en.add(" : " + least.getCount());
                if (Language.isSpanish())
                    mostAndLeast_es.add(" : " + least.getCount());
            }
            if (least.getCount() > 0) {
                mostAndLeast_en.add(least.getText_to_display() + " : " + least.getCount());
                if (Language.isSpanish())
                    mostAndLeast_es.add(least.getText_to_display_es() + " : " + least.getCount());
            } else {
                mostAndLeast_en.add(" : " + least.getCount());
                if (Language.isSpanish())
                    mostAndLeast_es.add(" : " + least.getCount());
            }
        } else {
            mostAndLeast_en.add("");
            mostAndLeast_en.add("");
            if (Language.isSpanish()) {
                mostAndLeast_es.add("");
                mostAndLeast_es.add("");
            }
        }
        LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<String, LinkedList<String>>();
        graphData.put("en", mostAndLeast_en);
        if (Language.isSpanish())
            graphData.put("es", mostAndLeast_es);
        return graphData;
    }

    /**
     * Removes zero-count entries in place through the iterator, which avoids
     * ConcurrentModificationException, and returns the same list it was given.
     */
    private LinkedList<AssessmentOccurrence> removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(LinkedList<AssessmentOccurrence> list) {
        Iterator<AssessmentOccurrence> itr = list.iterator();
        while (itr.hasNext()) {
            AssessmentOccurrence x = itr.next();
            if (x.getCount() == 0) {
                itr.remove();
            }
        }
        return list;
    }

    /**
     * Seeds one entry per text pair from the service with a count of 0. Each update is then
     * matched to the entries whose English text equals its text, ignoring case and surrounding
     * spaces. A match adds one to the count and records the update's student id. Updates matching
     * no entry are not counted anywhere.
     */
    public LinkedList<AssessmentOccuranceAndCompetencyScore> getChoicesAnalysisCompetencyScore(List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList, boolean isSortData) {
        LinkedList<AssessmentOccuranceAndCompetencyScore> list = new LinkedList<AssessmentOccuranceAndCompetencyScore>();
        for (String[] text : responsibleDecisionMakingUpdateService.getTextList()) {
            list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0l));
        }
        for (ResponsibleDecisionMakingUpdate responsibleDecisionMakingUpdate : responsibleDecisionMakingUpdateList) {
            for (AssessmentOccuranceAndCompetencyScore assessmentOccuranceAndCompetencyScore : list) {
                // Trimming both sides lets "Help " and "help" match.
                if (assessmentOccuranceAndCompetencyScore.getText_to_display().toLowerCase().trim().equalsIgnoreCase(responsibleDecisionMakingUpdate.getText().toLowerCase().trim())) {
                    // The increment goes to every entry with exactly the same English text as the
                    // matched one; with distinct texts that is only the matched entry, so each
                    // update adds one.
                    for (AssessmentOccuranceAndCompetencyScore o : list) {
                        if (o.getText_to_display().equals(assessmentOccuranceAndCompetencyScore.getText_to_display())) {
                            o.setCount(o.getCount() + 1l);
                            o.getStudentIds().add(responsibleDecisionMakingUpdate.getStudent_id());
                        }
                    }
                }
            }
        }
        // Sorts descending by count. Collections.sort is stable, so equal counts keep text-list
        // order.
        if (isSortData) {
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
     * Same tally as getChoicesAnalysisCompetencyScore but for AssessmentOccurrence entries: counts
     * grow by 1.0 per matching update and no student ids are recorded. The English and Spanish
     * texts come from text[0] and text[1].
     */
    public LinkedList<AssessmentOccurrence> getChoicesAnalysis(List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList, boolean isSortData) {
        LinkedList<AssessmentOccurrence> list = new LinkedList<AssessmentOccurrence>();
        for (String[] text : responsibleDecisionMakingUpdateService.getTextList()) {
            list.add(new AssessmentOccurrence(0l, text[0], text[1], 0.0, 0l, 0.0, null));
        }
        for (ResponsibleDecisionMakingUpdate responsibleDecisionMakingUpdate : responsibleDecisionMakingUpdateList) {
            for (AssessmentOccurrence assessmentOccurance : list) {
                if (assessmentOccurance.getText_to_display().toLowerCase().trim().equalsIgnoreCase(responsibleDecisionMakingUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccurrence o : list) {
                        if (o.getText_to_display().equals(assessmentOccurance.getText_to_display())) {
                            o.setCount(o.getCount() + 1.0);
                        }
                    }
                }
            }
        }
        // Both most-and-least callers pass true, so the highest count comes first and ties keep
        // text-list order.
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
