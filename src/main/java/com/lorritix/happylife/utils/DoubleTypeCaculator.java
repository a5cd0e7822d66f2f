/*
 * Adds, subtracts, multiplies or divides two Doubles and rounds the result to at most two decimals
 * by formatting it as text and parsing that text back. doubleToString renders a Double with up to
 * ten fraction digits in the default locale.
 */
package com.lorritix.happylife.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class DoubleTypeCaculator {
	private static final int num = 1000;

	// 两个Double数相加
	public static Double parseAdd(Double d1, Double d2) {
		// Locale.US forces a dot as decimal separator so that Double.valueOf can parse the text.
		// DecimalFormat rounds half-even, so 0.1 + 0.2 gives "0.30" and then 0.3, and 0.125 gives
		// "0.12".
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		String s = df.format(d1 + d2);
		Double result = Double.valueOf(s);
		return result;
	}

	// 两个Double数相乘
	public static Double parseMultiple(Double d1, Double d2) {
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		String s = df.format(d1 * d2);
		Double result = Double.valueOf(s);
		return result;
	}

	// 两个Double数相减
	public static Double parseDecrease(Double d1, Double d2) {
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		String s = df.format(d1 - d2);
		Double result = Double.valueOf(s);
		return result;
	}

	// 两个Double数相除
	public static Double parseDivide(Double d1, Double d2) {
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		String s = df.format(d1 / d2);
		Double result = Double.valueOf(s);
		return result;
	}

	/**
	 * 将Double转化为String
	 * 
	 * @param count
	 * @return
	 */
	public static String doubleToString(Double count) {
		// The default-locale format uses grouping, so 12345.5 becomes "12,345.5" under a US
		// locale.
		DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
		format.setMaximumFractionDigits(10);
		String str = format.format(count);
		return str;
	}
}
