/*
 * One named chart series: a label and its numeric values in order.
 */
package com.fenvidor.focus.server.dashboard.model;

import java.util.LinkedList;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class LabelAndData {

	private String label;

	private LinkedList<Double> data;

}
