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

	// A price as shown: "Rp 1,250,000"
	public static String toCurrencyFormat(String price) {
		String number = toNumberFormat(price);
		return TextUtils.isEmpty(number) ? number : "Rp " + number;
	}

	// A whole number with its thousands grouped: "1,250"; anything else as it came
	public static String toNumberFormat(String number) {
		try {
			return new DecimalFormat("#,##0").format(Long.parseLong(number.trim()));
		} catch (RuntimeException e) {
			return defaultString(number);
		}
	}
}
