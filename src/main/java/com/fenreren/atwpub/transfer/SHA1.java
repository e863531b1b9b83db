/*
 * Computes an SHA-1 digest and renders its 20 bytes as 40 uppercase hex digits.
 */
package com.fenreren.atwpub.transfer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要
 */
public class SHA1 {

	/**
	 * 字节数组的SHA-1摘要
	 * 
	 * @param bytes 明文
	 * @return 40位大写十六进制串
	 */
	public String getDigestOfString(byte[] bytes) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-1").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xF removes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 &
			// 0xF is 10, which gives "A"; the low half 0xB then gives "B".
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}
}
