/*
 * Computes an age in whole years from a birth date, measured against the device clock.
 */
package com.meldatro.andr.lib.common;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Whole years from birth to today; a birth date after today throws.
	 */
	public static Integer getAge(Date birth) throws Exception {
		Calendar now = Calendar.getInstance();
		// A birth date in the future throws instead of returning a negative age.
		if (now.getTime().before(birth)) {
			throw new Exception("出生日期晚于今天");
		}
		Calendar born = Calendar.getInstance();
		born.setTime(birth);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// A year comes off while this year's birthday is still ahead: a birthday on day 15 of a
		// month, checked on day 14 of that month, turns a year difference of 20 into 19.
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
