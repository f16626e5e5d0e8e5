/*
 * Validates mobile numbers and passwords, and makes random temporary passwords.
 */
package com.velbevo.tools;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * 手机号与密码的校验，以及找回密码时的临时密码。
 */
public class RegisterUtil {
	/** 大陆手机号段：13x、145-149、15x(除154)、162/165-167、17x(除179)、18x、19x(除194) */
	private static final Pattern MOBILE = Pattern
			.compile("^1(3\\d|4[5-9]|5[0-35-9]|6[25-7]|7[0-8]|8\\d|9[0-35-9])\\d{8}$");
	/**
	 * The alphabets leave out look-alike characters such as I, O, l, o, 0 and 1.
	 */
	private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final String LOWER = "abcdefghijkmnpqrstuvwxyz";
	private static final String DIGIT = "23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public boolean isMobileNum(String mobiles) {
		// Null returns false instead of throwing.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** 至少 6 位，含大写字母、小写字母和数字 */
	public boolean isPasswordNum(String password) {
		// Each class is tested by its own full-string match; e.g. "abc123" fails for lack of an
		// upper-case letter.
		return password != null && password.length() >= 6 && password.matches(".*[A-Z].*")
				&& password.matches(".*[a-z].*") && password.matches(".*\\d.*");
	}

	/** 8 位临时密码，大写、小写、数字各至少一位 */
	public String MakePassword() {
		String all = UPPER + LOWER + DIGIT;
		StringBuilder sb = new StringBuilder();
		// One character from each class guarantees the mix; random inserts then fill to 8 at
		// random positions, so the seeded three need not stay in front.
		sb.append(pick(UPPER)).append(pick(LOWER)).append(pick(DIGIT));
		while (sb.length() < 8) {
			sb.insert(RANDOM.nextInt(sb.length() + 1), pick(all));
		}
		return sb.toString();
	}

	private char pick(String chars) {
		return chars.charAt(RANDOM.nextInt(chars.length()));
	}
}
