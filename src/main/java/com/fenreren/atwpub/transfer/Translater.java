/*
 * Reversible character substitution: encode puts a freshly shuffled key in front of the text, and
 * decode reads the first 89 characters back as that key.
 */
package com.fenreren.atwpub.transfer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 字符串加密与解密的简单工具类
 * 
 * 
 */
public class Translater {
	/**
	 * 
	 * 加密：结果为随机打乱的89位密钥串加上按密钥对位替换后的内容
	 * 
	 * @param source
	 * @return
	 */
	static final String encode(String source) {
		// 空判断 ，不要异常
		if (source != null) {
			ArrayList<Character> list = new ArrayList<Character>();
			char[] characters = "[Z{!12@3#456$789%0abcd^efgTUVWXYhij&klm,./;-=+_`~nop*qr)st:u(vwxyzABC}DEFGHI'JKLMN-OPQRS]"
					.toCharArray();
			for (char c : characters) {
				list.add(c);
			}
			Collections.shuffle(list);
			StringBuilder sb = new StringBuilder();
			for (Character chars : list) {
				sb.append(chars);
			}
			// sb still holds the key, so the substituted characters are appended directly after
			// it.
			String key = sb.toString();

			char[] cs = source.toCharArray();
			for (char c : cs) {
				int indexOf = key.indexOf(c);
				if (indexOf != -1) {
					// Mirroring is its own inverse: index 5 maps to 83 and index 83 maps back to
					// 5, which is why decode repeats the same step. Characters that are not in the
					// key pass through unchanged.
					c = key.charAt(88 - indexOf);
				}
				sb.append(c);
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * 
	 * 解密：前89位为密钥串，其余内容按密钥对位替换还原
	 * 
	 * @param source
	 * @return
	 */
	static final String decode(String source) {
		if (source != null) {
			// Input shorter than 89 characters makes substring throw.
			String key = source.substring(0, 89);
			String string = source.substring(89);

			StringBuilder sb = new StringBuilder();
			char[] cs = string.toCharArray();
			for (char c : cs) {
				int indexOf = key.indexOf(c);
				if (indexOf != -1) {
					c = key.charAt(88 - indexOf);
				}
				sb.append(c);
			}
			return sb.toString();
		}
		return "";

	}

}
