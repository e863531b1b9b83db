/*
 * Turns a string into Base64 text of a one-entry zip archive and back again. json2ZipString runs
 * compress and then encodes the bytes; zipString2Json decodes the text and then runs decompress.
 * Both helpers return null for null input or an IOException.
 */
package com.fenreren.atwpub.transfer;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip压缩
 * 
 *
 */
public class ZipString {
	
	/**
	 * 构成json2Zip字符串
	 * 先对json串进行zip压缩处理，在进行base64编码
	 * 
	 * @param json 
	 *            json串
	 * @return 编码后的Zip字符串
	 *         <p>
	 *         二进制文件与文本文件转换策略使用base64编码进行转换和解码工作，
	 *         base64编码方案可以保证转换过程信息量的完整；
	 *         </p>
	 */
	public static final String json2ZipString(String json) {
		byte[] compress = compress(json);
		// NO_WRAP keeps the output on one line, so it can be carried as a single text value.
		String encode = Base64.encodeToString(compress, Base64.NO_WRAP);
		return encode;
	}

	/**
	 * 解析json2Zip字符串
	 * 按照base64解码，再去zip解压缩处理
	 * @param zipargs Zip字符串
	 * @return json串
	 */
	public static final String zipString2Json(String zipargs) {
		// DEFAULT decoding also accepts the unwrapped text produced by json2ZipString.
		byte[] appJsonBytes = Base64.decode(zipargs, Base64.DEFAULT);
		String decompress = decompress(appJsonBytes);
		return decompress;
	}
	
	
	/**
	 * json（变长字符串）进行zip压缩处理
	 * 
	 * @param arg_value
	 *            待ZIP压缩的变长字符串
	 * @return 返回null表示参数为空或压缩失败
	 */
	static final byte[] compress(String arg_value) {
		byte[] result = null;
		if (arg_value != null) {
			ByteArrayOutputStream dest1 = null;
			ZipOutputStream dest = null;
			try {
				dest1 = new ByteArrayOutputStream();
				dest = new ZipOutputStream(dest1);
				// The archive holds one entry named "0". decompress reads only the first entry, so
				// only this one is expected.
				dest.putNextEntry(new ZipEntry("0"));

				// getBytes here and bos.toString in decompress both use the platform default
				// charset, so both ends must share it for non-ASCII text to survive.
				dest.write(arg_value.getBytes());
				dest.closeEntry();
				// The bytes are read after closeEntry, which flushes the compressed entry data
				// into dest1.
				result = dest1.toByteArray();
			} catch (IOException e) {
				result = null;
			} finally {
				// Close failures are ignored because the result is already set.
				try {
					if (null != dest) {
						dest.close();
					}
				} catch (IOException e) {
				}
				try {
					if (null != dest1) {
						dest1.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * zip（字节流参数）进行ZIP解压缩处理
	 * 
	 * @param arg_value
	 *            待ZIP解压缩的字节流参数
	 * @return java.lang.String （返回null表示参数为空或解压失败）
	 */
	static final String decompress(byte[] arg_value) {
		String out = null;
		if (arg_value == null) {
			out = null;
		} else {
			ByteArrayOutputStream bos = null;
			ByteArrayInputStream bis = null;
			ZipInputStream zis = null;
			try {
				bos = new ByteArrayOutputStream();
				bis = new ByteArrayInputStream(arg_value);
				zis = new ZipInputStream(bis);
				// Only the first entry is read, and its name is not checked.
				zis.getNextEntry();
				byte[] buf = new byte[1024];
				int num;
				// Copies in 1024-byte chunks until the entry ends, so the size of the text is not
				// limited by the buffer.
				while ((num = zis.read(buf)) != -1) {
					bos.write(buf, 0, num);
				}
				out = bos.toString();
			} catch (IOException e) {
			} finally {
				try {
					if (null != zis) {
						zis.close();
					}
				} catch (IOException e) {
				}
				try {
					if (null != bis) {
						bis.close();
					}
				} catch (IOException e) {
				}
				try {
					if (null != bos) {
						bos.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return out;
	}
}
