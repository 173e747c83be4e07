package com.garmenia.jinmuzhi.ui.search.util;

public class InputCheckUtil {

	/** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
