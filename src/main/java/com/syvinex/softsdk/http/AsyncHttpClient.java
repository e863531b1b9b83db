/*
 * Sends POST requests on a thread pool and reports the outcome through an
 * AsyncHttpResponseHandler, which relays it to the main thread. A 2xx status delivers the body as
 * success; any other status delivers an IOException naming the code plus the error body when there
 * is one; an IOException while connecting or reading is delivered with no content.
 */
package com.syvinex.softsdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步 http 请求：在线程里提交，应答交给 AsyncHttpResponseHandler.
 */
public class AsyncHttpClient {
	/**
	 * A cached pool makes threads as needed, so concurrent posts do not wait for each other.
	 */
	private ExecutorService pool = Executors.newCachedThreadPool();

	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Opening and closing the output stream sends an empty request body before the
					// response is read.
					conn.getOutputStream().close();
					int code = conn.getResponseCode();
					// For example, 204 counts as success, while 404 or 500 goes to the failure
					// branch with "HTTP 404" or "HTTP 500".
					if (code >= 200 && code < 300) {
						responseHandler.sendSuccessMessage(read(conn.getInputStream()));
					} else {
						// getErrorStream can be null when the server sent no body, and content is
						// then null.
						InputStream err = conn.getErrorStream();
						responseHandler.sendFailureMessage(new IOException("HTTP " + code),
								err != null ? read(err) : null);
					}
				} catch (IOException e) {
					responseHandler.sendFailureMessage(e, null);
				} finally {
					// Runs on every path; conn is null only if opening the connection threw.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Reads to end of stream in 1 KB chunks, closes the stream, and decodes the bytes as UTF-8
	 * whatever charset the server declared.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
