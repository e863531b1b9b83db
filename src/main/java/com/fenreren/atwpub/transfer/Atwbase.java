package com.fenreren.atwpub.transfer;

import android.util.Base64;

/**
 * Base64 编码与解码
 */
public class Atwbase {

	/**
	 * 字节编码为Base64串（不换行）
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Base64串解码为字节，可含换行
	 */
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
