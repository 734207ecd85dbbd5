package com.fenvidor.focus.server.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

public class TimeUtils {

	/**
	 * Whole years from the date of birth to today.
	 */
	public static int getAge(Date dateOfBirth) {
		LocalDate birthDay = Instant.ofEpochMilli(dateOfBirth.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
		return Period.between(birthDay, LocalDate.now()).getYears();
	}

	/**
	 * A readable duration of milliseconds, e.g. "1h 2m 5s".
	 */
	public static String getTimeInString(long milliseconds) {
		long seconds = milliseconds / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return hours + "h " + minutes + "m " + seconds + "s";
		}
		if (minutes > 0) {
			return minutes + "m " + seconds + "s";
		}
		return seconds + "s";
	}

}
