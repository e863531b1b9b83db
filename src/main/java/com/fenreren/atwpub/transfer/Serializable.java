package com.fenreren.atwpub.transfer;

import java.util.Random;

/**
 * @ClassName: Serializable
 * @Description: 摘要字符混入随机字符串的隐藏算法
 */
public class Serializable {
	/**
	 * Same routine as the public Security class. Keep the two copies identical or the picked
	 * characters will differ.
	 */
	private static class Security {
		/**
		 * 提取明文的后半部分参与sha1哈希摘要运算；
		 * 
		 * @param obj
		 *            明文
		 */
		public static final char[] sha1Digest(String obj) {
			SHA1 sha1 = new SHA1();
			int objLength = obj.length();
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

	private static class RandomAlgorithm {

		/**
		 * The Random class instance used for generating a pseudo-random
		 * sequence of numbers. A synchronizing code block creates the
		 * instance if one does not already exist.
		 */
		private static Random randGen = null;
		/**
		 * The digits and upper-case letters used for randomly selecting
		 * characters. A synchronizing code block creates the array if one
		 * does not already exist.
		 */
		private static char[] numbersAndLetters = null;
		/**
		 * A mutex object suitable for synchronizing on, when creating
		 * the Random class instance and the character array.
		 */
		private static Object initLock = new Object();

		/**
		 * 随机返回 3、6、9 之一
		 * 
		 * @return (int) 3, 6, 9
		 */
		private static final int randomInt() {
			// Math.random() is in [0, 1), so selected is always 0, 1 or 2.
			int[] rand = new int[] { 3, 6, 9 };
			int selected = (int) (3 * Math.random());

			return rand[selected];
		}

		/**
		 * This method generates a random sequence of digits and
		 * upper-case letters.
		 * 
		 * @param maxlen
		 *            The length of the random string to generate.
		 * @return A string {@code maxlen} characters in length, or
		 *         {@code null} if {@code maxlen} is less than 1.
		 */
		private static final String randomString(int maxlen) {
			// Only the three callers below use this, always with 3, 6 or 9, so the null branch is
			// not reached from them.
			if (maxlen >= 1) {
				// The Random and the character table are created once, on first use, under
				// initLock.
				if (randGen == null) {
					synchronized (initLock) {
						if (randGen == null) {
							randGen = new Random();
							numbersAndLetters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
									.toCharArray();
						}
					}
				}
				char[] randBuffer = new char[maxlen];
				for (int i = 0; i < randBuffer.length; i++) {
					randBuffer[i] = numbersAndLetters[randGen
							.nextInt(35)];
				}
				return new String(randBuffer);
			}
			return null;
		}
	}

	/**
	 * 将摘要字符混入随机字符串
	 * 
	 * @param obj
	 *            明文
	 * @return String 返回类型
	 */
	public static final String digestSerializable(String obj) {
		// 提取明文的后半部分参与sha1哈希摘要运算；
		char[] sha1 = Security.sha1Digest(obj);
		// 隐藏方式： 3/6/9位随机字符串 + (sha1[i] + 同长随机字符串) + 3位随机字符串
		// 再倒序输出

		int randomInt = RandomAlgorithm.randomInt();
		String prexString = RandomAlgorithm.randomString(randomInt);
		StringBuilder Serializable = new StringBuilder(prexString);

		// Each digest character is followed by n random characters.
		for (char s : sha1) {
			Serializable.append(s);
			Serializable.append(RandomAlgorithm.randomString(randomInt));
		}
		String endString = RandomAlgorithm.randomString(3);
		Serializable.append(endString);
		// Reversing puts the 3-character tail first and the prefix last. The digest characters
		// then sit after each run of n random characters.
		String ss = Serializable.reverse().toString();
		return ss;
	}

}
