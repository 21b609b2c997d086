/*
 * Builds random alphanumeric strings by drawing each character uniformly from the 62-character
 * alphabet with SecureRandom.
 */
package com.example.util;

import java.security.SecureRandom;

public class Coder {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** 生成指定长度的随机字母数字串 */
	public static String createRandomCharData(int length) {
		SecureRandom random = new SecureRandom();
		// A length of 0 gives an empty string, while a negative length makes the StringBuilder
		// constructor throw.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
