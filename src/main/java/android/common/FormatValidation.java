package android.common;

import java.util.regex.Pattern;

public class FormatValidation {
	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("1\\d{10}");

	public static boolean isPhoneNumber(String phoneNumber) {
		// matches() needs the whole string to fit, so spaces or a country prefix fail; null gives
		// false.
		return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches();
	}
}
