/*
 * Null-checked string tests: emptiness, and an 11-digit mobile number pattern.
 */
package com.renlaren.longfor.utils;

/**
 * @ClassName: StringUtils
 * @Description: 字符串判断
 */
public class StringUtils {

	/**
	 * 为null或""时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为手机号：11位，1开头，第二位3-9
	 */
	public static boolean isPhoneNumber(String str) {
		// matches must fit the whole string. A 1, then a 3, then nine digits passes; a 1 then a 2
		// fails on the second digit, and a trailing space also fails.
		return str != null && str.matches("1[3-9]\\d{9}");
	}
}
