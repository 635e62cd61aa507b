/*
 * Hashes text, as UTF-8 bytes, or raw bytes with MD5 and spells the 16-byte digest as lower-case
 * hex.
 */
package android.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static String calculateMD5(String text) {
		return calculateMD5(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 32 lower-case hex digits, which Guid.parse reads as an id.
	 */
	public static String calculateMD5(byte[] bytes) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte into 0..255, so %02x always gives two
			// digits, e.g. -1 gives "ff" and 10 gives "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
