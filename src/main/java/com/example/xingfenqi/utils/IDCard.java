/*
 * Validates an 18-character ID number with three checks: a digit-only prefix, a real birth date
 * and a weighted mod-11 check character.
 */
package com.example.xingfenqi.utils;

import java.util.Calendar;

/**
 * 18 位居民身份证号码校验（GB 11643）：前 17 位为数字，第 7～14 位为有效的出生日期 yyyyMMdd，
 * 第 18 位为校验码（0～9 或大写 X）。
 */
public class IDCard {
	// 前 17 位的加权因子
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	// 加权和模 11 的余数 0～10 对应的校验码
	private static final String CHECK_CODES = "10X98765432";

	public static boolean verify(String idcard) {
		if (idcard == null || idcard.length() != 18) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = idcard.charAt(i);
			// Digits are checked before the birth-date substring is parsed, so parseInt there
			// never sees a non-digit.
			if (c < '0' || c > '9') {
				return false;
			}
			sum += (c - '0') * WEIGHTS[i];
		}
		if (!isValidBirthday(idcard.substring(6, 14))) {
			return false;
		}
		// Example: a weighted sum of 153 gives 153 % 11 = 10, so the last character must be
		// CHECK_CODES.charAt(10), which is '2'. A remainder of 2 requires 'X', and a lowercase 'x'
		// fails.
		return idcard.charAt(17) == CHECK_CODES.charAt(sum % 11);
	}

	// yyyyMMdd：真实存在的日期，不早于 1900 年，不晚于今天
	private static boolean isValidBirthday(String date) {
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar birthday = Calendar.getInstance();
		// clear resets the time fields to midnight, so a birthday of today is not after now and is
		// accepted.
		birthday.clear();
		// Day 1 is set first so that the maximum is taken for that month: 19900230 fails, because
		// February 1990 has 28 days, and 20000229 passes.
		birthday.set(year, month - 1, 1);
		if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		birthday.set(Calendar.DAY_OF_MONTH, day);
		return !birthday.after(Calendar.getInstance());
	}
}
