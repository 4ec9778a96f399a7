package com.fenvenor.tokoplus.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class StringUtil {

	public static String defaultString(String str) {
		return str == null ? "" : str;
	}

	public static String defaultString(String str, String defaultStr) {
		return TextUtils.isEmpty(str) ? defaultStr : str;
	}

	// A price as shown: "Rp 1,250,000"; anything else as it came
	public static String toCurrencyFormat(String price) {
		try {
			return "Rp " + group(price);
		} catch (RuntimeException e) {
			return defaultString(price);
		}
	}

	// A whole number with its thousands grouped: "1,250"; anything else as it came
	public static String toNumberFormat(String number) {
		try {
			return group(number);
		} catch (RuntimeException e) {
			return defaultString(number);
		}
	}

	private static String group(String number) {
		return new DecimalFormat("#,##0").format(Long.parseLong(number.trim()));
	}
}
