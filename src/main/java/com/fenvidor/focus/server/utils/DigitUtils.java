/*
 * Numeric helpers that round to two decimals half up, so 2.345 becomes 2.35, except getAverage,
 * which returns a plain unrounded double quotient.
 */
package com.fenvidor.focus.server.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DigitUtils {

	public static Double formatDoubleInTwoDigit(Double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public static Double getAverage(Double sum, double count) {
		return sum / count;
	}

	public static BigDecimal getAverageBigDecimal(Double size, Double periods) {
		return BigDecimal.valueOf(size).divide(BigDecimal.valueOf(periods), 2, RoundingMode.HALF_UP);
	}

	public static BigDecimal formateZeroToBigDecimal() {
		// Scale 2 makes it print as 0.00.
		return BigDecimal.ZERO.setScale(2);
	}

}
