package com.baidu.navi;

import java.util.Locale;

/**
 * Distance text for guidance strings: metres below 1 km, then kilometres with one decimal (whole
 * kilometres from 10 km on). For example 850 gives "850米", 1500 gives "1.5公里", 12300 gives "12公里".
 */
public class StringUtils {

	public enum UnitLangEnum {
		ZH("米", "公里"),
		EN("m", "km");

		final String meter;
		final String kilometer;

		UnitLangEnum(String meter, String kilometer) {
			this.meter = meter;
			this.kilometer = kilometer;
		}
	}

	/**
	 * Appends the text for meters to out; a negative distance counts as 0.
	 */
	public static void formatDistance(int meters, UnitLangEnum lang, StringBuffer out) {
		int m = Math.max(meters, 0);
		if (m < 1000) {
			out.append(m).append(lang.meter);
		} else if (m >= 10000) {
			// Example: 12300 gives round(12.3) = 12. 9960 falls to the branch below and prints
			// "10.0", trimmed to "10".
			out.append(Math.round(m / 1000.0)).append(lang.kilometer);
		} else {
			// Locale.US keeps the decimal separator a dot.
			String km = String.format(Locale.US, "%.1f", m / 1000.0);
			if (km.endsWith(".0")) {
				km = km.substring(0, km.length() - 2);
			}
			out.append(km).append(lang.kilometer);
		}
	}
}
