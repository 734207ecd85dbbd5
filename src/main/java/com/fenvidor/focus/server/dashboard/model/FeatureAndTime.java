package com.fenvidor.focus.server.dashboard.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A screen's English and Spanish name and its summed use in milliseconds.
 */
@Getter
@Setter
public class FeatureAndTime {

	private String feature;

	private String feature_es;

	private Long time;

}
