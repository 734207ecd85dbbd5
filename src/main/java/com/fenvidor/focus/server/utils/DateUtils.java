package com.fenvidor.focus.server.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	private static final Locale SPANISH = new Locale("es", "ES");

	public static DateFormat MMDDYYYY_SLASH = new SimpleDateFormat("MM/dd/yyyy");

	public static DateFormat dayWitTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static DateFormat dailyDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
	public static DateFormat dailyDateFormat_es = new SimpleDateFormat("dd MMM yyyy", SPANISH);

	public static DateFormat weeklyDateFormat = new SimpleDateFormat("'Week' w, YYYY", Locale.ENGLISH);
	public static DateFormat weeklyDateFormat_es = new SimpleDateFormat("'Semana' w, YYYY", SPANISH);

	// A weekly bucket is keyed by its English label, so the Spanish label counts weeks the same way.
	static {
		weeklyDateFormat_es.setCalendar(Calendar.getInstance(Locale.ENGLISH));
	}

	// LabelAndDataHelper parses MONTHLY labels as "MMM yyyy" and YEARLY labels as a number.
	public static DateFormat monthlyDateFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
	public static DateFormat monthlyDateFormat_es = new SimpleDateFormat("MMM yyyy", SPANISH);

	public static DateFormat yearlyDateFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
	public static DateFormat yearlyDateFormat_es = new SimpleDateFormat("yyyy", SPANISH);

	public static int getAge(java.sql.Date dateOfBirth) {
		return TimeUtils.getAge(dateOfBirth);
	}

	/**
	 * The start of the date's day.
	 */
	public static Date setTimeToFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * The last millisecond of the date's day.
	 */
	public static Date setTimeToToDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}

	/**
	 * Calendar days the range touches in the time zone, both ends included.
	 */
	public static long getDayCountByFromDateAndToDate(Date fromDate, Date toDate, TimeZone timeZone) {
		return ChronoUnit.DAYS.between(toLocalDate(fromDate, timeZone), toLocalDate(toDate, timeZone)) + 1;
	}

	/**
	 * Weeks of seven days needed to cover the day count; a part week counts as one.
	 */
	public static long getWeekCountByFromDateAndToDate(Date fromDate, Date toDate, TimeZone timeZone) {
		return (getDayCountByFromDateAndToDate(fromDate, toDate, timeZone) + 6) / 7;
	}

	/**
	 * Calendar months the range touches in the time zone, both ends included.
	 */
	public static long getMonthCountByFromDateAndToDate(Date fromDate, Date toDate, TimeZone timeZone) {
		LocalDate from = toLocalDate(fromDate, timeZone);
		LocalDate to = toLocalDate(toDate, timeZone);
		return ChronoUnit.MONTHS.between(from.withDayOfMonth(1), to.withDayOfMonth(1)) + 1;
	}

	/**
	 * Calendar years the range touches in the time zone, both ends included.
	 */
	public static long getYearCountByFromDateAndToDate(Date fromDate, Date toDate, TimeZone timeZone) {
		return toLocalDate(toDate, timeZone).getYear() - toLocalDate(fromDate, timeZone).getYear() + 1;
	}

	private static LocalDate toLocalDate(Date date, TimeZone timeZone) {
		ZoneId zone = (timeZone == null) ? ZoneId.systemDefault() : timeZone.toZoneId();
		return Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDate();
	}

}
