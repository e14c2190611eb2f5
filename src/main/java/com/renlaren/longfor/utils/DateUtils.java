/*
 * Returns the current time as year-month-day and 24-hour hours:minutes:seconds. It creates a new
 * SimpleDateFormat on every call, so concurrent callers never share one instance.
 */
package com.renlaren.longfor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: DateUtils
 * @Description: 日期格式化
 */
public class DateUtils {

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(new Date());
	}
}
