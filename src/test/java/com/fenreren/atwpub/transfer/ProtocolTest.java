/*
 * Round-trip test for the two encodings used on exchanged data: PubInterface's nested Translater
 * and ZipString. Translater is called through reflection with setAccessible. The sample JSON mixes
 * Chinese text with the characters <&>.
 */
package com.fenreren.atwpub.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenreren.atwpub.PubInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/** 交换数据的编码往返：Translater（80位密钥在前）与 ZipString（zip 加 Base64） */
	@Test
	public void translaterAndZipStringRoundTrip() throws Exception {
		String json = "{\"request\":{\"appsversion\":3},\"logs\":[{\"launch\":\"2013-05-20 12:00:00\"}],\"msg\":\"反馈 <&>\"}";
		// The nested class is looked up by its binary name, Outer$Translater. Renaming it breaks
		// this lookup at runtime, not at compile time.
		Class<?> translater = Class.forName(PubInterface.class.getName() + "$Translater");
		Method encode = translater.getDeclaredMethod("encode", String.class);
		Method decode = translater.getDeclaredMethod("decode", String.class);
		encode.setAccessible(true);
		decode.setAccessible(true);
		// invoke(null, ...) needs encode and decode to be static methods.
		String encoded = (String) encode.invoke(null, json);
		// The encoded text is exactly 80 characters longer than the input, so a 100-character JSON
		// gives 180 characters. The part after the first 80 must differ from the input, so the
		// body is not carried through unchanged.
		assertEquals(80 + json.length(), encoded.length());
		assertNotEquals(json, encoded.substring(80));
		assertEquals(json, decode.invoke(null, encoded));

		String zipped = ZipString.json2ZipString(json);
		assertEquals(json, ZipString.zipString2Json(zipped));
	}
}
