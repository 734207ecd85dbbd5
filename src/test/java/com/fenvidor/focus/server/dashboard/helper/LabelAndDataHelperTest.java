/*
 * Unit tests for the static chart helpers that merge per-series label and value lists into one
 * shared label list with aligned datasets. They check label order, zero filling, rounding, time
 * sorting and the dropping of labels that are zero in every series.
 */
package com.fenvidor.focus.server.dashboard.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvidor.focus.server.dashboard.model.LabelAndData;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.LabelsAndDatasets;
import com.fenvidor.focus.server.dashboard.model.TimeLine;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LabelAndDataHelperTest {

	/**
	 * Pulls the value list of each dataset, in dataset order.
	 */
	private static List<List<Double>> data(LabelsAndDatasets result) {
		return result.getDataset().stream().map(LabelAndData::getData).collect(Collectors.toList());
	}

	@Test
	void alignsEverySeriesWithTheLabelsAndFillsZeros() {
		LinkedHashMap<String, List<LabelAndValue>> graphData = new LinkedHashMap<>();
		graphData.put("A", List.of(new LabelAndValue("Jan", 1), new LabelAndValue("Feb", 2.345)));
		graphData.put("B", List.of(new LabelAndValue("Feb", 3), new LabelAndValue("Mar", 4)));

		LabelsAndDatasets result = LabelAndDataHelper.getLabelsAndDatasets(graphData);

		assertEquals(List.of("Jan", "Feb", "Mar"), List.copyOf(result.getLabels()));
		assertEquals(List.of("A", "B"), result.getDataset().stream().map(LabelAndData::getLabel).collect(Collectors.toList()));
		// Labels are the union in first-seen order, and a series without a label gets 0.0, so A
		// reads Jan 1, Feb 2.345 rounded to 2.35, and Mar 0.
		assertEquals(List.of(List.of(1.0, 2.35, 0.0), List.of(0.0, 3.0, 4.0)), data(result));
	}

	@Test
	void sortsTimeLabelsAndDropsLabelsThatAreZeroEverywhere() {
		LinkedHashMap<String, List<LabelAndValue>> graphData = new LinkedHashMap<>();
		graphData.put("A", List.of(new LabelAndValue("Mar 2026", 5), new LabelAndValue("Jan 2026", 0), new LabelAndValue("Feb 2025", 2)));
		graphData.put("B", List.of(new LabelAndValue("Jan 2026", 0)));

		// Monthly labels sort by date into Feb 2025, Jan 2026, Mar 2026; Jan 2026 is zero in both
		// series and is dropped, while series B stays even though all its values are zero.
		LabelsAndDatasets monthly = LabelAndDataHelper.getLabelsAndDatasets3(graphData, TimeLine.MONTHLY, "en");
		assertEquals(List.of("Feb 2025", "Mar 2026"), List.copyOf(monthly.getLabels()));
		assertEquals(List.of(List.of(2.0, 5.0), List.of(0.0, 0.0)), data(monthly));

		LinkedHashMap<String, List<LabelAndValue>> years = new LinkedHashMap<>();
		years.put("A", List.of(new LabelAndValue("2026", 1), new LabelAndValue("2024", 3)));
		// Yearly labels are sorted as well, here with the Spanish language code.
		assertEquals(List.of("2024", "2026"), List.copyOf(LabelAndDataHelper.getLabelsAndDatasets3(years, TimeLine.YEARLY, "es").getLabels()));
	}

	@Test
	void filterZeroValueEntriesKeepsLabelsWithAnyValue() {
		Map<String, List<Double>> values = new LinkedHashMap<>();
		values.put("A", List.of(0.0, 5.0, 0.0));
		values.put("B", List.of(0.0, 0.0, 1.0));

		// Label x is zero in both series and goes; y and z each have a non-zero value and stay,
		// with both lists shortened the same way.
		LabelsAndDatasets result = LabelAndDataHelper.filterZeroValueEntries(new LinkedHashSet<>(List.of("x", "y", "z")), values);

		assertEquals(List.of("y", "z"), List.copyOf(result.getLabels()));
		assertEquals(List.of(List.of(5.0, 0.0), List.of(0.0, 1.0)), data(result));
	}

	@Test
	@SuppressWarnings("unchecked")
	void multiDatasetsTakeTheLabelsOfAllMoodsAndTheFirstTwoValues() {
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<>();
		graphData.put("Female", new LinkedHashMap<>(Map.of("Calm", new LinkedList<>(List.of(2.0, 7.5, 9.0)))));
		graphData.put("Male", new LinkedHashMap<>(Map.of("Happy", new LinkedList<>(List.of(1.0, 3.0)))));

		// Labels are the union of the inner keys, with one dataset per outer key, and each inner
		// list gives its first two values, so 2.0, 7.5, 9.0 becomes 2.0, 7.5.
		Map<Object, Object> result = (Map<Object, Object>) LabelAndDataHelper.getLabelsAndMultiDatasets(graphData);

		assertEquals(new LinkedHashSet<>(List.of("Calm", "Happy")), result.get("labels"));
		List<Map<Object, Object>> dataset = (List<Map<Object, Object>>) result.get("dataset");
		assertEquals("Female", dataset.get(0).get("label"));
		assertEquals(List.of(List.of(2.0, 7.5)), dataset.get(0).get("data"));
		assertEquals(List.of(List.of(1.0, 3.0)), dataset.get(1).get("data"));
	}

}
