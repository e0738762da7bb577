/*
 * Date helpers: shared SimpleDateFormat instances and pattern strings, a zero-padding
 * year-month-day builder, a day-level comparison of yyyy-MM-dd strings, and pattern-to-pattern
 * reformatting.
 */
package com.calvenex.isommelier.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Each suffix is the length of the formatted text, for example format19 yields 19 characters
	 * and format8 yields 8.
	 */
	public static SimpleDateFormat format17 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	public static SimpleDateFormat format19 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat format8 = new SimpleDateFormat("yyyyMMdd");
	public static SimpleDateFormat format10 = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat format14 = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat format4 = new SimpleDateFormat("yyyy");
	
	public static String Date_yyyyMMddHHmmssSSS= "yyyyMMddHHmmssSSS";
	public static String Date_yyyyMMdd= "yyyyMMdd";
	public static String Date_yyyyMMddHHmmss= "yyyyMMddHHmmss";
	public static String Date_yyyy_MM_dd= "yyyy-MM-dd";
	public static String Date_yyyy_MM_dd_HH_mm_ss= "yyyy-MM-dd HH:mm:ss";
	public static String Date_yyyy_MM= "yyyy-MM";

	/**
	 * 格式化时间
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @return
	 */
	public static String convertDate(int year, int month, int day) {
		// Only upper bounds are checked, so zero or negative values pass. Months and days below 10
		// get a leading zero, so (5, 3, 7) gives "5-03-07".
		if (month > 12 || day > 31) {
			throw new RuntimeException();
		}
		StringBuffer sb = new StringBuffer();
		sb.append(year);
		sb.append("-");
		if (month < 10) {
			sb.append("0" + month);
		} else {
			sb.append(month);
		}
		sb.append("-");
		if (day < 10) {
			sb.append("0" + day);
		} else {
			sb.append(day);
		}
		return sb.toString();
	}

	/**
	 * 比较时间差异
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static int compareDate(String str1, String str2) {
		int i = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(str1);
			Date dt2 = df.parse(str2);
			// Returns 1 when str1 is later and -1 when it is earlier. It returns 0 when the dates
			// are equal or when either string fails to parse.
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				i = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				i = -1;
			} else {
				System.out.println("相等");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return i;
	}

	/**
	 * Builds a new formatter from the given pattern on each call.
	 */
	public static String getFormatDateTime(String pattern, Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}

	public static String getFormatDateTime(String sourcePattern, String targetPattern, String dateStr) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat(sourcePattern);
		SimpleDateFormat targetFormat = new SimpleDateFormat(targetPattern);
		String result;
		try {
			result = targetFormat.format(sourceFormat.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure, the current time is returned in the target pattern instead of an
			// error.
			result = targetFormat.format(new Date());
		}

		return result;
	}
}
