// 替身：代替 ksoap2-android 的 org.ksoap2.serialization.SoapObject（一次方法调用：命名空间、方法名、参数）。
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 要调用的方法及其参数，参数按加入的顺序写出
 */
public class SoapObject {
	final String namespace;
	final String name;
	final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		// Adding a name again overwrites it, whereas ksoap2 keeps duplicate properties.
		properties.put(name, value);
		return this;
	}
}
