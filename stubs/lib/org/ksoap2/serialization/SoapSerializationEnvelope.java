// 替身：代替 ksoap2-android 的 org.ksoap2.serialization.SoapSerializationEnvelope（把 SoapObject 写成 SOAP 1.1 请求体）。
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.util.Map;

/**
 * 把 bodyOut 里的 SoapObject 写成方法元素，每个参数一个子元素
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		if (!(bodyOut instanceof SoapObject)) {
			super.writeBody(sb);
			return;
		}
		SoapObject soap = (SoapObject) bodyOut;
		sb.append("<n0:").append(soap.name).append(" xmlns:n0=\"").append(escape(soap.namespace))
				.append("\">");
		for (Map.Entry<String, Object> e : soap.properties.entrySet()) {
			sb.append('<').append(e.getKey());
			// Only String values get an i:type here, whereas ksoap2 also types numbers and
			// booleans unless implicitTypes is set.
			if (e.getValue() instanceof String)
				sb.append(" i:type=\"d:string\"");
			sb.append('>');
			if (e.getValue() != null)
				sb.append(escape(String.valueOf(e.getValue())));
			sb.append("</").append(e.getKey()).append('>');
		}
		sb.append("</n0:").append(soap.name).append('>');
	}

	/**
	 * 响应体里的第一个值
	 */
	public Object getResponse() {
		return bodyIn;
	}
}
