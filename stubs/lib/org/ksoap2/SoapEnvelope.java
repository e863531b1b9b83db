// 替身：代替 ksoap2-android 的 org.ksoap2.SoapEnvelope（SOAP 1.1 信封：写出请求、读出响应）。
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP 信封：bodyOut 是要发的请求体，bodyIn 是响应体里的第一个值
 */
public class SoapEnvelope {
	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;
	/** 请求体 */
	public Object bodyOut;
	/** 响应体里的第一个值 */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/**
	 * 整个请求信封的XML
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><v:Header />");
		sb.append("<v:Body>");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	/**
	 * 写出请求体，子类按对象序列化
	 */
	protected void writeBody(StringBuilder sb) {
		if (bodyOut != null)
			sb.append(escape(String.valueOf(bodyOut)));
	}

	/**
	 * 读出响应信封：Body 的第一个元素是 Fault 时报错，否则取它的第一个值放进 bodyIn
	 */
	public void parse(byte[] xml) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IOException("无法解析SOAP响应: " + e.getMessage());
		}
		NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
		if (bodies.getLength() == 0)
			throw new IOException("SOAP响应没有Body");
		Element response = firstElement(bodies.item(0));
		bodyIn = null;
		if (response == null)
			return;
		if ("Fault".equals(response.getLocalName())) {
			NodeList strings = response.getElementsByTagName("faultstring");
			// A fault becomes a plain IOException with only the faultstring, thrown from parse;
			// ksoap2 instead puts a SoapFault in bodyIn and throws it from getResponse.
			throw new IOException("SOAP Fault: "
					+ (strings.getLength() > 0 ? strings.item(0).getTextContent() : ""));
		}
		Element value = firstElement(response);
		// bodyIn holds only the first value's text, not ksoap2's SoapPrimitive or SoapObject, so
		// nested results flatten to one string.
		bodyIn = value != null ? value.getTextContent() : response.getTextContent();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		}
		return null;
	}

	protected static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
