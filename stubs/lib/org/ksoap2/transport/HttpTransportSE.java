// 替身：代替 ksoap2-android 的 org.ksoap2.transport.HttpTransportSE（经 HttpURLConnection 发 SOAP 1.1 POST）。
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * 把信封 POST 到服务地址，再把响应读回信封；给了代理时经代理连接
 */
public class HttpTransportSE {
	private static final int TIMEOUT = 20000;

	private final Proxy proxy;
	private final String url;

	public HttpTransportSE(String url) {
		this(null, url);
	}

	public HttpTransportSE(Proxy proxy, String url) {
		this.proxy = proxy;
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) (proxy == null ? u.openConnection()
				: u.openConnection(proxy));
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// A null soapAction goes out as "null" here; ksoap2 sends an empty quoted action.
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + code);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bytes.write(buf, 0, n);
			in.close();
			// SOAP 1.1 的错误以 500 加 Fault 返回，parse 会报出 Fault
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR)
				throw new IOException("HTTP " + code);
			envelope.parse(bytes.toByteArray());
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
		} finally {
			conn.disconnect();
		}
	}
}
