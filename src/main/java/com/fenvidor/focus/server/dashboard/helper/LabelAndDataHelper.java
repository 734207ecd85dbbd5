/*
 * Turns per-series lists of label/value pairs into one shared label axis plus one aligned value
 * list per series, as chart payloads. getLabelsAndDatasets and getLabelsAndDatasets2 keep labels
 * in first-seen order and put 0.0 in the gaps. getLabelsAndDatasets3 also sorts labels by month or
 * year and drops positions where every series is zero, which filterZeroValueEntries does for data
 * that is already aligned. getLabelsAndMultiDatasets returns a nested map instead of a
 * LabelsAndDatasets, and the clean methods strip null or empty entries from lists. No state is
 * kept between calls.
 */
package com.fenvidor.focus.server.dashboard.helper;

import com.fenvidor.focus.server.dashboard.model.LabelAndData;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.LabelsAndDatasets;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class LabelAndDataHelper {

    /**
     * These keys are used only by getLabelsAndMultiDatasets to build its map result.
     */
    private static final String LABELS = "labels";
    private static final String DATASET = "dataset";
    private static final String LABEL = "label";
    private static final String DATA = "data";


    /**
     * Builds the label axis as the union of all xLabels in first-seen order, then one list per
     * series in that order, with 0.0 where a series lacks a label. Example: A has Jan=5, Feb=2 and
     * B has Feb=3, Mar=1, so labels are Jan, Feb, Mar, A gives 5, 2, 0 and B gives 0, 3, 1.
     */
    public static LabelsAndDatasets getLabelsAndDatasets(LinkedHashMap<String, List<LabelAndValue>> graphData) {

        LabelsAndDatasets labelsAndDatasets = new LabelsAndDatasets();
        LinkedHashSet<String> allLabels = new LinkedHashSet<>();

        // Step 1: Collect all unique xLabels
        for (List<LabelAndValue> values : graphData.values()) {
            for (LabelAndValue v : values) {
                allLabels.add(v.getxLabel());
            }
        }

        labelsAndDatasets.setLabels(allLabels);

        LinkedList<LabelAndData> dataset = new LinkedList<>();

        // Step 2: Build dataset for each key
        for (String key : graphData.keySet()) {
            // Collectors.toMap throws IllegalStateException if one series has the same xLabel
            // twice, so each series must have unique labels.
            Map<String, Double> valueMap = graphData.get(key).stream()
                    .collect(Collectors.toMap(LabelAndValue::getxLabel, LabelAndValue::getValue));

            LinkedList<Double> data = new LinkedList<>();

            for (String label : allLabels) {
                // The default keeps every series the same length as the label set, so index i of
                // each list matches the i-th label.
                Double value = valueMap.getOrDefault(label, 0.0);
                data.add(DigitUtils.formatDoubleInTwoDigit(value)); // format value
            }

            dataset.add(new LabelAndData(key, data));
        }

        labelsAndDatasets.setDataset(dataset);
        return labelsAndDatasets;
    }

    /**
     * Works like getLabelsAndDatasets, but it orders labels by timeline and then removes label
     * positions where every series is zero.
     */
    public static LabelsAndDatasets getLabelsAndDatasets3(LinkedHashMap<String, List<LabelAndValue>> graphData,
                                                          TimeLine timeLine, String language) {

        LabelsAndDatasets labelsAndDatasets = new LabelsAndDatasets();
        Set<String> unsortedLabels = new LinkedHashSet<>();

        // Collect unique labels
        for (List<LabelAndValue> values : graphData.values()) {
            for (LabelAndValue v : values) {
                unsortedLabels.add(v.getxLabel());
            }
        }

        // Sort labels based on timeline and language
        List<String> sortedLabels = new ArrayList<>(unsortedLabels);
        // MONTHLY labels are compared as "MMM yyyy" dates and YEARLY labels as trimmed integers.
        // Any other timeline keeps first-seen order. A label that does not parse makes the sort
        // throw.
        if (timeLine == TimeLine.MONTHLY) {
            sortedLabels.sort(Comparator.comparing(label -> parseMonthYear(label, language)));
        } else if (timeLine == TimeLine.YEARLY) {
            sortedLabels.sort(Comparator.comparingInt(label -> Integer.parseInt(label.trim())));
        }


        // Build full dataset first
        LinkedHashMap<String, LinkedList<Double>> rawDataset = new LinkedHashMap<>();
        for (String key : graphData.keySet()) {
            Map<String, Double> valueMap = graphData.get(key).stream()
                    .collect(Collectors.toMap(LabelAndValue::getxLabel, LabelAndValue::getValue));

            LinkedList<Double> data = new LinkedList<>();
            for (String label : sortedLabels) {
                Double value = valueMap.getOrDefault(label, 0.0);
                data.add(DigitUtils.formatDoubleInTwoDigit(value));
            }
            rawDataset.put(key, data);
        }

        // Find non-zero indexes
        List<Integer> nonZeroIndexes = new ArrayList<>();
        // A position is kept if at least one series has a non-zero value there. Example: labels
        // 2021, 2022, 2023 with A = 0, 4, 0 and B = 0, 0, 0 keep only index 1, giving label 2022,
        // A = 4 and B = 0.
        for (int i = 0; i < sortedLabels.size(); i++) {
            boolean allZero = true;
            for (LinkedList<Double> values : rawDataset.values()) {
                // The check runs on the values after formatting, not on the raw input.
                if (values.get(i) != 0.0) {
                    allZero = false;
                    break;
                }
            }
            if (!allZero) {
                nonZeroIndexes.add(i);
            }
        }

        // Rebuild labels and datasets with only non-zero indexes
        LinkedHashSet<String> finalLabels = new LinkedHashSet<>();
        // The sorted labels are already unique, so the set keeps exactly one label per kept index,
        // in sorted order.
        for (int i : nonZeroIndexes) {
            finalLabels.add(sortedLabels.get(i));
        }

        LinkedList<LabelAndData> dataset = new LinkedList<>();
        for (Map.Entry<String, LinkedList<Double>> entry : rawDataset.entrySet()) {
            LinkedList<Double> filteredData = new LinkedList<>();
            for (int i : nonZeroIndexes) {
                filteredData.add(entry.getValue().get(i));
            }
            dataset.add(new LabelAndData(entry.getKey(), filteredData));
        }

        labelsAndDatasets.setLabels(finalLabels);
        labelsAndDatasets.setDataset(dataset);
        return labelsAndDatasets;
    }

    /**
     * "es" in any case selects Spanish month abbreviations, and every other value falls back to
     * English. language must be non-null.
     */
    private static Date parseMonthYear(String label, String language) {
        try {
            if (language.equalsIgnoreCase("es")) { // Spanish language
                return new SimpleDateFormat("MMM yyyy", new Locale("es", "ES")).parse(label); // Parse with "es" locale
            } else { // Default to English if not Spanish
                return new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).parse(label); // Parse with English locale
            }
        } catch (ParseException e) {
            // Wrapping in an unchecked exception lets this run inside the Comparator lambda, which
            // cannot throw the checked ParseException.
            throw new RuntimeException("Failed to parse month label: " + label);
        }
    }


    /**
     * Each list in demographicDataMap must have at least as many entries as there are labels,
     * indexed by label position. An empty map makes allMatch true for every position, so all
     * labels are dropped and the result is empty.
     */
    public static LabelsAndDatasets filterZeroValueEntries(Set<String> sortedLabels,
                                                           Map<String, List<Double>> demographicDataMap) {
        List<String> finalLabels = new ArrayList<>();
        List<String> removedLabels = new ArrayList<>();
        int labelCount = sortedLabels.size();
        List<String> labelList = new ArrayList<>(sortedLabels); // Convert to list to access indexes

        for (int i = 0; i < labelCount; i++) {
            int index = i;
            boolean allZero = demographicDataMap.values().stream()
                    .allMatch(data -> data.get(index) == 0.0);

            if (!allZero) {
                finalLabels.add(labelList.get(index));
            }
        }

        LinkedList<LabelAndData> finalDataset = new LinkedList<>();
        for (Map.Entry<String, List<Double>> entry : demographicDataMap.entrySet()) {
            LinkedList<Double> newValues = new LinkedList<>();
            for (int i = 0; i < labelCount; i++) {
                // Labels come from a Set and so are unique, so testing membership by label keeps
                // exactly the positions kept above.
                if (finalLabels.contains(labelList.get(i))) {
                    newValues.add(entry.getValue().get(i));
                }
            }
            finalDataset.add(new LabelAndData(entry.getKey(), newValues));
        }

        LabelsAndDatasets result = new LabelsAndDatasets();
        result.setLabels(new LinkedHashSet<>(finalLabels));
        result.setDataset(finalDataset);

        return result;
    }


    /**
     * Like getLabelsAndDatasets, but a series for which AppUtils.isNotNullOrEmpty is false adds no
     * labels and gets all zeros. A repeated xLabel in one series overwrites the earlier value
     * instead of throwing.
     */
    public static LabelsAndDatasets getLabelsAndDatasets2(LinkedHashMap<String, List<LabelAndValue>> graphData) {
        LabelsAndDatasets result = new LabelsAndDatasets();

        // Step 1: Collect global unique labels across all datasets
        Set<String> globalLabels = new LinkedHashSet<>();
        for (List<LabelAndValue> values : graphData.values()) {
            if (AppUtils.isNotNullOrEmpty(values)) {
                for (LabelAndValue lv : values) {
                    globalLabels.add(lv.getxLabel());
                }
            }
        }
        // The cast holds because globalLabels was created as a LinkedHashSet.
        result.setLabels((LinkedHashSet<String>) globalLabels);

        // Step 2: Prepare datasets
        List<LabelAndData> datasets = new LinkedList<>();

        for (Map.Entry<String, List<LabelAndValue>> entry : graphData.entrySet()) {
            String datasetName = entry.getKey();
            List<LabelAndValue> values = entry.getValue();

            // Build label->value map for current dataset
            Map<String, Double> valueMap = new HashMap<>();
            if (AppUtils.isNotNullOrEmpty(values)) {
                for (LabelAndValue lv : values) {
                    // Values are formatted when put in the map, so the 0.0 defaults below are
                    // added unformatted.
                    valueMap.put(lv.getxLabel(), DigitUtils.formatDoubleInTwoDigit(lv.getValue()));
                }
            }

            // Build ordered data list based on global labels
            List<Double> alignedData = new LinkedList<>();
            for (String label : globalLabels) {
                alignedData.add(valueMap.getOrDefault(label, 0.0));
            }

            // Add to dataset list
            datasets.add(new LabelAndData(datasetName, (LinkedList<Double>) alignedData));
        }

        // The cast holds because datasets was created as a LinkedList.
        result.setDataset((LinkedList<LabelAndData>) datasets);
        return result;
    }

    /**
     * For each demographic, builds one two-element entry per mood from the first two numbers of
     * that mood's list. A list shorter than two throws IndexOutOfBoundsException. Labels are the
     * union of moods in first-seen order, while each demographic's entries follow its own mood
     * order. They line up with the labels only when every demographic lists the same moods in the
     * same order.
     */
    public static Object getLabelsAndMultiDatasets(LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData) {
        LinkedHashSet<String> labels = new LinkedHashSet<>();
        LinkedList<Object> dataset = new LinkedList<>();

        for (String demographic : graphData.keySet()) {
            LinkedList<LinkedList<Double>> data = new LinkedList<>();
            for (String mood : graphData.get(demographic).keySet()) {
                labels.add(mood);
                LinkedList<Double> countAndScores = new LinkedList<>();
                countAndScores.add(graphData.get(demographic).get(mood).get(0));
                countAndScores.add(graphData.get(demographic).get(mood).get(1));
                data.add(countAndScores);
            }
            LinkedHashMap<Object, Object> datasetItem = new LinkedHashMap<>();
            datasetItem.put(LABEL, demographic);
            datasetItem.put(DATA, data);
            dataset.add(datasetItem);
        }

        // The result has the shape {"labels": moods, "dataset": [{"label": demographic, "data":
        // [[first, second], ...]}, ...]}.
        LinkedHashMap<Object, Object> labelsAndDatasets = new LinkedHashMap<>();
        labelsAndDatasets.put(LABELS, labels);
        labelsAndDatasets.put(DATASET, dataset);

        return labelsAndDatasets;
    }


    /**
     * A null input gives a new empty list. Otherwise it returns a new list without null or empty
     * maps and leaves the input unchanged.
     */
    public static List<Map<String, String>> cleanList(List<Map<String, String>> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        return list.stream()
                .filter(map -> map != null && !map.isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Drops null strings and strings that are blank after trimming. The strings it keeps are
     * returned untrimmed.
     */
    public static List<String> cleanStringList(List<String> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        return list.stream()
                .filter(s -> s != null && !s.trim().isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Generic form of the two methods above. Strings are dropped when blank, maps when empty, and
     * any other non-null item is kept.
     */
    private <T> List<T> cleanCombineList(List<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }

        return list.stream()
                .filter(item -> {
                    if (item == null) {
                        return false;
                    }
                    if (item instanceof String) {
                        return !((String) item).trim().isEmpty();
                    }
                    if (item instanceof Map) {
                        return !((Map<?, ?>) item).isEmpty();
                    }
                    return true; // Keep non-null objects of other types
                })
                .collect(Collectors.toList());
    }


}
