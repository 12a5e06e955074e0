/*
 * Fingerprints the app's own signing certificate. It asks the package manager for the package's
 * signatures, hashes the first one with MD5 and formats the 16 digest bytes as 32 hex digits.
 */
package com.lorsalia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {

	/**
	 * Lower-case hex MD5 of the app's first signing certificate, or null when it has none.
	 */
	public static String getSignatureMD5(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (pi.signatures == null || pi.signatures.length == 0) {
				return null;
			}
			byte[] digest = MessageDigest.getInstance("MD5").digest(pi.signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns each signed byte into 0-255 so it prints as exactly two digits:
				// byte -1 becomes 255, printed ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
