package com.fenvidor.focus.server.dashboard.model;

import lombok.Builder;
import lombok.Getter;

/**
 * One page-performance row as read from the query: views, total and average time in seconds.
 */
@Getter
@Builder
public class PageAndPerformance {

	private Object page_name;

	private Object page_name_es;

	private Object views;

	private Object time;

	private Object avg_time;

}
