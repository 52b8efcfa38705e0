/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits, and rethrows any failure
 * unchecked.
 */
package com.galravia.orchard.decoratelive.utils;

import java.security.MessageDigest;

public class MD5Utils {

	/**
	 * 字符串(UTF-8)的MD5，32位小写十六进制
	 */
	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from printing as sign-extended values, so
				// each byte gives exactly two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
