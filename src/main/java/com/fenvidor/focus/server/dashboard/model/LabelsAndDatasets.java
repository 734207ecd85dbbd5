/*
 * Chart payload. It pairs ordered, unique x-axis labels with one or more labelled data series.
 */
package com.fenvidor.focus.server.dashboard.model;

import java.util.LinkedHashSet;
import java.util.LinkedList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LabelsAndDatasets {

	private LinkedHashSet<String> labels;

	private LinkedList<LabelAndData> dataset;

}
