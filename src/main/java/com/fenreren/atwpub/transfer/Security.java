/*
 * Hashes only the latter half of a string with SHA1 and returns six digest characters taken from
 * fixed positions.
 */
package com.fenreren.atwpub.transfer;

public class Security {
	/**
	 * 提取明文的后半部分参与sha1哈希摘要运算；
	 * 
	 * @param obj
	 *            明文
	 */
	public static final char[] sha1Digest(String obj) {
		SHA1 sha1 = new SHA1();
		int objLength = obj.length();
		// Odd lengths keep the longer half: length 5 gives index 2, which keeps three characters.
		int halfIndex = objLength / 2;
		String subObj = obj.substring(halfIndex, objLength);
		String digest = sha1.getDigestOfString(subObj.getBytes());
		// 取摘要串中固定位置的字符
		char[] digests = { digest.charAt(32), digest.charAt(28),
				digest.charAt(24), digest.charAt(16), digest.charAt(12),
				digest.charAt(8) };

		return digests;
	}
}
