/*
 * Hashes a string with MD5 and writes the digest as hex text.
 */
package com.lorsanex.xhmobile.xhpush.common.util;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns each signed byte into 0 to 255, so each byte gives
				// exactly two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
