package com.fenvidor.focus.server.dashboard.model;

/**
 * One point of a chart series: the x-axis label and its value.
 */
public class LabelAndValue {

	private final String xLabel;

	private final Double value;

	public LabelAndValue(String xLabel, double value) {
		this.xLabel = xLabel;
		this.value = value;
	}

	public String getxLabel() {
		return xLabel;
	}

	public Double getValue() {
		return value;
	}

}
