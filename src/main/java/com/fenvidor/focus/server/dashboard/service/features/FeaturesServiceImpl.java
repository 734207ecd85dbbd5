/*
 * Builds dashboard data on which app screens students and instructors spend the most and the least
 * time in. Activities of type 3 come from the criteria repository. getFeatureAndTimeMostAndLeast
 * or its "2" variant sums their durations per entity id, matches each id to a screen, sorts the
 * totals in descending order and keeps the first and last as most and least. The student method
 * splits results by gender, age, ethnicity and grade, and the teacher method splits them by grade;
 * both add an overall entry. Results are nested maps keyed "en", plus "es" when
 * Language.isSpanish() holds. Page performance rows are mapped straight from a repository query.
 */
package com.fenvidor.focus.server.dashboard.service.features;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.repository.ActivityCriteriaRepository;
import com.fenvidor.focus.server.activity.repository.ActivityRepository;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.model.FeatureAndTime;
import com.fenvidor.focus.server.dashboard.model.PageAndPerformance;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.screen.repository.ScreenRepository;
import com.fenvidor.focus.server.screen.view.ScreenView;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FeaturesServiceImpl implements FeaturesService {
    /**
     * Repositories are field-injected by Spring, so the service works only as a Spring-managed
     * bean; they are null if the class is built with new.
     */
    @Autowired
    GradeRepository gradeRepository;
    @Autowired
    ActivityRepository activityRepository;
    @Autowired
    ActivityCriteriaRepository activityCriteriaRepository;
    @Autowired
    ScreenRepository screenRepository;
    @Autowired
    GenderRepository genderRepository;
    @Autowired
    EthnicityRepository ethnicityRepository;

    String forwardSlash = "/";

    /**
     * Returns {"en": {dimension: {group label: [most, least]}}} with a parallel "es" tree when
     * Spanish is on. For example, genders ["Male"] and nothing else gives {"en": {"Gender":
     * {"Male": [...]}, "Overall": {"Overall": [...]}}}. A dimension appears only when its request
     * list is non-empty, and "Overall" is always added last.
     */
    @Override
    public Object getByStudentsDemographicsData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();
        // The screen list is loaded once and reused by every helper call below, which resolves
        // entity ids to names without a repository query per group.
        List<ScreenView> screens = screenRepository.getAllScreenList();

        /*******************
         * GENDER
         *******************/
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            // The copy carries only the time and type fields, so it starts without the other
            // demographic filters. The requested genders are put back so the query narrows by
            // gender alone and not also by the request's ages, ethnicities or grades.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().clear();
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            // One query serves all genders, and the rows are split per gender in memory below.
            List<ActivityDTO> activitiesOfGenders = activityCriteriaRepository.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L);
            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<>();
            for (String gender : request.getGenders()) {
                // The lookup is only used for the Spanish label, but it runs on every pass of the
                // loop.
                Gender genderItem = genderRepository.findByGender(gender);
                // Matching ignores case, so a stored "male" counts for a requested "Male". A
                // gender with no matching rows still gets an entry, holding two empty strings.
                List<ActivityDTO> activities = activitiesOfGenders.stream().filter(c -> c.getGender().equalsIgnoreCase(gender)).collect(Collectors.toList());
                LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activities, screens);
                // The helper always puts an "en" list, so this value is never null.
                genderMap_en.put(gender, values.get("en"));
                if (Language.isSpanish()) {
                    // The Spanish map is keyed by the translated name from the gender row, while
                    // the English map uses the request string as given.
                    genderMap_es.put(genderItem.getGender_es(), values.get("es"));
                }
            }
            graphData_en.put("Gender", genderMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Género", genderMap_es);
            }
        }

        /*******************
         * AGE
         *******************/
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<>();
            // The age filter follows the same pattern as gender: a copy that keeps only the
            // requested ages, then one query for all of them.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().clear();
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            List<ActivityDTO> activitiesOfAges = activityCriteriaRepository.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L);
            for (Integer age : request.getAges()) {
                // Age is worked out from each row's date of birth at filter time through
                // TimeUtils.getAge, so a row falls into the group of its current age.
                List<ActivityDTO> activities = activitiesOfAges.stream().filter(c -> TimeUtils.getAge(c.getDate_of_birth()) == age).collect(Collectors.toList());
                LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activities, screens);

                // Ages are numbers, so both language maps use the same string key.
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

        /*******************
         * ETHNICITY
         *******************/
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<>();
            // The ethnicity filter is rebuilt like gender so that only the ethnicity list
            // constrains this query.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().clear();
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            List<ActivityDTO> activitiesOfEthnicities = activityCriteriaRepository.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L);
            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                // As with gender, the comparison ignores case. Each requested ethnicity gets an
                // entry even when no rows match.
                List<ActivityDTO> activities = activitiesOfEthnicities.stream().filter(c -> c.getEthnicity().equalsIgnoreCase(ethnicity)).collect(Collectors.toList());
                LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activities, screens);
                ethnicityMap_en.put(ethnicity, values.get("en"));
                if (Language.isSpanish()) {
                    // The Spanish key comes from the ethnicity row looked up by the request value.
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values.get("es"));
                }
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", ethnicityMap_es);
            }
        }

        /*******************
         * GRADE
         *******************/
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();
            // The grade copy keeps only the requested grade ids before the single shared query.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().clear();
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            List<ActivityDTO> activitiesOfGrades = activityCriteriaRepository.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L);
            for (Long grade_id : request.getGradeIds()) {
                // The grade row supplies both the English and the Spanish label, so both maps are
                // keyed by grade names rather than ids.
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                // Objects.equals compares the boxed Long ids by value, not by reference.
                List<ActivityDTO> activities = activitiesOfGrades.stream().filter(c -> Objects.equals(c.getGrade_id(), grade_id)).collect(Collectors.toList());
                LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activities, screens);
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

        /*******************
         * OVERALL
         *******************/

        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        // Overall uses a copy with no demographic lists, so it covers every student activity
        // inside the request's time range. It ignores the gender, age, ethnicity and grade
        // filters.
        LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activityCriteriaRepository.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L), screens);
        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
        overall_en.put("Overall", values.get("en"));
        graphData_en.put("Overall", overall_en);

        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
        // When Spanish is off, values has no "es" key and this stores null. graphData_es is only
        // returned when Spanish is on, though.
        overall_es.put("En total", values.get("es"));
        graphData_es.put("En total", overall_es);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }
    /**
     * Unlike the method above, this passes the full request through unchanged, so all filters
     * apply together and only one overall most/least pair is produced.
     */
    @Override
    public Object getByStudentsDemographicsData2(GetDataDashBoardRequest request) {
        List<ScreenView> screens = screenRepository.getAllScreenList();
        LinkedHashMap<String, LinkedList<Map<String, String>>> values = getFeatureAndTimeMostAndLeast2(activityCriteriaRepository.getAllStudentActivitiesByActivityType(request, 3L), screens);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        // The helper always fills the "en" list with two entries, real or empty.
        graphData.put("en", LabelAndDataHelper.cleanList(values.get("en")));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.cleanList(values.get("es")));
        }

        return graphData;
    }

    /**
     * Adds up end minus start per entity id, drops ids with no matching screen, sorts the totals
     * descending and formats the first and last. For example, entity 5 with spans of 300000 and
     * 120000 totals 420000, and entity 7 with one span of 60000 totals 60000. Screen 5 is then
     * most and screen 7 least. With a single screen, most and least are the same entry. The result
     * is {"en": [most, least]}, plus "es" when Spanish is on.
     */
    public LinkedHashMap<String, LinkedList<String>> getFeatureAndTimeMostAndLeast(List<ActivityDTO> activities, List<ScreenView> screens) {
        LinkedHashMap<Long, Long> featuresMap = new LinkedHashMap<>();
        for (int i = 0; i < activities.size(); i++) {
            ActivityDTO activity = activities.get(i);
            // The activity's entity id is used as a screen id; the lookup against the screens
            // below depends on this.
            long key = activity.getEntity_id();
            // The duration is the difference of the two getTime() values. Totals are summed in
            // these same units and only converted to text by TimeUtils.getTimeInString.
            long differnce = activity.getEnd_date_time().getTime() - activity.getStart_date_time().getTime();
            // The first sighting of an id stores its duration, and later ones add to it. The
            // LinkedHashMap keeps ids in order of first appearance.
            if (featuresMap.containsKey(key)) {
                long appUsedTime = differnce + featuresMap.get(key);
                featuresMap.put(key, appUsedTime);
            } else {
                featuresMap.put(key, differnce);
            }
        }

        LinkedList<FeatureAndTime> featureAndTimeList = new LinkedList<>();
        for (Long key : featuresMap.keySet()) {
            // This is a linear search of the screen list for each distinct id. Ids with no screen
            // are skipped and appear in neither result.
            Optional<ScreenView> screenView = screens.stream().filter(s -> Objects.equals(s.getScreen_id(), key)).findFirst();
            if (screenView.isPresent()) {
                ScreenView screen = screenView.get();
                FeatureAndTime featureAndTime = new FeatureAndTime();
                featureAndTime.setFeature(screen.getName());
                featureAndTime.setFeature_es(screen.getName_es());
                featureAndTime.setTime(featuresMap.get(key));
                featureAndTimeList.add(featureAndTime);
            }
        }

        // Sorts by total time, largest first. Collections.sort is stable, so equal totals keep
        // their order of first appearance, which decides which screen counts as least on a tie.
        Collections.sort(featureAndTimeList, new Comparator<FeatureAndTime>() {
            @Override
            public int compare(FeatureAndTime u1, FeatureAndTime u2) {
                Long count1 = u1.getTime();
                Long count2 = u2.getTime();

                return count2.compareTo(count1);
            }
        });

        LinkedList<String> mostAndLeast_en = new LinkedList<>();
        LinkedList<String> mostAndLeast_es = new LinkedList<>();
        // When no activity maps to a screen, two empty strings are added instead, so callers still
        // get a two-slot [most, least] list.
        if (AppUtils.isNotNullOrEmpty(featureAndTimeList)) {
            FeatureAndTime most = featureAndTimeList.get(0);
            FeatureAndTime least = featureAndTimeList.get(featureAndTimeList.size() - 1);
            // Each entry reads "Screen name (formatted time)", using the English screen name.
            mostAndLeast_en.add(most.getFeature() + " (" + TimeUtils.getTimeInString(most.getTime()) + ")");
            mostAndLeast_en.add(least.getFeature() + " (" + TimeUtils.getTimeInString(least.getTime()) + ")");

            if (Language.isSpanish()) {
                // The Spanish entries reuse the same totals and format and only swap in the
                // Spanish screen name.
                mostAndLeast_es.add(most.getFeature_es() + " (" + TimeUtils.getTimeInString(most.getTime()) + ")");
                mostAndLeast_es.add(least.getFeature_es() + " (" + TimeUtils.getTimeInString(least.getTime()) + ")");
            }

        } else {
            mostAndLeast_en.add("");
            mostAndLeast_en.add("");

            if (Language.isSpanish()) {
                mostAndLeast_es.add("");
                mostAndLeast_es.add("");
            }

        }

        // The "es" key is only present when Spanish is on, which is why callers read
        // values.get("es") only in that case.
        LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<>();
        graphData.put("en", mostAndLeast_en);
        if (Language.isSpanish()) {
            graphData.put("es", mostAndLeast_es);
        }

        return graphData;
    }
    /**
     * Same aggregation, matching and sorting as getFeatureAndTimeMostAndLeast. Each of the two
     * slots is a map with "feature" and "time" keys instead of one formatted string.
     */
    public LinkedHashMap<String, LinkedList<Map<String, String>>> getFeatureAndTimeMostAndLeast2(List<ActivityDTO> activities, List<ScreenView> screens) {
        LinkedHashMap<Long, Long> featuresMap = new LinkedHashMap<>();
        for (int i = 0; i < activities.size(); i++) {
            ActivityDTO activity = activities.get(i);
            long key = activity.getEntity_id();
            long differnce = activity.getEnd_date_time().getTime() - activity.getStart_date_time().getTime();
            if (featuresMap.containsKey(key)) {
                long appUsedTime = differnce + featuresMap.get(key);
                featuresMap.put(key, appUsedTime);
            } else {
                featuresMap.put(key, differnce);
            }
        }

        LinkedList<FeatureAndTime> featureAndTimeList = new LinkedList<>();
        for (Long key : featuresMap.keySet()) {
            Optional<ScreenView> screenView = screens.stream().filter(s -> Objects.equals(s.getScreen_id(), key)).findFirst();
            if (screenView.isPresent()) {
                ScreenView screen = screenView.get();
                FeatureAndTime featureAndTime = new FeatureAndTime();
                featureAndTime.setFeature(screen.getName());
                featureAndTime.setFeature_es(screen.getName_es());
                featureAndTime.setTime(featuresMap.get(key));
                featureAndTimeList.add(featureAndTime);
            }
        }

        Collections.sort(featureAndTimeList, new Comparator<FeatureAndTime>() {
            @Override
            public int compare(FeatureAndTime u1, FeatureAndTime u2) {
                Long count1 = u1.getTime();
                Long count2 = u2.getTime();

                return count2.compareTo(count1);
            }
        });

        LinkedList<Map<String, String>> mostAndLeast_en = new LinkedList<>();
        LinkedList<Map<String, String>> mostAndLeast_es = new LinkedList<>();
        if (AppUtils.isNotNullOrEmpty(featureAndTimeList)) {
            FeatureAndTime most = featureAndTimeList.get(0);
            FeatureAndTime least = featureAndTimeList.get(featureAndTimeList.size() - 1);

            // LinkedHashMap keeps "feature" before "time" in iteration order, and so in serialized
            // output.
            Map<String, String > mostMap = new LinkedHashMap<>();
            mostMap.put("feature", most.getFeature());
            mostMap.put("time", TimeUtils.getTimeInString(most.getTime()));

            Map<String, String > leastMap = new LinkedHashMap<>();
            leastMap.put("feature", least.getFeature());
            leastMap.put("time", TimeUtils.getTimeInString(least.getTime()));

            mostAndLeast_en.add(mostMap);
            mostAndLeast_en.add(leastMap);

            if (Language.isSpanish()) {
                Map<String, String > mostMap_es = new LinkedHashMap<>();
                // Only the feature name changes for Spanish; the time string is built from the
                // same total.
                mostMap_es.put("feature", most.getFeature_es());
                mostMap_es.put("time", TimeUtils.getTimeInString(most.getTime()));

                Map<String, String > leastMap_es = new LinkedHashMap<>();
                leastMap_es.put("feature", least.getFeature_es());
                leastMap_es.put("time", TimeUtils.getTimeInString(least.getTime()));

                mostAndLeast_es.add(mostMap_es);
                mostAndLeast_es.add(leastMap_es);
            }

        } else {
            // With no data, each slot becomes an empty map, so the list still holds exactly two
            // entries.
            mostAndLeast_en.add(new LinkedHashMap<>());
            mostAndLeast_en.add(new LinkedHashMap<>());

            if (Language.isSpanish()) {
                mostAndLeast_es.add(new LinkedHashMap<>());
                mostAndLeast_es.add(new LinkedHashMap<>());
            }

        }

        LinkedHashMap<String, LinkedList<Map<String, String>>> graphData = new LinkedHashMap<>();
        graphData.put("en", mostAndLeast_en);
        if (Language.isSpanish()) {
            graphData.put("es", mostAndLeast_es);
        }

        return graphData;
    }

    /**
     * Built like the student method but only split by grade and drawn from instructor activities.
     * Here a separate query runs per grade instead of one query filtered in memory.
     */
    @Override
    public Object getByTeachersGradesData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();
        List<ScreenView> screens = screenRepository.getAllScreenList();

        /*******************
         * GRADE
         *******************/
        System.out.println("----------------------------- Grade ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                // A fresh copy per grade carries only this single grade id, so each query covers
                // exactly one grade within the request's time range.
                GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
                getDataDashBoardRequest.getGradeIds().clear();
                getDataDashBoardRequest.getGradeIds().add(grade_id);
                List<ActivityDTO> activityDTOList = activityCriteriaRepository.getAllInstructorActivitiesByActivityType(getDataDashBoardRequest, 3L);
                LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activityDTOList, screens);
                // Keys are grade names. Two ids with the same name overwrite each other in this
                // map.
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

        /*******************
         * OVERALL
         *******************/
        System.out.println("----------------------------- Overall ------------------------------");
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        // The overall query uses the copy with no grade ids, so it spans all instructor activities
        // in the time range.
        LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activityCriteriaRepository.getAllInstructorActivitiesByActivityType(getDataDashBoardRequest, 3L), screens);

        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
        overall_en.put("Overall", values.get("en"));
        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
        // When Spanish is off this holds null, but graphData_es is not returned then.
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
     * Passes the request unchanged into one instructor query and returns a single overall
     * most/least pair in feature/time map form.
     */
    @Override
    public Object getByTeachersGradesData2(GetDataDashBoardRequest request) {
        List<ScreenView> screens = screenRepository.getAllScreenList();
        LinkedHashMap<String, LinkedList<Map<String, String>>> values = getFeatureAndTimeMostAndLeast2(activityCriteriaRepository.getAllInstructorActivitiesByActivityType(request, 3L), screens);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", LabelAndDataHelper.cleanList(values.get("en")));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.cleanList(values.get("es")));
        }

        return graphData;
    }


    /**
     * Copies only the timeline, question type id, graph type and date range. Any demographic or
     * grade lists on the result are those of a newly constructed request, and callers refill the
     * one they need.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = new GetDataDashBoardRequest();
        getDataDashBoardRequest.setTimeLine(request.getTimeLine());
        getDataDashBoardRequest.setSocio_emotional_test_question_type_id(request.getSocio_emotional_test_question_type_id());
        getDataDashBoardRequest.setGraphType(request.getGraphType());
        getDataDashBoardRequest.setFromDate(request.getFromDate());
        getDataDashBoardRequest.setToDate(request.getToDate());

        return getDataDashBoardRequest;
    }


    /**
     * Queries page analytics for activity type 3 between the request's dates. Each row becomes a
     * PageAndPerformance with name, Spanish name, views, time and average time, in the order the
     * query returns them.
     */
    @Override
    public Object getPagePerformanceAnalyticsOrderByScreenId(GetDataDashBoardRequest request) {
        return activityRepository.PAGE_PERFORMANCE_ANALYTICS(3L,
                request.getFromDate(), request.getToDate()).stream().map(tuple -> PageAndPerformance.builder()
                .page_name(tuple.get("page_name"))
                .page_name_es(tuple.get("page_name_es"))
                .views(tuple.get("views"))
                .time(tuple.get("time"))
                .avg_time(tuple.get("avg_time"))
                .build()).collect(Collectors.toList());
    }


    /**
     * Splits a second count into hours, minutes and seconds. For example, 3725 gives 1 hour, 2
     * minutes and 5 seconds, so "01:02:05". Hours are not capped at 24, so 360000 gives
     * "100:00:00".
     */
    private String getDurationString(long seconds) {

        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    /**
     * Pads single digits with a leading zero: 0 gives "00", 7 gives "07", 42 gives "42". Larger
     * values are returned as is, so 123 stays "123".
     */
    private String twoDigitString(long number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }
}
