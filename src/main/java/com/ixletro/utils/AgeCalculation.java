package com.ixletro.utils;

import java.util.Calendar;

public class AgeCalculation {

	// Whole years from the given birth date (month 1-12) to today.
	public static int calculateMyAge(int year, int month, int day) {
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - year;
		// Calendar months run 0-11, so add 1 to compare with the 1-12 argument.
		int thisMonth = today.get(Calendar.MONTH) + 1;
		// Birthday not yet reached this year: born in month 12 and asked in month 6, 24 calendar
		// years later, gives 23.
		if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}
}
