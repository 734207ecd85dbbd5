/*
 * Time bucket sizes a dashboard request can ask for along the time axis.
 */
package com.fenvidor.focus.server.dashboard.model;

public enum TimeLine {
	DAILY, WEEKLY, MONTHLY, YEARLY
}
