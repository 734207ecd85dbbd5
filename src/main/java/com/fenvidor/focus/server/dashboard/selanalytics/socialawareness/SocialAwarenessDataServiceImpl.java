/*
 * Builds dashboard graph data from students' social awareness updates, always under an "en" key
 * and also under an "es" key when Language.isSpanish() holds. Most methods follow one path: select
 * students through StudentCriteriaRepository by the request's demographic filters, load those
 * students' SocialAwarenessUpdate rows for a date range, then aggregate them. The aggregates are
 * report rates per day, week, month and year; counts per calendar bucket; the most and least
 * frequent update texts; and per-text counts paired with an average socio-emotional test score.
 * Per-group sections start from a stripped copy of the request so that only one demographic
 * dimension filters at a time. Two graph methods only forward student ids and dates to
 * SocialAwarenessUpdateClient. The class keeps no mutable state between calls, only its injected
 * collaborators.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.socialawareness;

import com.fenvidor.focus.server.assessment.model.AssessmentOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.client.SocialAwarenessUpdateClient;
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
import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;
import com.fenvidor.focus.server.socialawareness.service.SocialAwarenessUpdateService;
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
 * Spring singleton service; every method builds fresh local maps, so concurrent requests share
 * nothing but the injected repositories, services and client.
 */
@Service
public class SocialAwarenessDataServiceImpl implements SocialAwarenessDataService {

    /**
     * Repositories and services are field-injected; only the client below comes through the
     * constructor.
     */
    @Autowired
    StudentCriteriaRepository studentCriteriaRepository;

    @Autowired
    StudentRepository studentRepository;

    @Autowired
    GradeRepository gradeRepository;

    @Autowired
    SocioEmotionalTestResultService socioEmotionalTestResultService;

    @Autowired
    SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;

    @Autowired
    SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;

    @Autowired
    SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;


    @Autowired
    SocialAwarenessUpdateService socialAwarenessUpdateService;

    @Autowired
    GenderRepository genderRepository;

    @Autowired
    EthnicityRepository ethnicityRepository;

    /**
     * Set once by the constructor; read only by the demographic comparison and friendship analysis
     * methods, which return its result unchanged.
     */
    private final SocialAwarenessUpdateClient socialAwarenessUpdateClient;

    /**
     * Spring supplies the client through this constructor; the annotated fields are filled in
     * after construction.
     */
    public SocialAwarenessDataServiceImpl(SocialAwarenessUpdateClient socialAwarenessUpdateClient) {
        this.socialAwarenessUpdateClient = socialAwarenessUpdateClient;
    }

    /**
     * Returns category label, then group label, then a four-value list of report rates (daily,
     * weekly, monthly, yearly), with one section for each demographic dimension that has
     * selections.
     */
    @Override
    public Object getSelfReportingData(GetDataDashBoardRequest request) {

        // The range is used only if both ends are given; a request with just one end falls through
        // to the default range and that end is ignored.
        Date fromDate = null;
        Date toDate = null;

        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            // The default range starts at the first student registration, or at today when no
            // student exists, and ends today; the two DateUtils setters are applied to the start
            // and end respectively.
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }

        // Outer key is the category (Gender, Age, Ethnicity, Grade); the inner map goes from group
        // label to the four rates from getSelfReporting.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<>();

        System.out.println("----------------------------- Gender------------------------------");
        // A section is added only when the request lists at least one value for that dimension, so
        // an empty request yields empty "en" and "es" maps.
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<>();
            // The stripped copy carries no demographic lists, so adding only the genders here
            // means age, ethnicity and grade selections do not narrow this section.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            // Relies on a new request exposing modifiable gender, age, ethnicity and grade lists,
            // since the copy never sets them.
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            // One query covers all selected genders; the loop below splits the result in memory
            // instead of querying once per gender.
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            // Iterates in request order, and the LinkedHashMap keeps that order in the output; a
            // repeated gender overwrites its earlier entry.
            for (String gender : request.getGenders()) {

                // Looked up only for the Spanish label; the English key is the request string as
                // given.
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("----------------------------- " + gender + "------------------------------");
                // Genders are compared ignoring case; the ids from the split are passed with the
                // shared date range and the request's time zone.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                // The same list instance is stored under the English and Spanish labels, so both
                // languages carry identical numbers.
                genders_en.put(gender, values);

                // Spanish labels come from the gender row's Spanish name, so two genders with the
                // same Spanish name would collapse into one "es" entry.
                if (Language.isSpanish()) {
                    genders_es.put(genderItem.getGender_es(), values);
                }

            }

            // English category keys are fixed strings; the Spanish map uses its own translated
            // keys, added only when Spanish is active.
            graphData_en.put("Gender", genders_en);

            if (Language.isSpanish()) {
                graphData_es.put("Género", genders_es);
            }
        }

        System.out.println("----------------------------- Age ------------------------------");

        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_es = new LinkedHashMap<>();
            // Same stripping as for gender: only the age list is applied to the student query.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (Integer age : request.getAges()) {
                System.out.println("----------------------------- " + age + "------------------------------");
                // Each student's age is computed from date of birth at call time, so a student's
                // group can change between requests without any data change.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                // Ages are numbers, so the same string key serves both languages.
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

        System.out.println("----------------------------- Ethnicity------------------------------");

        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<>();
            // Only the ethnicity selections filter this student query.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);


            for (String ethnicity : request.getEthnicity()) {

                // The stored ethnicity value, not the request string, is what students are matched
                // against, ignoring case.
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("----------------------------- " + ethnicity + "------------------------------");
                // Example: a request value that differs only in case from the stored value still
                // selects the same students, because the comparison uses the repository row.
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

        System.out.println("----------------------------- Grade------------------------------");

        // Grades are selected by id but labelled by name in the output.
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {

            LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (Long grade_id : request.getGradeIds()) {
                // One grade lookup per selected id supplies both the English and the Spanish grade
                // name.
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + " -> " + gradeView.getGrade_name() + "------------------------------");

                // Objects.equals lets students with no grade id fall out of every group instead of
                // failing the comparison.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                // Keys are grade names, so two ids sharing a name leave only the later values, at
                // the first one's position.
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

        // The top level always has "en"; "es" is added only when Spanish is active, even though
        // its sections were built conditionally above.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);

        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }

    @Override
    public Object getSelfReportingData2(GetDataDashBoardRequest request) {
        Date fromDate = null;
        Date toDate = null;

        // Same default-range rule as getSelfReportingData: both ends must be present or the range
        // is replaced.
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }

        // The original request is used directly, so all demographic selections combine in a single
        // student query.
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(request, false, true);

        // Update rows for every selected student are loaded in one call for the resolved range.
        List<SocialAwarenessUpdate> socialAwarenessUpdateList = socialAwarenessUpdateService.getSocialAwarenessUpdateByStudentIds(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate);

        // Buckets follow the request's TimeLine; the language string decides whether each bucket
        // key also gets a Spanish label.
        LinkedHashMap<String[], List<SocialAwarenessUpdate>> moodUpdateMap = getMoodUpdateMapByTimeline(request.getTimeLine(), socialAwarenessUpdateList, Language.getLanguage());

        LinkedList<LabelAndValue> graphData_en = new LinkedList<>();
        LinkedList<LabelAndValue> graphData_es = new LinkedList<>();

        // Iteration follows the map's insertion order, which is the order in which buckets first
        // appear in the update list.
        for (String[] keys : moodUpdateMap.keySet()) {

            // A set of update ids counts each update once even if it appears in a bucket more than
            // once; a bucket holding ids 5, 5 and 7 yields a value of 2.
            LinkedHashSet<Long> ids = new LinkedHashSet<>();
            // The lookup uses the same array instances the map holds as keys, since arrays match
            // only by identity.
            List<SocialAwarenessUpdate> values = moodUpdateMap.get(keys);

            for (int i = 0; i < values.size(); i++) {
                ids.add(values.get(i).getSocial_awareness_update_id());
            }

            // Slot 0 is the English label; slot 1, used only for Spanish, stays null otherwise and
            // is never read then.
            graphData_en.add(new LabelAndValue(keys[0], ids.size()));
            if (Language.isSpanish()) {
                graphData_es.add(new LabelAndValue(keys[1], ids.size()));
            }
        }


        // Each language maps to a list of label-and-count pairs rather than nested maps.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);

        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }

    /**
     * Always returns exactly four values, in order: updates per day, per week, per month and per
     * year over the given range, counted in the given time zone.
     */
    public LinkedList<BigDecimal> getSelfReporting(List<Long> student_ids, Date fromDate, Date toDate, TimeZone timeZone) {

        // Dates are passed through unchanged; callers decide the default range before calling.
        List<SocialAwarenessUpdate> socialAwarenessUpdateList = socialAwarenessUpdateService.getSocialAwarenessUpdateByStudentIds(student_ids, fromDate, toDate);

        LinkedList<BigDecimal> reportings = new LinkedList<>();

        // A null or empty result takes the branch below that adds four zeros, so callers can index
        // all four positions without checking.
        if (AppUtils.isNotNullOrEmpty(socialAwarenessUpdateList)) {
            // Converted to double once so that each of the four divisions below shares the same
            // numerator.
            Double size = (double) socialAwarenessUpdateList.size();

            System.out.println("ResponsibleDecisionMakingUpdate List Size - " + size + " FromDate - " + DateUtils.dayWitTimeFormat.format(fromDate) + " ToDate - " + DateUtils.dayWitTimeFormat.format(toDate));

            System.out.println("----------------------------Daily---------------------------------");

            // Example: 30 updates over a range DateUtils counts as 10 days pass 30.0 and 10.0 to
            // getAverageBigDecimal; the helper does the division and rounding.
            Double days = (double) DateUtils.getDayCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal dailyReporting = DigitUtils.getAverageBigDecimal(size, days);
            System.out.println("dailyReporting - " + dailyReporting + " = Size: " + size + " / Days: " + days);
            // Appending order fixes position meaning: index 0 daily, 1 weekly, 2 monthly, 3
            // yearly.
            reportings.add(dailyReporting);

            System.out.println("----------------------------Weekly---------------------------------");

            // Week, month and year counts come from separate DateUtils helpers, each given the
            // same range and time zone.
            Double weeks = (double) DateUtils.getWeekCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal weeklyReporting = DigitUtils.getAverageBigDecimal(size, weeks);
            System.out.println("weeklyReporting - " + weeklyReporting + " = Size: " + size + " / Weeks: " + weeks);
            reportings.add(weeklyReporting);

            System.out.println("----------------------------Monthly---------------------------------");

            // The month count is likewise a DateUtils figure for the same range, not derived from
            // the day or week count.
            Double months = (double) DateUtils.getMonthCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal monthlyReporting = DigitUtils.getAverageBigDecimal(size, months);
            System.out.println("monthlyReporting - " + monthlyReporting + " = Size: " + size + " / Months: " + months);
            reportings.add(monthlyReporting);


            System.out.println("----------------------------Yearly---------------------------------");

            // The year count again comes from DateUtils for the range and time zone.
            Double years = (double) DateUtils.getYearCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal yearlyReporting = DigitUtils.getAverageBigDecimal(size, years);
            System.out.println("yearlyReporting - " + yearlyReporting + " = Size: " + size + " / Years: " + years);
            reportings.add(yearlyReporting);

        } else {
            // Four zero values from the DigitUtils helper keep the four-slot shape for groups with
            // no updates.
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }
        // The list is new for each call, but callers store the same instance under both language
        // keys.
        return reportings;
    }

    /**
     * Groups updates into calendar buckets for the timeline; each key is a two-slot array of
     * English label and Spanish label, the second null when the language is not Spanish.
     */
    public LinkedHashMap<String[], List<SocialAwarenessUpdate>> getMoodUpdateMapByTimeline(TimeLine timeLine, List<SocialAwarenessUpdate> updateList, String language) {

        // A TimeLine value outside the four cases leaves this null for the caller; a null timeLine
        // makes the switch throw NullPointerException.
        LinkedHashMap<String[], List<SocialAwarenessUpdate>> moodUpdateMap = null;
        // All four cases repeat one pattern with different date formats: collect distinct labels,
        // create empty buckets, then hand each update to AppUtils.addValueTotMap.
        switch (timeLine) {

            case DAILY:
                // Keyed by the English label, so updates that format to the same day share one
                // bucket; a LinkedHashMap keeps first-seen order.
                LinkedHashMap<String, String> keyMap = new LinkedHashMap<>();

                for (SocialAwarenessUpdate update : updateList) {
                    String en = DateUtils.dailyDateFormat.format(update.getCreatedAt());
                    String es = Language.isSpanish(language) ? DateUtils.dailyDateFormat_es.format(update.getCreatedAt()) : null;
                    // Only the first update seen for a label supplies its Spanish text; later
                    // updates with the same English label are skipped here.
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }

                // Each entry becomes a new two-element array [English, Spanish] in first-seen
                // order.
                List<String[]> finalKeys = keyMap.entrySet().stream()
                        .map(entry -> new String[]{entry.getKey(), entry.getValue()})
                        .collect(Collectors.toList());

                // Creates one empty bucket for each collected label, in the same order.
                moodUpdateMap = fillMoodUpdateMap(finalKeys);

                // Second pass over the same list so that every update lands in a bucket created
                // above.
                for (SocialAwarenessUpdate update : updateList) {

                    String key = DateUtils.dailyDateFormat.format(update.getCreatedAt());
                    // Java arrays use identity for equals and hashCode, so how this fresh key
                    // finds its bucket depends on AppUtils.addValueTotMap's matching.
                    String[] keys = new String[2];
                    keys[0] = key;

                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.dailyDateFormat_es.format(update.getCreatedAt());
                    }

                    // The helper receives the map, the two-slot key and the update; the bucket
                    // lists from fillMoodUpdateMap are the values it works with.
                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }

                break;

            case WEEKLY:

                // keyMap and finalKeys are declared in the DAILY case; the shared switch scope
                // lets later cases reassign them, and each case assigns before reading.
                keyMap = new LinkedHashMap<>();

                for (SocialAwarenessUpdate update : updateList) {
                    String en = DateUtils.weeklyDateFormat.format(update.getCreatedAt());
                    String es = Language.isSpanish(language) ? DateUtils.weeklyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }

                // Weekly labels come from the weekly formats; the pattern is otherwise the same as
                // the daily case.
                finalKeys = keyMap.entrySet().stream()
                        .map(entry -> new String[]{entry.getKey(), entry.getValue()})
                        .collect(Collectors.toList());

                moodUpdateMap = fillMoodUpdateMap(finalKeys);

                for (SocialAwarenessUpdate update : updateList) {

                    String key = DateUtils.weeklyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;

                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.weeklyDateFormat_es.format(update.getCreatedAt());
                    }

                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }

                break;

            // Monthly buckets use the monthly English and Spanish formats with the same two
            // passes.
            case MONTHLY:

                keyMap = new LinkedHashMap<>();

                for (SocialAwarenessUpdate update : updateList) {
                    String en = DateUtils.monthlyDateFormat.format(update.getCreatedAt());
                    String es = Language.isSpanish(language) ? DateUtils.monthlyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }

                finalKeys = keyMap.entrySet().stream()
                        .map(entry -> new String[]{entry.getKey(), entry.getValue()})
                        .collect(Collectors.toList());

                moodUpdateMap = fillMoodUpdateMap(finalKeys);

                for (SocialAwarenessUpdate update : updateList) {

                    String key = DateUtils.monthlyDateFormat.format(update.getCreatedAt());
                    String[] keys = new String[2];
                    keys[0] = key;

                    if (Language.isSpanish(language)) {
                        keys[1] = DateUtils.monthlyDateFormat_es.format(update.getCreatedAt());
                    }

                    AppUtils.addValueTotMap(moodUpdateMap, keys, update);
                }

                break;

            // Yearly buckets use the yearly formats; after the break the map is returned exactly
            // as built.
            case YEARLY:

                keyMap = new LinkedHashMap<>();

                for (SocialAwarenessUpdate update : updateList) {
                    String en = DateUtils.yearlyDateFormat.format(update.getCreatedAt());
                    String es = Language.isSpanish(language) ? DateUtils.yearlyDateFormat_es.format(update.getCreatedAt()) : null;
                    if (!keyMap.containsKey(en)) {
                        keyMap.put(en, es);
                    }
                }

                finalKeys = keyMap.entrySet().stream()
                        .map(entry -> new String[]{entry.getKey(), entry.getValue()})
                        .collect(Collectors.toList());

                moodUpdateMap = fillMoodUpdateMap(finalKeys);

                for (SocialAwarenessUpdate update : updateList) {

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

        // The map keeps first-seen bucket order, so chart labels follow the order of the update
        // list as the service returned it.
        return moodUpdateMap;
    }

    /**
     * Creates the ordered bucket skeleton; each key array passed in becomes a map key by identity,
     * with a new empty list.
     */
    private LinkedHashMap<String[], List<SocialAwarenessUpdate>> fillMoodUpdateMap(List<String[]> keys) {
        LinkedHashMap<String[], List<SocialAwarenessUpdate>> map = new LinkedHashMap<>();
        for (String[] key : keys) {
            // A separate ArrayList per key stops buckets from sharing storage.
            map.put(key, new ArrayList<>());
        }
        return map;
    }


    @Override
    public Object getSocialAwarenessDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        // All filters of the request apply at once in this query.
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        // Wrapping the ids in a HashSet drops repeats and does not keep the query's order.
        return socialAwarenessUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest
                .builder()
                .student_ids(new HashSet<>(student_ids))
                .from_date(request.getFromDate())
                .to_date(request.getToDate())
                .build());
    }

    @Override
    public Object getFriendshipAnalysisGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);

        return socialAwarenessUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest
                .builder()
                .student_ids(new HashSet<>(student_ids))
                .from_date(request.getFromDate())
                .to_date(request.getToDate())
                .build());
    }


    @Override
    public Object getMostAndLeastReportedData(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();
        // The stripped copy has no demographic lists, so the single student query applies none of
        // the demographic selections; every group below is filtered from this one list.
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        // The Overall entry at the end uses this whole list, so it counts all students this query
        // returns, not just the selected groups.
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

        System.out.println("----------------------------- Gender ------------------------------");

        // Unlike getSelfReportingData, dates come straight from the request, with no default range
        // when they are missing.
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<>();

            for (String gender : request.getGenders()) {
                // Used only for the Spanish label of each gender.
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("-----------------------------" + gender + "------------------------------");
                // Students with a null or empty gender are skipped, and the match is
                // case-sensitive here, unlike the case-insensitive match in getSelfReportingData.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> !AppUtils.isNullOrEmpty(studentDTO.getGender()) && studentDTO.getGender().equals(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                // getMostAndLeast returns a map by language; only its "en" list is stored in the
                // English section.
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

        System.out.println("----------------------------- Age ------------------------------");

        if (AppUtils.isNotNullOrEmpty(request.getAges())) {

            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<>();

            for (Integer age : request.getAges()) {
                System.out.println("-----------------------------" + age + "------------------------------");
                // Students without a date of birth are skipped before the age is computed.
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

        System.out.println("---------------------------- Ethnicity ------------------------------");

        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<>();

            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("-----------------------------" + ethnicity + "------------------------------");
                // The stored ethnicity value is the receiver of equals, so a student with a null
                // ethnicity simply does not match; the comparison is case-sensitive.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> ethnicityItem.getEthnicity().equals(studentDTO.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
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


        System.out.println("----------------------------- Grade ------------------------------");

        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {

            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();

            // Keys are grade names, so ids that share a name overwrite one another.
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                // The grade filter uses Objects.equals, so a null grade id on a student matches no
                // selected grade.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());

                // The English section stores only the English list from the returned map.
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


        System.out.println("----------------------------- Overall ------------------------------");
        // Overall covers every student from the single query, regardless of which groups were
        // selected.
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());

        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
        overall_en.put("Overall", values.get("en"));

        // Built even when Spanish is off, in which case values has no "es" entry and this stores
        // null; graphData_es is only returned when Spanish is active.
        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
        overall_es.put("En total", values.get("es"));

        graphData_en.put("Overall", overall_en);
        // Added to the Spanish map without a language check, unlike the other Spanish sections; it
        // only reaches the output through the check below.
        graphData_es.put("En total", overall_es);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);

        // "es" is exposed only when Spanish is active.
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }


    @Override
    public Object getMostAndLeastReportedData2(GetDataDashBoardRequest request) {

        // The original request is used, so every demographic selection narrows the students
        // together.
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(request, false, true);
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast2(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        // The "en" list from getMostAndLeast2 is passed through cleanStringList before it is
        // returned.
        graphData.put("en", LabelAndDataHelper.cleanStringList(values.get("en")));

        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.cleanStringList(values.get("es")));
        }

        return graphData;
    }

    /**
     * Counts each known update text for the students, sorts by count in descending order and drops
     * zero counts; index 0 is then the most reported text and the last index the least.
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast(List<Long> student_ids, Date fromDate, Date toDate) {
        // Dates are passed through as received and may be null.
        List<SocialAwarenessUpdate> socialAwarenessUpdateList = socialAwarenessUpdateService.getSocialAwarenessUpdateByStudentIds(student_ids, fromDate, toDate);

        // Sorting happens before zero-count entries are removed, so the removal keeps descending
        // order.
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getFriendshipAnalysis(socialAwarenessUpdateList, true));
        LinkedList<String> mostAndLeast_en = new LinkedList<>();
        LinkedList<String> mostAndLeast_es = new LinkedList<>();

        // A single non-zero text makes the list one element long, so most and least are the same
        // entry.
        if (AppUtils.isNotNullOrEmpty(assessmentOccurances)) {
            // Example: counts A=5, B=2, C=0 become [A, B] after removal, so most is A and least is
            // B.
            AssessmentOccurrence most = assessmentOccurances.get(0);
            AssessmentOccurrence least = assessmentOccurances.get(assessmentOccurances.size() - 1);

            // Labels read like "A ( 5.0 ) ": display text, a space, then the count in parentheses;
            // AssessmentOccurrence counts are doubles, so they print with a decimal.
            if (most.getCount() > 0) {
                mostAndLeast_en.add(most.getText_to_display() + " ( " + most.getCount() + " ) ");

                if (Language.isSpanish()) {
                    mostAndLeast_es.add(most.getText_to_display_es() + " ( " + most.getCount() + " ) ");
                }
            } else {
                mostAndLeast_en.add(" ( " + least.getCount() + " ) ");

                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
                }
            }

            // The least label uses the same format, from the last element of the sorted list.
            if (least.getCount() > 0) {
                mostAndLeast_en.add(least.getText_to_display() + " ( " + least.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(least.getText_to_display_es() + " ( " + least.getCount() + " ) ");
                }
            } else {
                mostAndLeast_en.add(" ( " + least.getCount() + " ) ");

                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
                }
            }
        } else {
            // With no counted texts, two empty strings keep the two-slot shape so callers can read
            // both positions.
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
     * Same selection as getMostAndLeast; only the label format differs, giving "A : 5.0" instead
     * of the parenthesised form.
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast2(List<Long> student_ids, Date fromDate, Date toDate) {
        List<SocialAwarenessUpdate> socialAwarenessUpdateList = socialAwarenessUpdateService.getSocialAwarenessUpdateByStudentIds(student_ids, fromDate, toDate);

        // The same sort-then-remove sequence keeps the list in descending order of count.
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getFriendshipAnalysis(socialAwarenessUpdateList, true));
        LinkedList<String> mostAndLeast_en = new LinkedList<>();
        LinkedList<String> mostAndLeast_es = new LinkedList<>();

        if (AppUtils.isNotNullOrEmpty(assessmentOccurances)) {
            AssessmentOccurrence most = assessmentOccurances.get(0);
            AssessmentOccurrence least = assessmentOccurances.get(assessmentOccurances.size() - 1);

            if (most.getCount() > 0) {
                // Display text, a colon separator, then the double count.
                mostAndLeast_en.add(most.getText_to_display() + " : " + most.getCount());

                if (Language.isSpanish()) {
                    mostAndLeast_es.add(most.getText_to_display_es() + " : " + most.getCount());
                }
            } else {
                mostAndLeast_en.add(" : " + least.getCount());

                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" : " + least.getCount());
                }
            }

            if (least.getCount() > 0) {
                mostAndLeast_en.add(least.getText_to_display() + " : " + least.getCount());
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(least.getText_to_display_es() + " : " + least.getCount());
                }
            } else {
                mostAndLeast_en.add(" : " + least.getCount());

                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" : " + least.getCount());
                }
            }
        } else {
            // Two empty strings again keep the most and least positions present when nothing was
            // reported.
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
     * Removes zero-count entries in place through the iterator, which avoids
     * ConcurrentModificationException, and returns the same list instance with its order intact.
     */
    private LinkedList<AssessmentOccurrence> removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(LinkedList<AssessmentOccurrence> list) {
        // LinkedList removal through the iterator does not shift indexes, so the cost stays
        // linear.
        Iterator<AssessmentOccurrence> itr = list.iterator();
        while (itr.hasNext()) {
            AssessmentOccurrence x = itr.next();
            // Counts start at zero and only grow by one per matching update, so zero means the
            // text was never reported.
            if (x.getCount() == 0) {
                itr.remove();
            }
        }
        return list;
    }


    @Override
    public Object getFriendshipAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_es = new LinkedHashMap<>();

        // Each section applies only its own dimension, and all selected values of that dimension
        // are aggregated together rather than split by group.
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            // Example: selecting two genders produces one combined set of text counts for both
            // genders under the "Gender" key.
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Gender", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Género", values.get("es"));
            }
        }

        // The age section likewise merges all selected ages into one aggregate.
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Age", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Edad", values.get("es"));
            }
        }

        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Ethnicity", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", values.get("es"));
            }
        }

        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Grade", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Grado", values.get("es"));
            }
        }

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        // The nested category, text and value maps are reshaped into labels and datasets for each
        // language separately.
        graphData.put("en", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
        }

        return graphData;
    }

    /**
     * For one set of filters, returns text to [count, average score], where the score averages the
     * socio-emotional test results of students who reported that text.
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getFriendshipAnalysisAndCompetencyScore(GetDataDashBoardRequest request) {
        System.out.println("----------------------------FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");
        // All demographic lists present on the passed request apply; callers pass a copy holding
        // only one dimension.
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        List<SocialAwarenessUpdate> socialAwarenessUpdateList = socialAwarenessUpdateService.getSocialAwarenessUpdateByStudentIds(student_ids, request.getFromDate(), request.getToDate());
        // Unsorted, so output order follows the service's text list.
        LinkedList<AssessmentOccuranceAndCompetencyScore> assessmentOccuranceAndCompetencyScores = getFriendshipAnalysisCompetencyScore(socialAwarenessUpdateList, false);

        LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<>();

        // When null, stored result scores are averaged; otherwise each result is rescored from its
        // answers to questions of this type.
        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();

        for (int i = 0; i < assessmentOccuranceAndCompetencyScores.size(); i++) {

            // Texts with no reports or no collected student ids keep their initial score and skip
            // the test result query.
            if (assessmentOccuranceAndCompetencyScores.get(i).getCount() > 0 && AppUtils.isNotNullOrEmpty(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds())) {
                // Test results come from all students who reported this text, within the request's
                // date range.
                List<SocioEmotionalTestResult> values = socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds(), request.getFromDate(), request.getToDate());

                // The two branches differ only in how each result's score is obtained; both divide
                // by the number of results.
                if (socio_emotional_test_question_type_id == null) {
                    if (!values.isEmpty()) {
                        // Example: result scores 3.0, 4.0 and 5.0 sum to 12.0, and 12.0 over 3
                        // gives 4.0, then rounded by formatDoubleInTwoDigit.
                        Double score = 0d;
                        for (SocioEmotionalTestResult test : values) {
                            score = score + test.getScore();
                        }
                        // With no test results the score is left unchanged rather than set to
                        // zero.
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, (double) values.size())));
                    }
                } else {
                    // Score only the answers to questions of the requested type, using reverse weights where flagged
                    SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
                    // All options and the questions of the requested type are reloaded for every
                    // text that passes the check above, not once per call.
                    dataWrapper.setOptions(socioEmotionalTestQuestionOptionRepository.findAll());
                    dataWrapper.setQuestions(socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));

                    // Empty results skip rescoring and leave the earlier score in place.
                    if (!values.isEmpty()) {
                        Double score = 0d;
                        for (SocioEmotionalTestResult test : values) {
                            Double total_score = 0D;
                            // Answers are fetched per result, so the number of queries grows with
                            // the number of results.
                            List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());

                            // Questions outer, answers inner: only answers to questions of the
                            // requested type add to the total.
                            for (int questionIndex = 0; questionIndex < dataWrapper.getQuestions().size(); questionIndex++) {
                                SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions().get(questionIndex);
                                for (int answerIndex = 0; answerIndex < socioEmotionalTestAnswers.size(); answerIndex++) {
                                    // Answers to questions of other types never match and add
                                    // nothing.
                                    if (socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers.get(answerIndex).getSocio_emotional_test_question_id()) {
                                        SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers.get(answerIndex);
                                        for (int optionIndex = 0; optionIndex < dataWrapper.getOptions().size(); optionIndex++) {
                                            // The chosen option's id is matched against all loaded
                                            // options to find its weights.
                                            if (socioEmotionalTestAnswer.getSocio_emotional_test_question_option_id() == dataWrapper.getOptions().get(optionIndex).getSocio_emotional_test_question_option_id()) {
                                                SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper.getOptions().get(optionIndex);
                                                // A reversed question takes the option's reverse
                                                // weight instead of its normal weight.
                                                if (socioEmotionalTestQuestion.isReversed()) {
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getReverse_weight();
                                                } else {
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getWeight();
                                                }
                                                System.out.println("total_score = " + total_score);
                                                // Stops at the first matching option, so each answer
                                                // adds at most one weight.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // A result with no matching answers adds 0 but still counts in the
                            // divisor; totals 10 and 0 over two results average to 5.
                            score = score + total_score;
                            System.out.println("test id " + test.getSocio_emotional_test_result_id() + "  score = " + score);
                        }
                        // The average is rounded with the same two-digit helper as in the
                        // type-less branch.
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, (double) values.size())));
                    }
                }
            }


            // Position 0 is the count and position 1 the score, the order the reshaping helper
            // receives.
            LinkedList<Double> list = new LinkedList<>();
            // The Long count is cast to double to fit the shared list type.
            list.add(DigitUtils.formatDoubleInTwoDigit((double) (assessmentOccuranceAndCompetencyScores.get(i).getCount())));
            list.add(DigitUtils.formatDoubleInTwoDigit(assessmentOccuranceAndCompetencyScores.get(i).getScore()));

            // Keyed by English display text; the same list is stored under the Spanish text, so
            // identical texts after translation would overwrite.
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
     * Copies timeline, question type, graph type, dates and time zone into a new request with no
     * demographic selections, so callers can add exactly one dimension.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
        // A new object each time, so sections never share or alter the caller's lists.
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
     * Builds one entry per known text (English at index 0, Spanish at index 1), counts updates
     * whose text matches and records each reporter's student id, optionally sorting by count.
     */
    public LinkedList<AssessmentOccuranceAndCompetencyScore> getFriendshipAnalysisCompetencyScore(List<SocialAwarenessUpdate> socialAwarenessUpdateList, boolean isSortData) {

        LinkedList<AssessmentOccuranceAndCompetencyScore> list = new LinkedList<>();

        // The service's text list fixes both the set of entries and their unsorted order; texts
        // outside it are never counted.
        for (String[] text : socialAwarenessUpdateService.getTextList()) {
            list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
        }

        // An update's text is matched after trimming and ignoring case; updates whose text matches
        // no entry are ignored.
        for (SocialAwarenessUpdate socialAwarenessUpdate : socialAwarenessUpdateList) {
            for (AssessmentOccuranceAndCompetencyScore assessmentOccuranceAndCompetencyScore : list) {
                // Example: with texts [A, B], updates "a ", "A" and "B" give A=2 and B=1.
                if ((assessmentOccuranceAndCompetencyScore.getText_to_display().toLowerCase().trim()).equalsIgnoreCase(socialAwarenessUpdate.getText().toLowerCase().trim())) {
                    // Every entry with the exact same English text is incremented, so a text
                    // listed twice would count each update once for each matching pair of entries.
                    for (AssessmentOccuranceAndCompetencyScore o : list) {
                        if (o.getText_to_display().equals(assessmentOccuranceAndCompetencyScore.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                            o.getStudentIds().add(socialAwarenessUpdate.getStudent_id());
                        }
                    }
                }
            }
        }

        // Collections.sort is stable, so tied counts keep the text list order.
        if (isSortData) {
            Collections.sort(list, new Comparator<AssessmentOccuranceAndCompetencyScore>() {
                @Override
                public int compare(AssessmentOccuranceAndCompetencyScore u1, AssessmentOccuranceAndCompetencyScore u2) {

                    Long count1 = u1.getCount();
                    Long count2 = u2.getCount();
                    // Arguments reversed to give descending order, largest count first.
                    return count2.compareTo(count1);
                }
            });
        }

        return list;
    }

    /**
     * Same counting as getFriendshipAnalysisCompetencyScore, but with AssessmentOccurrence entries
     * and without collecting student ids.
     */
    public LinkedList<AssessmentOccurrence> getFriendshipAnalysis(List<SocialAwarenessUpdate> socialAwarenessUpdateList, boolean isSortData) {

        LinkedList<AssessmentOccurrence> list = new LinkedList<>();

        for (String[] text : socialAwarenessUpdateService.getTextList()) {
            // Each entry starts with a zero count and takes its English and Spanish text from the
            // service list.
            list.add(new AssessmentOccurrence(0L, text[0], text[1], 0d, 0L, 0D, null));
        }

        // Matching again trims and ignores case, and unknown texts are dropped.
        for (SocialAwarenessUpdate socialAwarenessUpdate : socialAwarenessUpdateList) {
            for (AssessmentOccurrence assessmentOccurance : list) {
                // The comparison lowercases both sides before equalsIgnoreCase, so case is ignored
                // twice over.
                if ((assessmentOccurance.getText_to_display().toLowerCase().trim()).equalsIgnoreCase(socialAwarenessUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccurrence o : list) {
                        if (o.getText_to_display().equals(assessmentOccurance.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                        }
                    }
                }
            }
        }

        // getMostAndLeast and getMostAndLeast2 pass true, so their first element is the most
        // reported text.
        if (isSortData) {
            Collections.sort(list, new Comparator<AssessmentOccurrence>() {
                @Override
                public int compare(AssessmentOccurrence u1, AssessmentOccurrence u2) {
                    Double count1 = u1.getCount();
                    Double count2 = u2.getCount();
                    // Double comparison in reverse gives descending counts, and the stable sort
                    // keeps ties in text list order.
                    return count2.compareTo(count1);
                }
            });
        }

        return list;
    }

}
